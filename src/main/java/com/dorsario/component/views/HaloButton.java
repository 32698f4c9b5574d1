/*
 * Draws a rounded button with a halo ring behind it, inside a RelativeLayout whose children, such
 * as a label, sit on top. A status code picks the colours and the resting halo width: 0 is normal,
 * 1 is unClick and 2 is disable. onSizeChanged works out buttonRect and the corner radii from the
 * attributes and the view size, and updateHaloRect grows haloRect from buttonRect by
 * currentHaloWidth. A touch can start a loop of handler messages: message 0 widens the halo and
 * fades it every 32 ms until message 1 stops the loop and resets the halo. onDraw paints the halo
 * and then the button.
 */
package com.dorsario.component.views;

import android.animation.FloatEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dorsario.baselib.handler.MessageHandler;
import com.dorsario.component.AppResources;

/**
 * A button drawn as a rounded rectangle surrounded by a halo
 */
public class HaloButton extends RelativeLayout implements MessageHandler.MessageCallback {

    private Paint haloPaint;
    private Paint buttonPaint;
    private RectF buttonRect;
    private RectF haloRect;
    private float downX;
    private float downY;
    private int touchSlop;
    private boolean touchConsumed;

    private float buttonRadius;
    private float buttonWidth;
    private float buttonHeight;
    /**
     * Raw attribute sizes, where -1 means unset, kept so that each resize derives buttonWidth and
     * buttonHeight again from them.
     */
    private float buttonWidthAttr;
    private float buttonHeightAttr;
    private float innerRadius;
    private float outerRadius;

    /**
     * Written only by setButtonColor; updateColors never reads it, so a later status change puts
     * back the colour of that status.
     */
    private int buttonColorOverride;

    private int haloColor;
    private int buttonColor;
    private int unClickHaloColor;
    private int unClickButtonColor;
    private int disableHaloColor;
    private int disableButtonColor;
    private float haloWidth;
    /**
     * The largest halo width the click effect reaches; onSizeChanged sets it to half the smaller
     * gap between button and view.
     */
    private float maxHaloWidth;
    private int statusCode;

    private float horizontalPadding;

    private float verticalPadding;

    private float currentRadius;

    private float currentHaloWidth;
    private float density;

    /**
     * Base halo alpha, taken from haloColor once in init; setHaloColor does not update it.
     */
    private int mAlpha;
    /**
     * Pixels added to the halo width on each tick; reverse mode flips its sign at each bound.
     */
    private float haloStep;
    private int count;

    private MessageHandler handler;
    private boolean clickEffects;
    private boolean effectsReverse;
    private int mWidth;
    private int mHeight;
    private int mGravity;


    private FloatEvaluator evaluator;
    private float durationStep;
    private float progress;
    /**
     * Number of reversals after which reverse mode stops; -1 means no limit, and only the reset
     * inside handleMessage writes it.
     */
    private int mCount = -1;
    private long mDuration;


    /**
     * With value 1, ACTION_DOWN outside haloRect is refused.
     */
    private int hotArea;

    public HaloButton(Context context) {
        super(context);
        init(context, null);
    }

