/*
 * Click listener that holds a CustomDialog, its Activity and a finishAfter flag fixed at creation.
 * A tap calls CustomDialog.openSettings, which dismisses the dialog and opens this app's system
 * settings page, finishing the activity only when the flag is true.
 */
package com.dorsario.component.dialog2;

import android.app.Activity;
import android.view.View;

final class SettingsFinishClickListener implements View.OnClickListener {
    private final CustomDialog dialog;
    private final Activity activity;
    private final boolean finishAfter;

    private SettingsFinishClickListener(CustomDialog dialog, Activity activity, boolean finishAfter) {
        this.dialog = dialog;
        this.activity = activity;
        this.finishAfter = finishAfter;
    }

    public static View.OnClickListener create(CustomDialog dialog, Activity activity, boolean finish) {
        return new SettingsFinishClickListener(dialog, activity, finish);
    }

    @Override
    public void onClick(View view) {
        CustomDialog.openSettings(dialog, activity, finishAfter, view);
    }
}
