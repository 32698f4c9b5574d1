/*
 * Click listener that captures a dialog and an Activity and passes both, with the clicked view, to
 * the static KeyDeviceInfoFragment.dismissAndFinish.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.view.View;

import com.dorsario.component.dialog2.CustomDialog;


final class KeyDeviceInfoClickListener implements View.OnClickListener {
    private final CustomDialog arg$1;
    private final Activity arg$2;

    private KeyDeviceInfoClickListener(CustomDialog customDialog, Activity activity) {
        this.arg$1 = customDialog;
        this.arg$2 = activity;
    }

    public static View.OnClickListener lambdaFactory$(CustomDialog customDialog, Activity activity) {
        return new KeyDeviceInfoClickListener(customDialog, activity);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Argument order is dialog, activity, then the clicked view, matching dismissAndFinish's
        // parameters.
        KeyDeviceInfoFragment.dismissAndFinish(this.arg$1, this.arg$2, view);
    }
}
