package com.dorsario.lock.key;

import android.view.View;
import android.view.View.OnClickListener;

import com.dorsario.lock.key.listeners.KeyItem;
import com.dorsario.lock.key.utils.DownloadHelper;

/**
 * Retry listener tied to a single error dialog and a single upload task; a click closes the dialog,
 * restarts the task and shows the owner's uploading dialog again.
 */
final class KeyUploadOptionClickListener implements OnClickListener {
    private final KeyUploadFragment owner;
    private final KeyItem holder;
    private final DownloadHelper.DownloadHelperTask option;

    private KeyUploadOptionClickListener(KeyUploadFragment keyUploadFragment, KeyItem keyItem, DownloadHelper.DownloadHelperTask downloadHelperTask) {
        this.owner = keyUploadFragment;
        this.holder = keyItem;
        this.option = downloadHelperTask;
    }

    /**
     * The item and option are fixed at creation, so a recycled view needs a new listener or it
     * will act on stale data.
     */
    public static OnClickListener create(KeyUploadFragment keyUploadFragment, KeyItem keyItem, DownloadHelper.DownloadHelperTask downloadHelperTask) {
        return new KeyUploadOptionClickListener(keyUploadFragment, keyItem, downloadHelperTask);
    }

    @Override
    public void onClick(View view) {
        this.holder.dismiss();
        this.option.onReady();
        this.owner.showUploadingDialog();
    }
}
