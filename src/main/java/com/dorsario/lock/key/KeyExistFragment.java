/*
 * Shows one device from a DeviceBean: its Bluetooth name, its category text and an icon chosen by
 * KeyShortcutHelper. start() puts the bean in the arguments under "extra.device_bean" and opens
 * this fragment inside TitleBarFragmentActivity with an empty title. While the view exists, any
 * KeyPageCloseResult posted on the event bus finishes the hosting activity. onDestroy releases
 * that subscription.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.key.bean.DeviceBean;
import com.dorsario.lock.key.results.KeyPageCloseResult;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.lite.R;

import rx.Subscription;

public class KeyExistFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = KeyExistFragment.class.getSimpleName();
    private DeviceBean deviceBean;
    /**
     * The subscription is kept so that onDestroy can release it.
     */
    private Subscription closeSubscription;
    private HaloButton pairButton;

    public static void start(Context context, DeviceBean bean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra.device_bean", bean);
        // The bean must be Parcelable, and initViews reads it back with the same key.
        context.startActivity(TitleBarFragmentActivity.createIntent(context, "", bundle, KeyExistFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_key_exist, group, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // This page shows no title bar.
        getTitleBar().setVisibility(View.GONE);
        initViews(view);
        // Any KeyPageCloseResult posted while subscribed finishes the hosting activity, whichever
        // page posts it.
        closeSubscription = EventBusHelper.getInstance().toObservable(KeyPageCloseResult.class)
                .subscribe(this::onClosePage);
    }

    void onClosePage(KeyPageCloseResult result) {
        getActivity().finish();
    }

    private void initViews(View view) {
        deviceBean = (DeviceBean) getArguments().getParcelable("extra.device_bean");
        // Without a bean, the activity finishes and no view gets listeners or text.
        if (deviceBean == null) {
            getActivity().finish();
        } else {
            view.findViewById(R.id.back).setOnClickListener(this);
            pairButton = (HaloButton) view.findViewById(R.id.btn_pair_now);
            pairButton.setOnClickListener(this);
            ((TextView) view.findViewById(R.id.tv_key_name)).setText(deviceBean.bluetoothName);
            ((TextView) view.findViewById(R.id.tv_key_type)).setText(KeyShortcutHelper.getDeviceCategory(deviceBean));
            ((ImageView) view.findViewById(R.id.iv_lock_type)).setImageResource(KeyShortcutHelper.getNearbyIcon(deviceBean));
        }
    }

    @Override
    public void onClick(View view) {
        // Both back and pair only finish the activity. tv_list_mode opens the nearby list page
        // first and then finishes.
        switch (view.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.btn_pair_now:
                getActivity().finish();
                break;
            case R.id.tv_list_mode:
                KeyNearbyListFragment.startListPage(getContext());
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a view that was never created, and isUnsubscribed avoids releasing
        // the subscription twice.
        if (closeSubscription != null && !closeSubscription.isUnsubscribed()) {
            closeSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
