/*
 * Click listener that holds a CustomDialog and its Activity. A tap calls
 * CustomDialog.openSettingsAndFinish, which dismisses the dialog, opens this app's system settings
 * page and finishes the activity.
 */
package com.dorsario.component.dialog2;

import android.app.Activity;
import android.view.View;

final class SettingsClickListener implements View.OnClickListener {
    private final CustomDialog dialog;
    private final Activity activity;

    private SettingsClickListener(CustomDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    public static View.OnClickListener create(CustomDialog dialog, Activity activity) {
        return new SettingsClickListener(dialog, activity);
    }

    @Override
    public void onClick(View view) {
        CustomDialog.openSettingsAndFinish(dialog, activity, view);
    }
}
