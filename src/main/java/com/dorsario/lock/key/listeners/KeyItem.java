/*
 * Tracks whether any content was set through its setContentView overrides, so showForDuration can
 * fall back to the upload-success layout. Every show schedules a timed dismiss on a main-thread
 * Handler. dismiss clears that Handler's queue, so a timer from an earlier show cannot close the
 * dialog after it is shown again.
 */
package com.dorsario.lock.key.listeners;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.dorsario.lock.lite.R;

/**
 * The small dialog of the key backup pages (uploading, success, error, SMS check). It can close
 * itself after a while; with no content of its own it shows the upload-success layout.
 */
public class KeyItem extends Dialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean hasContent;

    public KeyItem(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        hasContent = true;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        hasContent = true;
    }

    /** Shows the upload-success message, closed by its button or after durationMs. */
    public void showForDuration(long durationMs) {
        // Only the first call on a dialog without content inflates the default layout; setting it
        // marks hasContent, so later calls reuse it.
        if (!hasContent) {
            setContentView(R.layout.dialog_upload_success);
            View okButton = findViewById(R.id.btn_ok);
            if (okButton != null) {
                okButton.setOnClickListener(ViewClickListener.create(this));
            }
        }
        showWithAutoDismiss(durationMs);
    }

    /** Shows the dialog and closes it after durationMs unless it was closed before. */
    public void showWithAutoDismiss(long durationMs) {
        show();
        handler.postDelayed(ActionRunnable.create(this), durationMs);
    }

    void runAction() {
        // The timer may fire after the dialog was hidden some other way, so it only dismisses a
        // dialog that is still on screen.
        if (isShowing()) {
            dismiss();
        }
    }

    void handleClick(View view) {
        dismiss();
    }

    @Override
    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }
}
