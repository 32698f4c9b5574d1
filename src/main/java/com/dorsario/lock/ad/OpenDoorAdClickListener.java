/*
 * Click listener that binds one AdBean to an OpenDoorAdDialogFragment, so that a tap calls the
 * fragment's onContentClicked with that bean and the clicked view.
 */
package com.dorsario.lock.ad;

import android.view.View;

import com.dorsario.lock.ad.bean.AdBean;

final /* synthetic */ class OpenDoorAdClickListener implements View.OnClickListener {
    private final AdBean adBean;
    private final OpenDoorAdDialogFragment fragment;

    /**
     * Both fields are final, so each view that shows a different ad needs its own listener.
     */
    private OpenDoorAdClickListener(OpenDoorAdDialogFragment openDoorAdDialogFragment, AdBean adBean) {
        this.fragment = openDoorAdDialogFragment;
        this.adBean = adBean;
    }

    public static View.OnClickListener create(OpenDoorAdDialogFragment openDoorAdDialogFragment, AdBean adBean) {
        return new OpenDoorAdClickListener(openDoorAdDialogFragment, adBean);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onContentClicked(this.adBean, view);
    }
}
