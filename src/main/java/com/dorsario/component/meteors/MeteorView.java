/*
 * Draws meteors over the image as stretched circles. Each meteor has its own background thread
 * that picks a random start point, lengthens the meteor in steps and calls postInvalidate, so
 * onDraw redraws on the UI thread. Position and length of each meteor live in parallel arrays
 * indexed by meteor number, written by the threads and read by onDraw and buildPath. Threads are
 * created once the view has a size, started through delayed MeteorStarter posts, and interrupted
 * when the view is detached.
 */
package com.dorsario.component.meteors;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorsario.component.AppResources;

import java.util.Random;

public class MeteorView extends ImageView {

    /**
     * One slot per meteor; a null slot means no thread, which startMeteorThreads fills and
     * stopMeteorThreads clears.
     */
    private MeteorThread[] meteorThreads;
    /**
     * Bound to the looper of the thread that constructs the view; it carries the delayed
     * MeteorStarter posts.
     */
    private Handler mHandler = new Handler();
    private Random random = new Random();

    private int numberOfMeteors;

    /* meteor properties */
    private float mRadius;
    private float maxDistance;
    private int meteorColor;
    private float meteorAngle;

    /**
     * Milliseconds each thread sleeps between growth steps, so larger values give slower meteors.
     */
    private long speed;

    /**
     * Pixel margins that shift and resize the random start area chosen in MeteorThread.run.
     */
    private int offsetTop;
    private int offsetBottom;
    private int offsetLeft;
    private int offsetRight;

    /* meteors position */
    private float[] mX;
    private float[] mY;

    /**
     * Travel along x and y for each meteor, and its length as their hypotenuse; distances drives
     * how far updatePoints stretches the shape.
     */
    private float[] offsetX;
    private float[] offsetY;
    private float[] distances;

    /* the path */
    private Path path;
    /**
     * Bezier outline of each meteor in its own coordinates: four anchors on a circle of radius
     * mRadius and two control points per segment.
     */
    private PointF[][] anchorPoints;
    private PointF[][] controlPoints;
    private float controlOffset;

    private int mWidth, mHeight;
    private Paint mPaint;

    public MeteorView(Context context) {
        this(context, null);
    }

