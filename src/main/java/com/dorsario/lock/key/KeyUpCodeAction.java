/*
 * Adapts an Rx item callback to the key fragment's onVerifySuccess, combining each emitted String
 * with a download task and KeyItem fixed at creation.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.listeners.KeyItem;
import com.dorsario.lock.key.utils.DownloadHelper;

import rx.functions.Action1;

final class KeyUpCodeAction implements Action1 {
    private final KeyUpAndDownFragment keyFragment;
    /**
     * Passed unchanged as the first argument of every onVerifySuccess call.
     */
    private final DownloadHelper.DownloadHelperTask validator;
    private final KeyItem keyHolder;

    private KeyUpCodeAction(KeyUpAndDownFragment keyFragment, DownloadHelper.DownloadHelperTask validator,
                            KeyItem keyHolder) {
        this.keyFragment = keyFragment;
        this.validator = validator;
        this.keyHolder = keyHolder;
    }

    public static Action1 create(KeyUpAndDownFragment keyFragment, DownloadHelper.DownloadHelperTask validator,
                           KeyItem keyHolder) {
        return new KeyUpCodeAction(keyFragment, validator, keyHolder);
    }

    @Override
    public void call(Object o) {
        // The item is cast to String and passed last; a non-String item throws ClassCastException
        // before the fragment is called.
        keyFragment.onVerifySuccess(validator, keyHolder, (String) o);
    }
}
