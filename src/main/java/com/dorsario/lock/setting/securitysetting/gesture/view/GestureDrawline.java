/*
 * Turns finger movement over the nine GesturePoints into a gesture code and a drawn trace. Touches
 * are hit-tested against the bounds the pad computed. link appends each new point's index and
 * redraws into an offscreen bitmap, which onDraw copies to the screen. Lifting the finger calls
 * finishGesture, which either reports the code or compares its salted MD5 with the saved value.
 * The linked points, the code and the locked flag are reset only by clearDrawlineState, which runs
 * on the main thread, so the owner calls it after each result before a new gesture starts clean.
 */
package com.dorsario.lock.setting.securitysetting.gesture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.dorsario.lock.lite.R;
import com.dorsario.lock.setting.securitysetting.gesture.point.GesturePoint;
import com.dorsario.lock.utils.Md5Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer over the nine points that follows the finger: each point touched joins the gesture
 * (its index, 1 to 9, is appended to the code) and a line connects the points. When the finger
 * lifts, a set gesture is handed to the listener; a verified one is compared with the saved
 * password (the MD5 of code + "inputCode", as the setting screen stores it).
 */
public class GestureDrawline extends View {

    /** Told about a finished gesture. */
    public interface GestureListener {
        /**
         * Setting a gesture: the code drawn. Verifying: the code drawn did not match.
         */
        void onGestureFinished(String inputCode);

        /**
         * Verifying: the code drawn matched the saved password.
         */
        void onResetGesture();
    }

    private final List<GesturePoint> points;
    /**
     * Points joined so far, in the order touched; the drawn lines follow this order.
     */
    private final List<GesturePoint> linked = new ArrayList<>();
    private final GestureListener listener;
    private final boolean isVerify;
    private final String savedPassword;
    private final boolean showTrace;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Indices of the linked points in order: touching 1, 5, 9 gives "159". Reset replaces it with
     * a new builder.
     */
    private StringBuilder code = new StringBuilder();
    /**
     * Centre of the last linked point, where the line to the finger starts.
     */
    private int lastX;
    private int lastY;
    /**
     * True while a delayed reset is pending; touches are swallowed until the pad is cleared.
     */
    private boolean locked;

    public GestureDrawline(Context context, List<GesturePoint> points, boolean isVerify, String savedPassword,
                           boolean showTrace, GestureListener listener) {
        super(context);
        this.points = points;
        this.isVerify = isVerify;
        this.savedPassword = savedPassword;
        this.showTrace = showTrace;
        this.listener = listener;
        paint.setStyle(Paint.Style.STROKE);
        // Stroke is 4 dp, so 12 px on a density-3 screen.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(R.color.common_color));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap rejects zero sizes, so the buffer is made only once the view has a
        // real size. Until then canvas is null and touches are ignored.
        if (w > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed even when ignored, so they never reach the views below.
        if (locked || canvas == null) {
            return true;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                GesturePoint first = pointAt(x, y);
                // A gesture starts only when the finger goes down inside a point. A down between
                // points leaves linked empty, and the moves that follow do nothing.
                if (first != null) {
                    link(first);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!linked.isEmpty()) {
                    GesturePoint point = pointAt(x, y);
                    // Passing back over a point already linked adds nothing.
                    if (point != null && !linked.contains(point)) {
                        link(point);
                    }
                    // Redrawn on every move so the line follows the finger even between points.
                    redraw(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!linked.isEmpty()) {
                    // -1 drops the line to the finger, leaving only the lines between linked
                    // points.
                    redraw(-1, -1);
                    finishGesture();
                }
                break;
        }
        return true;
    }

    private GesturePoint pointAt(int x, int y) {
        for (GesturePoint point : points) {
            // Bounds are half-open, and touches in the padding between points match nothing.
            if (x >= point.getLeftX() && x < point.getRightX() && y >= point.getTopY() && y < point.getBottomY()) {
                return point;
            }
        }
        return null;
    }

    private void link(GesturePoint point) {
        linked.add(point);
        // The states used here are 1 when touched, 2 on a failed verify, and 0 after reset.
        point.setState(1);
        code.append(point.getIndex());
        lastX = point.getCenterX();
        lastY = point.getCenterY();
        redraw(lastX, lastY);
    }

    /**
     * Draws the lines between linked points and, while the finger is down (x >= 0), on to it.
     */
    private void redraw(int x, int y) {
        // Cleared to transparent each time, so the whole trace is redrawn from linked rather than
        // added to.
        bitmap.eraseColor(0);
        // With the trace hidden, points still change state and the code still grows; only the
        // lines are skipped.
        if (showTrace) {
            for (int i = 1; i < linked.size(); i++) {
                GesturePoint a = linked.get(i - 1);
                GesturePoint b = linked.get(i);
                canvas.drawLine(a.getCenterX(), a.getCenterY(), b.getCenterX(), b.getCenterY(), paint);
            }
            if (x >= 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
        }
        // invalidate makes onDraw copy the updated bitmap to the screen.
        invalidate();
    }

    private void finishGesture() {
        String input = code.toString();
        // When setting a gesture, the raw code goes to the listener unchecked; any length check is
        // up to the listener.
        if (!isVerify) {
            listener.onGestureFinished(input);
            return;
        }
        // The code plus the literal suffix is hashed and compared with the saved hex, so "159" is
        // checked as the MD5 of "159inputCode". A null saved password always fails.
        if (savedPassword != null && savedPassword.equals(Md5Utils.md5Hex(input + "inputCode"))) {
            listener.onResetGesture();
        } else {
            for (GesturePoint point : linked) {
                // Points of a failed gesture keep state 2 until clearDrawlineState runs.
                point.setState(2);
            }
            listener.onGestureFinished(input);
        }
    }

    /**
     * Clears the gesture after delayMillis; the points take no touch until then.
     */
    public void clearDrawlineState(long delayMillis) {
        // With a zero or negative delay, touches stay open, and the reset still runs on a later
        // main-loop pass.
        locked = delayMillis > 0;
        // Posted to the main looper, so the reset runs on the UI thread whichever thread called
        // this.
        handler.postDelayed(() -> {
            for (GesturePoint point : linked) {
                point.setState(0);
            }
            linked.clear();
            code = new StringBuilder();
            if (bitmap != null) {
                bitmap.eraseColor(0);
            }
            invalidate();
            locked = false;
        }, delayMillis);
    }
}