    public MeteorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.MeteorView);
        mRadius = a.getDimension(AppResources.Styleable.MeteorView_meteorRadius, 3f);
        maxDistance = a.getDimension(AppResources.Styleable.MeteorView_meteormaxDistance, 400f);
        // Fixes the size of every per-meteor array for the life of the view.
        numberOfMeteors = a.getInteger(AppResources.Styleable.MeteorView_numberOfMeteors, 1);
        meteorColor = a.getColor(AppResources.Styleable.MeteorView_meteorColor, 0x99FFFFFF);
        meteorAngle = a.getFloat(AppResources.Styleable.MeteorView_meteorAngle, 40f);
        speed = a.getInteger(AppResources.Styleable.MeteorView_speed, 40);
        offsetTop = a.getDimensionPixelSize(AppResources.Styleable.MeteorView_meteorOffsetTop, 0);
        offsetRight = a.getDimensionPixelSize(AppResources.Styleable.MeteorView_meteorOffsetRight, 0);
        offsetBottom = a.getDimensionPixelSize(AppResources.Styleable.MeteorView_meteorOffsetBottom, 0);
        offsetLeft = a.getDimensionPixelSize(AppResources.Styleable.MeteorView_meteorOffsetLeft, 0);
        a.recycle();

        setClickable(true);

        // allocateArrays must run before initPoints, which writes into the arrays it creates.
        allocateArrays();
        initPaint();
        initPoints();

    }

    private void allocateArrays(){
        mX = new float[numberOfMeteors];
        mY = new float[numberOfMeteors];

        //Set the start point out of the screen
        for (int i = 0; i < numberOfMeteors; i++){
            mX[i] = -10;
            mY[i] = -10;
        }

        //init the arrays
        offsetX = new float[numberOfMeteors];
        offsetY = new float[numberOfMeteors];
        distances = new float[numberOfMeteors];
        anchorPoints = new PointF[numberOfMeteors][4];
        controlPoints = new PointF[numberOfMeteors][8];

        meteorThreads = new MeteorThread[numberOfMeteors];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mWidth = w;
        this.mHeight = h;

        // Only empty slots get a thread, so later size changes do not start duplicate threads.
        startMeteorThreads();
    }

    private void startMeteorThreads(){
        for (int i = 0; i < meteorThreads.length; i++){
            if (meteorThreads[i] == null){
                meteorThreads[i] = new MeteorThread(i);
                // Meteor 0 starts at once; each other meteor waits a random 0 to 1999 ms, so they
                // do not all appear together.
                long rand = i == 0 ? 0 : random.nextInt(2000);
                mHandler.postDelayed(MeteorStarter.create(this, i), rand);
            }
        }
    }

    final void startMeteor(int index){
        // the view may have been detached before the delayed start ran
        if (meteorThreads[index] != null) {
            meteorThreads[index].start();
        }
    }

    private void initPoints(){

        for (int i = 0; i < numberOfMeteors; i++){
            //init the anchor points
            anchorPoints[i] = new PointF[4];
            anchorPoints[i][0] = new PointF(0, -mRadius);
            anchorPoints[i][1] = new PointF(mRadius, 0);
            anchorPoints[i][2] = new PointF(0, mRadius);
            anchorPoints[i][3] = new PointF(-mRadius, 0);

            controlPoints[i] = new PointF[8];
            // With this factor, the control points make the four cubic segments approximate a
            // circle of radius mRadius; for mRadius 3 it is about 1.656. The value is the same for
            // every meteor.
            controlOffset = 0.55191502449F * mRadius;
            controlPoints[i][0] = new PointF(controlOffset, -mRadius);
            controlPoints[i][1] = new PointF(mRadius, -controlOffset);
            controlPoints[i][2] = new PointF(mRadius, controlOffset);
            controlPoints[i][3] = new PointF(controlOffset, mRadius);
            controlPoints[i][4] = new PointF(-controlOffset, mRadius);
            controlPoints[i][5] = new PointF(-mRadius, controlOffset);
            controlPoints[i][6] = new PointF(-mRadius, -controlOffset);
            controlPoints[i][7] = new PointF(-controlOffset, -mRadius);
        }

    }

    private void updatePoints(){
        for (int i = 0; i < numberOfMeteors; i++){

            // For distance 200 and radius 3, the right anchor moves to x 203, the top and bottom
            // anchors to x 192, and the left control points pull in by 1 toward the axis,
            // stretching the circle into a tapered streak along +x.
            float ratioX = distances[i] * 24 / 25;
            float ratioY = distances[i] / 200;

            anchorPoints[i][0].x = 0 + ratioX;
            anchorPoints[i][0].y = -mRadius;

            controlPoints[i][0].x = controlOffset + ratioX;
            controlPoints[i][0].y = -mRadius;
            controlPoints[i][1].x = mRadius + distances[i];
            controlPoints[i][1].y = -controlOffset;
            anchorPoints[i][1].x = mRadius + distances[i];
            anchorPoints[i][1].y = 0;
            controlPoints[i][2].x = mRadius + distances[i];
            controlPoints[i][2].y = controlOffset;
            controlPoints[i][3].x = controlOffset + ratioX;
            controlPoints[i][3].y = mRadius;
            anchorPoints[i][2].x = 0 + ratioX;
            anchorPoints[i][2].y = mRadius;
            controlPoints[i][4].x = -controlOffset + ratioX;
            controlPoints[i][4].y = mRadius;
            controlPoints[i][5].x = -mRadius;
            controlPoints[i][5].y = controlOffset - ratioY;
            anchorPoints[i][3].x = -mRadius;
            anchorPoints[i][3].y = 0;
            controlPoints[i][6].x = -mRadius;
            controlPoints[i][6].y = -controlOffset + ratioY;
            controlPoints[i][7].x = -controlOffset + ratioX;
            controlPoints[i][7].y = -mRadius;
        }
    }

    private void initPaint(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(meteorColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Puts a meteor back off screen with zero length; its thread calls this after each flight and
     * then picks a new start point.
     */
    private void reset(int num){
        mX[num] = -10;
        mY[num] = -10;

        offsetX[num] = 0;
        offsetY[num] = 0;
        distances[num] = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < numberOfMeteors; i++){

            // A y of -999 stops drawing this meteor and every later one, because break leaves the
            // loop.
            if (mY[i] == -999){ //just stop
                break;
            } else{
                canvas.save();
                // Translating first and then rotating turns the streak's +x axis by meteorAngle
                // degrees, clockwise on Android's y-down canvas.
                canvas.translate(mX[i], mY[i]);
                canvas.rotate(meteorAngle);
                canvas.drawPath(buildPath(i), mPaint);
                canvas.restore();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopMeteorThreads();
        super.onDetachedFromWindow();
    }

    private void stopMeteorThreads(){
        // Passing null removes every pending post, including MeteorStarters that have not run yet.
        mHandler.removeCallbacksAndMessages(null);
        for (int i = 0; i < meteorThreads.length; i++){
            if (meteorThreads[i] != null){
                // Interrupting makes the thread's sleep throw, so its run method returns.
                meteorThreads[i].interrupt();
                meteorThreads[i] = null;
            }
        }
    }

    private Path buildPath(int i){

        // Recomputes the points of every meteor, so the outline reflects its current distance at
        // draw time.
        updatePoints();

        // One path is reused and reset on each call, so the returned path is valid only until the
        // next buildPath.
        if (path == null){
            path = new Path();
        } else{
            path.reset();
        }

        path.moveTo(anchorPoints[i][0].x, anchorPoints[i][0].y);
        path.cubicTo(
                controlPoints[i][0].x, controlPoints[i][0].y,
                controlPoints[i][1].x, controlPoints[i][1].y,
                anchorPoints[i][1].x, anchorPoints[i][1].y
        );
        path.cubicTo(
                controlPoints[i][2].x, controlPoints[i][2].y,
                controlPoints[i][3].x, controlPoints[i][3].y,
                anchorPoints[i][2].x, anchorPoints[i][2].y
        );
        path.cubicTo(
                controlPoints[i][4].x, controlPoints[i][4].y,
                controlPoints[i][5].x, controlPoints[i][5].y,
                anchorPoints[i][3].x, anchorPoints[i][3].y
        );
        path.cubicTo(
                controlPoints[i][6].x, controlPoints[i][6].y,
                controlPoints[i][7].x, controlPoints[i][7].y,
                anchorPoints[i][0].x, anchorPoints[i][0].y
        );

        path.close();

        return path;
    }

    private class MeteorThread extends Thread {

        private final int mIndex;

        MeteorThread(int index){
            mIndex = index;
        }

        @Override
        public void run() {
            // Repeats flights until the thread is interrupted.
            while (true){

                try {
                    //set a new position in the rectangle area
                    mX[mIndex] = random.nextInt(mWidth - offsetLeft + offsetRight) + offsetLeft;
                    mY[mIndex] = random.nextInt(mHeight + offsetTop - offsetBottom) - offsetTop;
                } catch (Exception e){
                    e.printStackTrace();
                }

                offsetX[mIndex] = 0;
                offsetY[mIndex] = 0;

                // Each step adds about 14.14 to the length: with maxDistance 400 the loop runs 29
                // steps (28 steps reach 395.98), about 1.16 s at the default speed of 40.
                while (distances[mIndex] <= maxDistance){
                    try{
                        offsetX[mIndex] += 10;
                        offsetY[mIndex] += 10;

                        //update the distances
                        distances[mIndex] = (float) Math.hypot(offsetX[mIndex], offsetY[mIndex]);
                        postInvalidate();

                        Thread.sleep(speed);
                    } catch (InterruptedException e){
                        return; //停止线程所有动作
                    }
                }
                // Resets the meteor and redraws so its stretched shape disappears before the next
                // flight.
                reset(mIndex);
                postInvalidate();

            }
        }
    }
}
