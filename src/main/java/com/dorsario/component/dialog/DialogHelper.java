/*
 * Shows styled toasts and manages a single progress dialog bound to one activity. Showing and
 * dismissing are posted to the activity's UI thread through runOnUiThread, and the current dialog
 * is kept in a field that only those posted tasks touch. finish dismisses any dialog and drops the
 * activity reference, after which showProgressDialog can no longer be used.
 */
package com.dorsario.component.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.baselib.util.Logger;
import com.dorsario.component.R;
import com.dorsario.component.helper.DisplayUtils;

public class DialogHelper {
    private Activity mActivity;
    private AlertDialog progressDialog;

    public DialogHelper(Activity activity) {
        mActivity = activity;
    }


    /**
     * The toast is shown before being returned, so the caller gets it only to cancel or inspect
     * it. It is centered only when DisplayUtils asks for it.
     */
    public static Toast makeToast(CharSequence text, int duration,
                                  Context context) {
        Toast result = new Toast(context);
        LayoutInflater inflate = LayoutInflater.from(context.getApplicationContext());
        View v = inflate.inflate(R.layout.common_toast, null);
        TextView msg = (TextView) v.findViewById(android.R.id.message);
        msg.setText(text);
        result.setView(v);
        if(DisplayUtils.shouldCenterToast(context)) {
            result.setGravity(Gravity.CENTER, 0, 0);
        }
        result.setDuration(duration);
        result.show();
        return result;
    }

    public void showProgressDialog(final CharSequence message, final boolean cancelable,
                                   final DialogInterface.OnCancelListener cancelListener,
                                   final boolean showProgress) {
        // The dismiss task is posted before the show task. Off the UI thread both are queued in
        // that order, so the old dialog is closed before the new one appears.
        this.dismissProgressDialog();
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                DialogHelper.this.showProgressDialogNow(message, showProgress, cancelable, cancelListener);
            }
        });
    }

    private void showProgressDialogNow(CharSequence message, boolean showProgress,
                                       boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Skipped while the activity is finishing, so no dialog is attached to a window that is
        // going away.
        if(mActivity != null && !mActivity.isFinishing()) {
            this.progressDialog = new CommonProgressDialog(mActivity);
            this.progressDialog.setMessage(message);
            ((CommonProgressDialog) this.progressDialog).setProgressVisible(showProgress);
            this.progressDialog.setCancelable(cancelable);
            this.progressDialog.setOnCancelListener(cancelListener);
            this.progressDialog.show();
            // Set after show, so it overrides any outside-touch setting made while the dialog was
            // created.
            this.progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void dismissProgressDialog() {
        // The check runs on the UI thread because the dialog may change between posting and running.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (DialogHelper.this.progressDialog != null && DialogHelper.this.progressDialog.isShowing()) {
                        try {
                            DialogHelper.this.progressDialog.dismiss();
                        } catch (Exception e) {
                            Logger.w("DialogHelper", "DialogHelper.dismissProgressDialog(): exception=" + e);
                        } finally {
                            // Cleared even when dismiss throws, so a broken dialog is never
                            // dismissed twice.
                            DialogHelper.this.progressDialog = null;
                        }
                    }
                }
            });
        }
    }

    public void finish() {
        dismissProgressDialog();
        // The queued dismiss task reads only the dialog field, so it still works after the
        // activity reference is cleared.
        mActivity = null;
    }
}
