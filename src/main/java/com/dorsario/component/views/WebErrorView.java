/*
 * Builds its content in code: a centered gray message about the network being unavailable, with a
 * retry button under it, stacked vertically in the middle. A click on the button goes to the
 * ErrorRetryListener if one is set and does nothing otherwise.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsario.lock.lite.R;

/**
 * "Could not load" message with a retry button. The button calls the ErrorRetryListener.
 */
public class WebErrorView extends LinearLayout {
    private final TextView messageView;
    private ErrorRetryListener listener;

    public WebErrorView(Context context) {
        this(context, null);
    }

    public WebErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setTextColor(0xff999999);
        messageView.setText(R.string.network_is_not_available_please_try_again_later);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Button retry = new Button(context);
        retry.setText(R.string.common_retry);
        // The listener is read at click time, so a listener set later still receives clicks.
        retry.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRetryClick();
            }
        });
        addView(retry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setErrorViewClickListener(ErrorRetryListener listener) {
        // Replaces any earlier listener; null turns retry clicks off.
        this.listener = listener;
    }

    public interface ErrorRetryListener {
        void onRetryClick();
    }
}
