package com.dorsario.lock.key;

import android.view.View;

/**
 * Sends every click on the views it is attached to into onSubmitClick. The clicked view is passed
 * through unchanged.
 */
final class CheckPhoneClickListener implements View.OnClickListener {
    private final CheckPhoneFragment arg$1;

    private CheckPhoneClickListener(CheckPhoneFragment checkPhoneFragment) {
        this.arg$1 = checkPhoneFragment;
    }

    public static View.OnClickListener create(CheckPhoneFragment checkPhoneFragment) {
        return new CheckPhoneClickListener(checkPhoneFragment);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.onSubmitClick(view);
    }
}
