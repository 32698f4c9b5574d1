/*
 * Click listener for the key fragment that captures a Button, a hint TextView and a
 * GridPasswordView at creation and forwards them to onRequestCodeClick on each click.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorsario.component.editText.GridPasswordView;

final class KeyUpSubmitClickListener implements View.OnClickListener {
    private final KeyUpAndDownFragment keyFragment;
    private final Button button;
    private final TextView hintView;
    /**
     * Only the reference is kept, so the fragment sees the grid's contents as they are at click
     * time, not at creation.
     */
    private final GridPasswordView passwordView;

    private KeyUpSubmitClickListener(KeyUpAndDownFragment keyFragment, Button button,
                                     TextView hintView, GridPasswordView passwordView) {
        this.keyFragment = keyFragment;
        this.button = button;
        this.hintView = hintView;
        this.passwordView = passwordView;
    }

    /**
     * Arguments are stored without checks, so a null view reaches onRequestCodeClick as null.
     */
    public static View.OnClickListener create(KeyUpAndDownFragment keyFragment, Button button,
                                              TextView hintView, GridPasswordView passwordView) {
        return new KeyUpSubmitClickListener(keyFragment, button, hintView, passwordView);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is added after the captured views, so onRequestCodeClick gets all
        // three plus the clicked view.
        keyFragment.onRequestCodeClick(button, hintView, passwordView, view);
    }
}
