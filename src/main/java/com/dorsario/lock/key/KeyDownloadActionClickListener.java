package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.lock.key.listeners.KeyItem;
import com.dorsario.lock.key.utils.DownloadHelper;


/**
 * Row action listener binding the inner class, the key item and that item's download task, so a
 * click acts on the right task.
 */
final class KeyDownloadActionClickListener implements View.OnClickListener {
    private final KeyDownloadFragment$1 arg$1;
    private final KeyItem arg$2;
    private final DownloadHelper.DownloadHelperTask arg$3;

    private KeyDownloadActionClickListener(KeyDownloadFragment$1 keyDownloadFragment$1, KeyItem keyItem, DownloadHelper.DownloadHelperTask downloadHelperTask) {
        this.arg$1 = keyDownloadFragment$1;
        this.arg$2 = keyItem;
        this.arg$3 = downloadHelperTask;
    }

    public static View.OnClickListener lambdaFactory$(KeyDownloadFragment$1 keyDownloadFragment$1, KeyItem keyItem, DownloadHelper.DownloadHelperTask downloadHelperTask) {
        return new KeyDownloadActionClickListener(keyDownloadFragment$1, keyItem, downloadHelperTask);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The item and task captured during bindData are passed with the view; if the row is
        // rebound, a new listener has to be made.
        this.arg$1.lambda$bindData$2(this.arg$2, this.arg$3, view);
    }
}
