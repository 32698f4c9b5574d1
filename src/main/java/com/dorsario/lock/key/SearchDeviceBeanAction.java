/*
 * Rx callback bound to a SearchDeviceFragment; each DeviceBean emitted is handed to that
 * fragment's showKeyPairDialog.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.DeviceBean;

import rx.functions.Action1;

final class SearchDeviceBeanAction implements Action1 {
    private final SearchDeviceFragment fragment;

    private SearchDeviceBeanAction(SearchDeviceFragment searchDeviceFragment) {
        this.fragment = searchDeviceFragment;
    }

    public static Action1 create(SearchDeviceFragment searchDeviceFragment) {
        return new SearchDeviceBeanAction(searchDeviceFragment);
    }

    @Override
    public void call(Object obj) {
        // Cast from the raw Action1 parameter; an emission of any other type throws
        // ClassCastException.
        this.fragment.showKeyPairDialog((DeviceBean) obj);
    }
}
