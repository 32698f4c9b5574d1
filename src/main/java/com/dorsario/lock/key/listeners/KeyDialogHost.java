/*
 * The transparent window background lets the hosted view's own shape show through. This class only
 * prepares the window; the caller sets the content view.
 */
package com.dorsario.lock.key.listeners;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * A title-less dialog with a transparent frame that hosts the view a key page gives it.
 */
public class KeyDialogHost extends Dialog {

    public KeyDialogHost(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
