/*
 * Shows one received community key from the "extra.receive_log" bean and offers two server actions
 * on it. Each button shows a waiting indicator and sends one request through the device service:
 * refuseLockShare gives the key back and deleteReceivingLog removes the record. Either success
 * goes through finishWithResult, which closes the screen. Either error hides the indicator and
 * leaves the screen open for another try.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.key.bean.KeyReceivingLogBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A received community key: who shared it, for which house and when. The key can be given back
 * or the record deleted; either ends with RESULT_OK so that the received list reloads.
 */
public class KeyRemoteCommonDetailFragment extends BaseFragment implements View.OnClickListener {

    private KeyReceivingLogBean logBean;

    /**
     * The caller receives RESULT_OK through onActivityResult with this requestCode only after a
     * successful request; backing out leaves the activity's default cancelled result.
     */
    public static void launchForResult(Fragment fragment, int requestCode, KeyReceivingLogBean logBean) {
        Bundle args = new Bundle();
        args.putParcelable("extra.receive_log", logBean);
        fragment.startActivityForResult(TitleBarFragmentActivity.createIntent(fragment.getContext(),
                fragment.getString(R.string.receive_detail_title), args, KeyRemoteCommonDetailFragment.class), requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_remote_common_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logBean = getArguments().getParcelable("extra.receive_log");
        // A sender whose name is null or empty is shown by phone number instead. The time below
        // treats createTime as seconds, so 90 becomes 90000 ms, and the long literal keeps the
        // product a long even if createTime is an int.
        String name = TextUtils.isEmpty(logBean.userFromName) ? logBean.userFromMobile : logBean.userFromName;
        ((TextView) view.findViewById(R.id.tv_receive_from)).setText(name);
        ((TextView) view.findViewById(R.id.tv_receive_house)).setText(logBean.houseName);
        ((TextView) view.findViewById(R.id.tv_receive_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(logBean.createTime * 1000L)));
        view.findViewById(R.id.btn_receive_return).setOnClickListener(this);
        view.findViewById(R.id.btn_receive_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_receive_return:
                // The waiting indicator stays up until finishWithResult, onObjectError or
                // onDataError calls hideLoading.
                showWaiting();
                // Giving the key back uses the same refuseLockShare call that refuses a pending
                // share, and it sends the record's id.
                sendRequest(ServiceManager.getInstance().getDeviceService().refuseLockShare(logBean.id),
                        KeyRemoteCommonDetailObjectAction.create(this), KeyRemoteCommonDetailErrorAction.create(this));
                break;
            case R.id.btn_receive_delete:
                showWaiting();
                sendRequest(ServiceManager.getInstance().getDeviceService().deleteReceivingLog(logBean.id),
                        KeyRemoteCommonDetailDataAction.create(this), KeyRemoteCommonDetailFailAction.create(this));
                break;
        }
    }

    /** The key was given back. */
    final void onObjectResult(Object result) {
        finishWithResult();
    }

    final void onObjectError(Throwable throwable) {
        hideLoading();
        handleError(throwable);
    }

    /** The record was deleted. */
    final void onDataResult(Object result) {
        finishWithResult();
    }

    final void onDataError(Throwable throwable) {
        hideLoading();
        handleError(throwable);
    }

    /**
     * setResult must come before finish so that the caller's onActivityResult sees RESULT_OK.
     * getActivity() is used without a check, so this must run while the fragment is attached.
     */
    private void finishWithResult() {
        hideLoading();
        ToastUtils.show(getString(R.string.operation_success), getContext());
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
