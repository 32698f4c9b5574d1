package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.component.dialog.CustomDialog;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Click listener with no fragment reference; it passes the bound dialog and the view to a static
 * handler on KeyManageFragment.
 */
final class StaticOptionClick implements View.OnClickListener {
    private final CustomDialog item;

    private StaticOptionClick(final CustomDialog item) {
        this.item = item;
    }

    public static View.OnClickListener create(final CustomDialog item) {
        return new StaticOptionClick(item);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View v) {
        KeyManageFragment.onStaticOptionClick(item, v);
    }
}
