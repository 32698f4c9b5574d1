/*
 * A DialogFragment with its own bottom-styled Dialog whose three buttons all dismiss it. The
 * WeChat and QQ buttons then call the listener, if one was set, and cancel just closes.
 */
package com.dorsario.lock.views;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorsario.lock.lite.R;

/**
 * Bottom sheet that asks where to share: WeChat friends or QQ friends.
 */
public class ShareDialog extends DialogFragment {

    /** Told which target was picked; the dialog closes itself. */
    public interface OnShareListener {
        void onShareWeChat();

        void onShareQQ();
    }

    /**
     * May be null; each click checks it before calling.
     */
    private OnShareListener onShareListener;

    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }

    public void show(AppCompatActivity activity) {
        // Shown through the activity's support fragment manager under the fixed tag "ShareDialog".
        show(activity.getSupportFragmentManager(), "ShareDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = View.inflate(getActivity(), R.layout.dialog_share, null);
        dialog.setContentView(content);
        content.findViewById(R.id.share_wechat).setOnClickListener(v -> {
            // Dismissing first closes the sheet before the share flow starts, which may open
            // another app.
            dismiss();
            if (onShareListener != null) {
                onShareListener.onShareWeChat();
            }
        });
        content.findViewById(R.id.share_qq).setOnClickListener(v -> {
            dismiss();
            if (onShareListener != null) {
                onShareListener.onShareQQ();
            }
        });
        content.findViewById(R.id.share_cancel).setOnClickListener(v -> dismiss());
        Window window = dialog.getWindow();
        if (window != null) {
            // Gravity and MATCH_PARENT width pin the sheet to the bottom edge across the full
            // screen width; the window can be null, so it is checked.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }
}
