/*
 * Shows a key-upload screen whose button uploads keys through DownloadHelper.loadKeys if a user
 * session exists, and otherwise starts login with request code 502. The loader's callback asks for
 * verification through showVerifyDialog. The onVerifyFinished hook then opens the uploading dialog
 * and stamps sendTime. On completion, the success dialog replaces the uploading one, held back so
 * the uploading dialog stays up at least 2000 ms. Callback type 0 shows a short timed dialog.
 * Types 1 and 2 show a network-error dialog whose OK retries the same task. The uploadingDialog
 * field is shared by show, dismiss and isDismissible.
 */
package com.dorsario.lock.key;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.lock.key.listeners.KeyItem;
import com.dorsario.lock.key.utils.DownloadHelper;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;

public class KeyUploadFragment extends KeyUpAndDownFragment {
    /**
     * Holds only the latest uploading dialog; showUploadingDialog replaces it without dismissing
     * an earlier one.
     */
    private KeyItem uploadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upload_key, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View uploadBtn=view.findViewById(R.id.btn_upload);
        uploadBtn.setOnClickListener(this::onUploadClick);
    }

    final void onUploadClick(View v) {
        upload();
    }

    private void upload() {
        if (UserSession.isLoggedIn(getContext())) {
            DownloadHelper.loadKeys(this, new DownloadHelper.ResultCallback() {
                @Override
                public void onResult(DownloadHelper.DownloadHelperTask myTask) {
                    showVerifyDialog(myTask);
                }

                @Override
                public void onComplete() {
                    finishUploadAfterDelay();
                }

                @Override
                public void execute(int type, DownloadHelper.DownloadHelperTask myTask) {
                    // Any type other than 0, 1 or 2 does nothing.
                    switch (type) {
                        case 0:
                            dismissUploadingDialog();
                            KeyItem uplodingOkDialog = new KeyItem(getContext());
                            // Replaces the uploading dialog with one that is shown for 2000 ms.
                            uplodingOkDialog.showForDuration(2000L);
                            break;
                        case 1:
                        case 2:
                            dismissUploadingDialog();
                            final KeyItem dialog = new KeyItem(getContext());
                            dialog.setContentView(R.layout.dialog_net_error);
                            dialog.findViewById(R.id.iv_close_dialog).setOnClickListener(v -> dismissDialog(dialog, v));
                            final View okButton=dialog.findViewById(R.id.btn_ok);
                            okButton.setOnClickListener(v -> onRetryConfirmed(dialog, myTask, v));
                            dialog.show();
                            break;
                    }
                }

                void dismissDialog(final  KeyItem dialog,View v) {
                    dialog.dismiss();
                }

                // Retrying dismisses the error dialog, restarts the same task through onReady and
                // reopens the uploading dialog, which resets sendTime so the 2-second minimum
                // counts from the retry.
                final void onRetryConfirmed(final  KeyItem dialog, final DownloadHelper.DownloadHelperTask myTask, View v) {
                    dialog.dismiss();
                    myTask.onReady();
                    showUploadingDialog();
                }
            });
        } else {
            // Without a session no upload starts; the login screen is opened for a result with
            // request code 502.
            LoginFragment.startLoginForResult(this, 502);
        }
    }


    @Override
    protected void onVerifyFinished() {
        super.onVerifyFinished();
        showUploadingDialog();
    }

    final void showUploadingDialog() {
        // finishUploadAfterDelay measures the time shown against this stamp.
        sendTime = System.currentTimeMillis();
        uploadingDialog = new KeyItem(getContext());
        uploadingDialog.setCanceledOnTouchOutside(false);
        uploadingDialog.setContentView(R.layout.dialog_key_uploading);
        // Both loading views are handed to shakeViews before the dialog is shown.
        shakeViews(uploadingDialog.findViewById(R.id.ll_loading_before), uploadingDialog.findViewById(R.id.ll_loading_behind));
        uploadingDialog.show();
    }

    final void finishUploadAfterDelay() {
        // 上传中对话框至少显示2秒
        long remainder = 2000L - (System.currentTimeMillis() - sendTime);
        if (remainder > 0) {
            // Posted to the main looper so the dialog work in onSuccess runs on the UI thread even
            // when the delay applies; a page left in the meantime has no context for it.
            new Handler(Looper.getMainLooper()).postDelayed(() -> { if (isAdded()) onSuccess(); }, remainder);
        } else {
            // With no wait left, onSuccess runs directly on the calling thread.
            onSuccess();
        }
    }

    final void onSuccess() {
        dismissUploadingDialog();
        showDialog();
    }

    final void dismissUploadingDialog() {
        // The field is null until the first showUploadingDialog, so a dismissal before any upload
        // is a no-op.
        if (uploadingDialog != null && uploadingDialog.isShowing()) {
            uploadingDialog.dismiss();
        }
    }

    private void showDialog() {
        final KeyItem dialog = new KeyItem(getContext());
        dialog.setContentView(R.layout.dialog_upload_success);
        final View okButton=dialog.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(v -> dismissDialog2(dialog, v));
        dialog.show();
    }

    static void dismissDialog2(final  KeyItem dialog, View v) {
        dialog.dismiss();
    }


    @Override
    public boolean isDismissible() {
        // The page counts as dismissible while the uploading dialog is showing, and otherwise
        // defers to the parent's answer.
        return (uploadingDialog != null && uploadingDialog.isShowing()) || super.isDismissible();
    }
}
