package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.lock.key.listeners.KeyItem;
import com.dorsario.lock.key.utils.DownloadHelper;


/**
 * Retry listener binding the fragment, the error dialog and the download task, so a click closes
 * that dialog, restarts that task and shows the downloading dialog again.
 */
final class KeyDownloadActionClickListener implements View.OnClickListener {
    private final KeyDownloadFragment arg$1;
    private final KeyItem arg$2;
    private final DownloadHelper.DownloadHelperTask arg$3;

    private KeyDownloadActionClickListener(KeyDownloadFragment keyDownloadFragment, KeyItem keyItem, DownloadHelper.DownloadHelperTask downloadHelperTask) {
        this.arg$1 = keyDownloadFragment;
        this.arg$2 = keyItem;
        this.arg$3 = downloadHelperTask;
    }

    public static View.OnClickListener lambdaFactory$(KeyDownloadFragment keyDownloadFragment, KeyItem keyItem, DownloadHelper.DownloadHelperTask downloadHelperTask) {
        return new KeyDownloadActionClickListener(keyDownloadFragment, keyItem, downloadHelperTask);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The item and task captured during bindData are passed with the view; if the row is
        // rebound, a new listener has to be made.
        this.arg$2.dismiss();
        this.arg$3.onReady();
        this.arg$1.showDownloadingDialog();
    }
}
