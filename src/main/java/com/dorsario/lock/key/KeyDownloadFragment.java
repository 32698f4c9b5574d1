/*
 * Runs the key download flow. Tapping the download button checks the login state and either opens
 * the login page with request code 502 or calls DownloadHelper.loadLocalKeys with a callback.
 * Through that callback, the helper's task first goes to the verify dialog. onVerifyFinished then
 * opens the downloading dialog and stamps the inherited sendTime. On completion, a KeyErrorResult
 * event is posted and the success dialog replaces the downloading dialog, after at least two
 * seconds on screen. The single downloadingDialog field is shared by the show, dismiss and
 * isDismissible methods.
 */
package com.dorsario.lock.key;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.lock.key.listeners.KeyItem;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.key.utils.DownloadHelper;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;

public class KeyDownloadFragment extends KeyUpAndDownFragment {

    /**
     * Holds the latest downloading dialog. It is null until showDownloadingDialog first runs, and
     * each call replaces it with a new instance.
     */
    private KeyItem downloadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_key, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_download).setOnClickListener(this::onDownloadClicked);
    }

    final void onDownloadClicked(View btn) {
        startDownload();
    }

    private void startDownload() {
        if (UserSession.isLoggedIn(getContext())) {
            DownloadHelper.loadLocalKeys(this,
                    new DownloadHelper.LoadCallback() {

                        @Override
                        public void run(DownloadHelper.DownloadHelperTask task) {
                            // The task is handed to the verify dialog. When verification finishes,
                            // onVerifyFinished shows the downloading dialog.
                            showVerifyDialog(task);
                        }

                        @Override
                        public void onComplete() {
                            // The event is posted at once, while the success dialog may still wait
                            // for the two-second minimum below.
                            EventBusHelper.getInstance().post(new KeyErrorResult());
                            finishDownloadWithMinDelay();
                        }

                        @Override
                        public void execute(int error, DownloadHelper.DownloadHelperTask task) {
                            // Codes 1 and 2 share a retry dialog, 0 shows a short no-data notice,
                            // and any other code leaves the dialogs as they are.
                            switch (error) {
                                case 1:
                                case 2:
                                    dismissDownloadingDialog();
                                    KeyItem dv = new KeyItem(getContext());
                                    dv.setContentView(R.layout.dialog_net_error);
                                    dv.findViewById(R.id.iv_close_dialog).setOnClickListener(v -> dv.dismiss());
                                    // Retrying calls task.onReady and then showDownloadingDialog,
                                    // which resets sendTime, so the two-second minimum counts from
                                    // the retry.
                                    dv.findViewById(R.id.btn_ok).setOnClickListener(v -> {
                                        dv.dismiss();
                                        task.onReady();
                                        showDownloadingDialog();
                                    });
                                    dv.show();
                                    break;
                                case 0:
                                    dismissDownloadingDialog();
                                    KeyItem dv2 = new KeyItem(getContext());
                                    dv2.setContentView(R.layout.dialog_no_data);
                                    dv2.findViewById(R.id.btn_ok).setOnClickListener(v -> dv2.dismiss());
                                    // The no-data notice closes itself after 2000 ms, or earlier
                                    // through its OK button.
                                    dv2.showWithAutoDismiss(2000L);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        } else {
            // 需要先登录
            LoginFragment.startLoginForResult(this, 502);
        }
    }

    /**
     * The null check covers a flow that never showed the downloading dialog, and isShowing skips a
     * dialog that is already closed.
     */
    final void dismissDownloadingDialog() {
        if (downloadingDialog != null && downloadingDialog.isShowing()) {
            downloadingDialog.dismiss();
        }
    }

    // Keeps the downloading dialog on screen for at least two seconds.
    final void finishDownloadWithMinDelay() {
        // Example: a dialog shown 500 ms ago gives 2000 - 500 = 1500 ms of delay, while one shown
        // 2500 ms ago gives -500 and succeeds at once.
        final long delay = 2000 + sendTime - System.currentTimeMillis();
        if (delay > 0) {
            // onSuccess changes dialogs, so the delayed call is posted to the main thread. A page
            // left in the meantime has no context for them.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> { if (isAdded()) onSuccess(); }, delay);
        } else {
            onSuccess();
        }
    }

    final void onSuccess() {
        // The downloading dialog is closed before the success dialog opens, so the two never
        // stack.
        dismissDownloadingDialog();
        showDialog();
    }

    @Override
    protected void onVerifyFinished() {
        super.onVerifyFinished();
        showDownloadingDialog();
    }

    final void showDownloadingDialog() {
        // The timestamp is taken here, when the dialog appears, and finishDownloadWithMinDelay
        // measures from it.
        sendTime = System.currentTimeMillis();
        downloadingDialog = new KeyItem(getContext());
        // A touch outside cannot close this dialog, so only the flow itself dismisses it.
        downloadingDialog.setCanceledOnTouchOutside(false);
        downloadingDialog.setContentView(R.layout.dialog_key_downloading);
        shakeViews(
                downloadingDialog.findViewById(R.id.ll_loading_before),
                downloadingDialog.findViewById(R.id.ll_loading_behind));
        downloadingDialog.show();
    }

    private void showDialog() {
        KeyItem dv = new KeyItem(getContext());
        dv.setContentView(R.layout.dialog_download_success);
        dv.findViewById(R.id.btn_ok).setOnClickListener(v -> onSuccessConfirmed(dv, v));
        dv.show();
    }

    /**
     * Opens the key list and then finishes the hosting activity, leaving the download page behind.
     */
    void onSuccessConfirmed(KeyItem dialog, View button) {
        dialog.dismiss();
        KeyManageFragment.openKeyList(getContext());
        getActivity().finish();
    }

    @Override
    public boolean isDismissible() {
        // Reports true while the downloading dialog is on screen, and otherwise defers to the
        // superclass rule.
        return (downloadingDialog != null && downloadingDialog.isShowing()) || super.isDismissible();
    }
}
