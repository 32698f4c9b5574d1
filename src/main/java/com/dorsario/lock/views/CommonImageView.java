package com.dorsario.lock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that reports its press state to a listener. Touch handling still goes to super, so
 * click behaviour is unchanged.
 */
public class CommonImageView extends ImageView {

    private boolean pressed = false;

    private TouchChangeListener touchListener;

    public CommonImageView(Context context) {
        this(context, null);
    }

    public CommonImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    /**
     * Only DOWN, UP and CANCEL report. Moving off the view without lifting keeps pressed true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                if (touchListener != null) {
                    touchListener.onTouchChanged(pressed);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                if (touchListener != null) {
                    touchListener.onTouchChanged(pressed);
                }
                break;

        }
        // If the view is neither clickable nor long-clickable, super returns false on DOWN; DOWN is
        // then claimed while a listener is set, so the later UP arrives and the listener hears false.
        return super.onTouchEvent(event)
                || (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null);
    }


    /**
     * Passing null stops the reports.
     */
    public void setOnTouchChangeListener(TouchChangeListener listener) {
        this.touchListener = listener;
    }

    public interface TouchChangeListener {
        /**
         * touch 按钮状态改变， pressed 当前是否按压状态， true 按压  false 未按压
         */
        void onTouchChanged(boolean pressed);
    }

}
