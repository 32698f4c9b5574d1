/*
 * Click listener that forwards a message and int code, both fixed at creation, plus the clicked
 * view to the success fragment's openRecordAndFinish.
 */
package com.dorsario.lock.key;

import android.view.View;

final class SuccessFragmentClickListener implements View.OnClickListener {
    private final KeyShareSuccessFragment successFragment;
    private final String message;
    /**
     * Captured once, so every click passes the same message and code.
     */
    private final int code;

    private SuccessFragmentClickListener(KeyShareSuccessFragment successFragment,
                                         String message, int code) {
        this.successFragment = successFragment;
        this.message = message;
        this.code = code;
    }

    public static View.OnClickListener create(KeyShareSuccessFragment successFragment,
                                              String message, int code) {
        return new SuccessFragmentClickListener(successFragment, message, code);
    }

    @Override
    public void onClick(View view) {
        // Argument order is message, code, view.
        successFragment.openRecordAndFinish(message, code, view);
    }
}
