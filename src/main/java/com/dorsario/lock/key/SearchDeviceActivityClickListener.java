/*
 * Click listener that captures a FragmentActivity and holds no fragment instance; each click goes
 * to the static SearchDeviceFragment$1.onActivityClick together with that activity.
 */
package com.dorsario.lock.key;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;

final class SearchDeviceActivityClickListener implements OnClickListener {
    private final FragmentActivity activity;

    private SearchDeviceActivityClickListener(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    public static OnClickListener create(FragmentActivity fragmentActivity) {
        return new SearchDeviceActivityClickListener(fragmentActivity);
    }

    @Override
    public void onClick(View view) {
        // The static target has no receiver, so the activity must be passed in as an argument.
        SearchDeviceFragment$1.onActivityClick(this.activity, view);
    }
}
