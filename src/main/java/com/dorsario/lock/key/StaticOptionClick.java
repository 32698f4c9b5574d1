/*
 * Click listener bound to one CustomDialog. Each click calls the static
 * KeyManageFragment.dismissDialog with that dialog and the clicked view, without holding a
 * fragment.
 */
package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.component.dialog2.CustomDialog;


final class StaticOptionClick implements View.OnClickListener {
    private final CustomDialog item;

    private StaticOptionClick(final CustomDialog item) {
        this.item = item;
    }

    public static View.OnClickListener create(final CustomDialog item) {
        return new StaticOptionClick(item);
    }

    @Override
    public void onClick(View v) {
        KeyManageFragment.dismissDialog(item, v);
    }
}
