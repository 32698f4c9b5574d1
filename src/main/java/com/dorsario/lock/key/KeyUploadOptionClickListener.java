package com.dorsario.lock.key;

import android.view.View;
import android.view.View.OnClickListener;

import com.dorsario.lock.key.listeners.KeyItem;
import com.dorsario.lock.key.utils.DownloadHelper;

/**
 * Click listener tied to a single key item and a single download option; clicking forwards both,
 * with the view, to the owner.
 */
final class KeyUploadOptionClickListener implements OnClickListener {
    private final KeyUploadFragment$1 owner;
    private final KeyItem holder;
    private final DownloadHelper.DownloadHelperTask option;

    private KeyUploadOptionClickListener(KeyUploadFragment$1 keyUploadFragment$1, KeyItem keyItem, DownloadHelper.DownloadHelperTask downloadHelperTask) {
        this.owner = keyUploadFragment$1;
        this.holder = keyItem;
        this.option = downloadHelperTask;
    }

    /**
     * The item and option are fixed at creation, so a recycled view needs a new listener or it
     * will act on stale data.
     */
    public static OnClickListener create(KeyUploadFragment$1 keyUploadFragment$1, KeyItem keyItem, DownloadHelper.DownloadHelperTask downloadHelperTask) {
        return new KeyUploadOptionClickListener(keyUploadFragment$1, keyItem, downloadHelperTask);
    }

    @Override
    public void onClick(View view) {
        this.owner.onOptionClick(this.holder, this.option, view);
    }
}