    public HaloButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // ViewGroups skip onDraw unless this is cleared, so without it neither the halo nor the
        // button would be painted.
        setWillNotDraw(false);
        handler = new MessageHandler(this);

        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.styleable.HaloButton);
        buttonColor = a.getColor(AppResources.styleable.HaloButton_buttonColor, getDefaultButtonColor());
        haloColor = a.getColor(AppResources.styleable.HaloButton_haloColor, getDefaultHaloColor());

        unClickButtonColor = a.getColor(AppResources.styleable.HaloButton_unClickButtonColor,Color.WHITE);
        unClickHaloColor = a.getColor(AppResources.styleable.HaloButton_unClickHaloColor,getDefaultButtonColor());
        disableButtonColor = a.getColor(AppResources.styleable.HaloButton_disableButtonColor,0xFFBAC6D5);
        disableHaloColor = a.getColor(AppResources.styleable.HaloButton_disableHaloColor,0x33BAC6D5);

        haloWidth = a.getDimension(AppResources.styleable.HaloButton_haloWidth,
                getResources().getDimension(AppResources.dimen.length_8dp));
        // The -1 defaults here and below are the "not set" marks that onSizeChanged tests for.
        buttonRadius = a.getDimension(AppResources.styleable.HaloButton_buttonRadius, -1);

        buttonWidth = a.getDimension(AppResources.styleable.HaloButton_buttonWidth, -1);
        buttonHeight = a.getDimension(AppResources.styleable.HaloButton_buttonHeight, -1);
        buttonWidthAttr = buttonWidth;
        buttonHeightAttr = buttonHeight;
        verticalPadding = a.getDimension(AppResources.styleable.HaloButton_verticalPadding, -1);
        horizontalPadding = a.getDimension(AppResources.styleable.HaloButton_horizontalPadding, -1);
        mGravity = a.getInt(AppResources.styleable.HaloButton_android_gravity, Gravity.CENTER);
        hotArea = a.getInt(AppResources.styleable.HaloButton_hotArea, 0);
        // With no status attribute, the start status follows the enabled state: enabled gives 0
        // and disabled gives 2.
        statusCode = a.getInt(AppResources.styleable.HaloButton_status,isEnabled() ? 0 : 2);
        clickEffects = a.getBoolean(AppResources.styleable.HaloButton_clickEffects, false);
        effectsReverse = a.getBoolean(AppResources.styleable.HaloButton_effectsReverse, false);

        a.recycle();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = getResources().getDisplayMetrics().density;
        mAlpha = Color.alpha(haloColor);
        haloStep = 1f;

        haloPaint = new Paint();
        haloPaint.setDither(true);
        haloPaint.setAntiAlias(true);
        haloPaint.setStyle(Paint.Style.FILL);

        buttonPaint = new Paint();
        buttonPaint.setDither(true);
        buttonPaint.setAntiAlias(true);
        buttonPaint.setStyle(Paint.Style.FILL);

        // Sizes are not known yet, so innerRadius is still 0 and the rects are null;
        // updateHaloRect does nothing until onSizeChanged runs.
        updateColors();
    }

    private void updateColors() {
        switch (statusCode){
            case 0: //normal
                haloPaint.setColor(haloColor);
                buttonPaint.setColor(buttonColor);
                currentHaloWidth = haloWidth;
                break;
            case 1: //unClick
                haloPaint.setColor(unClickHaloColor);
                buttonPaint.setColor(unClickButtonColor);
                // The unClick state shows a thin ring of density pixels, which is 1dp.
                currentHaloWidth = density;
                break;
            case 2: //disable
                haloPaint.setColor(disableHaloColor);
                buttonPaint.setColor(disableButtonColor);
                currentHaloWidth = haloWidth;
                break;
            // Any other code leaves the paints as they were, but the halo width and radius are
            // still recomputed below.
            default:
                break;
        }
        currentRadius = innerRadius + currentHaloWidth;
        updateHaloRect();
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Sends the enabled state through setStatus, so enabling always goes back to status 0,
        // even from status 1.
        statusCode = enabled ? 0 : 2;
        setStatus(statusCode);
    }

    public void setStatus(int code){
        if(code < 0 || code > 2){
            throw new IllegalArgumentException("status must be one of the status");
        }
        statusCode = code;
        // Only status 2 disables the view; status 1 stays enabled and clickable.
        super.setEnabled(statusCode != 2);
        updateColors();
    }

    public void setButtonColor(int buttonColor){
        buttonColorOverride = buttonColor;
        buttonPaint.setColor(buttonColorOverride);
        invalidate();
    }

    public void setHaloColor(int haloColor){
        this.haloColor = haloColor;
        haloPaint.setColor(this.haloColor);
        invalidate();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case 0: {
                //Animate the halo width with the evaluator when one is set
                if(evaluator != null){
                    // With setDuration(320), durationStep is 0.1, so the evaluator moves from
                    // haloWidth to maxHaloWidth in about ten ticks.
                    progress += durationStep;
                    currentHaloWidth = evaluator.evaluate(progress,haloWidth,maxHaloWidth);
                    currentRadius = innerRadius + currentHaloWidth;
                    if(progress >= 1){
                        progress = 0f;
                        // Message 1 is queued with no delay, ahead of the tick re-posted below,
                        // and it removes that tick, so the loop ends.
                        handler.sendEmptyMessageDelayed(1, 0);
                    }
                }else{
                    //Or use the max halo width to judge if reverse the animation step
                    currentHaloWidth += haloStep;
                    currentRadius = innerRadius + currentHaloWidth;
                    if (effectsReverse) {
                        // The halo bounces between the two bounds. For example, with haloWidth 8,
                        // maxHaloWidth 12 and a step of 1, it grows 9, 10, 11, 12, flips, then
                        // shrinks back to 8 and flips again.
                        if (currentHaloWidth >= maxHaloWidth || currentHaloWidth <= haloWidth) {
                            haloStep = -haloStep;
                            count++;
                            if (mCount == count && mCount != -1) {
                                count = 0;
                                mCount = -1;
                                handler.sendEmptyMessageDelayed(1, 0);
                            }
                            Log.i("HaloButton", "count = " + mCount);
                        }
                    } else {
                        // Without reverse, the halo snaps back to its resting width and grows
                        // again, so it pulses outward in a loop.
                        if (currentHaloWidth >= maxHaloWidth) {
                            currentHaloWidth = haloWidth;
                            currentRadius = outerRadius;
                        }
                    }
                }

                Log.i("HaloButton", "mDrawHaloRadius = " + currentRadius);

                // Alpha falls as the ring area grows, which keeps alpha times area about the same
                // as at rest. For example, inner 20 and outer 28 give 784-400=384; a current
                // radius of 32 gives 1024-400=624, so alpha is mAlpha*384/624, and mAlpha 51
                // becomes 31.
                int alpha = (int) ((mAlpha * (outerRadius * outerRadius - innerRadius * innerRadius)) / (currentRadius * currentRadius - innerRadius * innerRadius));
                haloPaint.setAlpha(alpha);
                updateHaloRect();

                invalidate();
                // The tick posts itself again, so it runs until message 1 or a move past touchSlop
                // removes it.
                handler.sendEmptyMessageDelayed(0,32);
                break;
            }
            case 1: {
                // Cancels pending ticks and puts the width, radius and alpha back to their values
                // at rest.
                handler.removeMessages(0);
                currentHaloWidth = haloWidth;
                currentRadius = outerRadius;
                haloPaint.setAlpha(mAlpha);
                updateHaloRect();
                invalidate();
                break;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Geometry depends only on the size, so nothing is recomputed when a layout pass keeps the
        // same size.
        if (w != oldw || h != oldh) {
            mWidth = w;
            mHeight = h;

            buttonWidth = buttonWidthAttr;
            buttonHeight = buttonHeightAttr;
            // An unset width is the view width minus either haloWidth or horizontalPadding on each
            // side. For example, width 200 with haloWidth 8 gives 184.
            if (buttonWidth == -1) {
                if (horizontalPadding == -1) {
                    buttonWidth = mWidth - haloWidth * 2;
                } else {
                    buttonWidth = mWidth - horizontalPadding * 2;
                }
            }

            if (buttonHeight == -1) {
                if (verticalPadding == -1) {
                    buttonHeight = mHeight - haloWidth * 2;
                } else {
                    buttonHeight = mHeight - verticalPadding * 2;
                }
            }

            // With no buttonRadius, the radius is half the shorter side, which makes a pill shape.
            // For example, 184x44 gives 22.
            if (buttonRadius == -1) {
                innerRadius = Math.min(buttonWidth, buttonHeight) / 2;
            } else {
                innerRadius = buttonRadius;
            }

            outerRadius = innerRadius + haloWidth;

            currentHaloWidth = statusCode == 1 ? density : haloWidth;
            currentRadius = innerRadius + currentHaloWidth;



            // For example, a 200x60 view with a 168x28 button has gaps of 32 on both axes, so
            // maxHaloWidth is 16. With no padding and no explicit size, the gaps equal
            // 2*haloWidth, so the maximum equals haloWidth.
            maxHaloWidth = Math.min(mWidth - buttonWidth, mHeight - buttonHeight) / 2;

            float left;
            float top;
            float right;
            float bottom;

            // Only these exact gravity values are matched; any other combination centres the
            // button. Edge gravities inset the button by haloWidth, not by the padding.
            switch (mGravity) {
                case Gravity.TOP:
                case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
                    left = (mWidth - buttonWidth) / 2;
                    top = haloWidth;
                    right = (mWidth + buttonWidth) / 2;
                    bottom = haloWidth + buttonHeight;
                    break;
                case Gravity.BOTTOM:
                case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                    left = (mWidth - buttonWidth) / 2;
                    top = mHeight - buttonHeight - haloWidth;
                    right = (mWidth + buttonWidth) / 2;
                    bottom = mHeight - haloWidth;
                    break;
                case Gravity.LEFT:
                case Gravity.LEFT | Gravity.CENTER_VERTICAL:
                    left = haloWidth;
                    top = (mHeight - buttonHeight) / 2;
                    right = buttonWidth + haloWidth;
                    bottom = (mHeight + buttonHeight) / 2;
                    break;
                case Gravity.RIGHT:
                case Gravity.RIGHT | Gravity.CENTER_VERTICAL:
                    left = mWidth - buttonWidth - haloWidth;
                    top = (mHeight - buttonHeight) / 2;
                    right = mWidth - haloWidth;
                    bottom = (mHeight + buttonHeight) / 2;
                    break;
                case Gravity.CENTER:
                default:
                    left = (mWidth - buttonWidth) / 2;
                    top = (mHeight - buttonHeight) / 2;
                    right = (mWidth + buttonWidth) / 2;
                    bottom = (mHeight + buttonHeight) / 2;
                    break;
            }

            // The rects are first created here, so anything that runs before the first size change
            // sees them as null.
            buttonRect = new RectF(left, top, right, bottom);
            haloRect = new RectF();
            updateHaloRect();
        }
    }

    private void updateHaloRect(){
        if(buttonRect != null && haloRect != null) {
            // The halo rect is the button rect grown by currentHaloWidth on each side.
            haloRect.left = buttonRect.left - currentHaloWidth;
            haloRect.top = buttonRect.top - currentHaloWidth;
            haloRect.right = buttonRect.right + currentHaloWidth;
            haloRect.bottom = buttonRect.bottom + currentHaloWidth;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In normal status the layout takes every touch away from its children; in status 1 or 2
        // the children get them.
        return isEnabled() && statusCode == 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The parent's handling covers click and long-click detection; its result decides whether
        // this gesture is tracked.
        touchConsumed = super.onTouchEvent(event);

        if (touchConsumed) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();

                    // hot area 1: only touches inside the halo count
                    if(hotArea == 1) {
                        if (!haloRect.contains(downX, downY)) {
                            touchConsumed = false;
                        }
                    }
                    if (touchConsumed) {
                        if (clickEffects) {
                            // Clears pending ticks and resets before starting a new loop, so
                            // repeated taps don't stack loops.
                            handler.removeMessages(0);
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(0, 32);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchConsumed) {
                        float x = event.getX();
                        float y = event.getY();
                        // Moving past the slop freezes the halo where it is; the reset on
                        // ACTION_UP still puts it back.
                        if (Math.sqrt((x - downX) * (x - downX) + (y - downY) * (y - downY)) > touchSlop) {
                            handler.removeMessages(0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (touchConsumed) {
                        if (clickEffects) {
                            // The 320 ms delay, ten tick intervals, lets the halo keep growing
                            // after a quick tap before it resets.
                            handler.sendEmptyMessageDelayed(1, 320);
                        }
                    }
                    break;
            }
        }
        return touchConsumed;
    }

    @Override
    public boolean performLongClick() {
        // A touch refused by the hot-area check produces no long click.
        return touchConsumed ? super.performLongClick() : touchConsumed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing waits until the first size change has built the rects.
        if(mWidth * mHeight != 0) {
            // The halo corner radius grows with its width, so its corners stay concentric with the
            // button's.
            canvas.drawRoundRect(haloRect, currentRadius, currentRadius, haloPaint);
            canvas.drawRoundRect(buttonRect, innerRadius, innerRadius, buttonPaint);
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reports itself to accessibility services as a plain Button.
        return Button.class.getName();
    }

    public static int getDefaultButtonColor() {
        return 0xFF00D9D3;
    }

    public static int getDefaultHaloColor() {
        return 0x3300D9D3;
    }

    /**
     * Returns the first TextView child, or null if there is none; a Button child also counts,
     * because Button extends TextView.
     */
    public TextView getButton(){
        int count = getChildCount();
        for(int i = 0; i < count; i++){
            View child = getChildAt(i);
            if(child instanceof TextView){
                return (TextView) child;
            }
        }
        return null;
    }

    public int getStatus() {
        return statusCode;
    }

    public void setEvaluator(FloatEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
        // Progress per 32 ms tick as a fraction of the duration. For example, 320 ms gives 0.1.
        durationStep = 32f / mDuration;
    }
}
