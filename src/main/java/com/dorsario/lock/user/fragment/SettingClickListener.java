/*
 * Routes clicks on the attached view to the fragment's requestLogout and passes the clicked view
 * through. Instances come only from create.
 */
package com.dorsario.lock.user.fragment;

import android.view.View;

final class SettingClickListener implements View.OnClickListener {
    private final SettingFragment fragment;

    private SettingClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SettingFragment fragment) {
        return new SettingClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.requestLogout(view);
    }
}
