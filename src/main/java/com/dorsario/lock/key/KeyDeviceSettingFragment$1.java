/*
 * Callback for the factory reset started in KeyDeviceSettingFragment.resetPassword. Both outcomes
 * run on the UI thread. On success it deletes the local key by id, posts an empty KeyErrorResult
 * and leaves the screen; on failure it only shows the error message.
 */
package com.dorsario.lock.key;

import android.widget.Toast;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.lite.R;

class KeyDeviceSettingFragment$1 implements LockCallback {
    /**
     * Used to reach the fragment's package-visible keyBean field and its progress and activity.
     */
    final KeyDeviceSettingFragment fragment;

    KeyDeviceSettingFragment$1(KeyDeviceSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(LockResult result) {
        this.fragment.getActivity().runOnUiThread(() -> onResetSuccess());
    }

    final void onResetSuccess() {
        this.fragment.hideProgress();
        Toast.makeText(this.fragment.getActivity(), R.string.key_hint_reset_success, Toast.LENGTH_SHORT).show();
        // The key is deleted by its id, not by MAC as unbinding does.
        LockKeyDatabase.getInstance().deleteKeyById(this.fragment.keyBean.id);
        EventBusHelper.getInstance().post(new KeyErrorResult());
        this.fragment.getActivity().onBackPressed();
    }

    @Override
    public void onError(int errorCode) {
        this.fragment.getActivity().runOnUiThread(() -> onResetError(errorCode));
    }

    final void onResetError(int errorCode) {
        this.fragment.hideProgress();
        // On failure the key stays in the database.
        ToastUtils.show(LockResult.getErrorMessage(this.fragment.getContext(), errorCode), this.fragment.getContext());
    }
}
