/*
 * Shows one nearby lock device, passed in through the fragment arguments, as a full page with its
 * icon, Bluetooth name and category, and lets the user pair with it, switch to the list of all
 * nearby devices, or go back. Pairing opens KeyNearbyPairFragment for the same DeviceBean. A
 * subscription to ConfirmResult on the event bus closes this page once pairing reports success.
 * The subscription is held in a field and released in onDestroy.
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
import com.dorsario.lock.key.bean.DeviceBean;
import com.dorsario.lock.key.results.ConfirmResult;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.lite.R;

import rx.Subscription;

public class KeyNearbyFoundFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = KeyNearbyFoundFragment.class.getSimpleName();
    private DeviceBean deviceBean;
    private ImageView lockTypeIcon;
    private Subscription busSubscription;

    /**
     * Puts the device in the Bundle under "extra.device_bean", the key that initViews reads back.
     * The title passed to TitleBarFragmentActivity is empty because onViewCreated hides the title
     * bar anyway.
     */
    public static void launch(Context context,DeviceBean deviceBean){
        Bundle args = new Bundle();
        args.putParcelable("extra.device_bean",deviceBean);
        context.startActivity(TitleBarFragmentActivity.createIntent(context
                ,""
                ,args
                , KeyNearbyFoundFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_nearby_found,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleBar().setVisibility(View.GONE);
        initViews(view);

        // KeyNearbyPairFragment posts ConfirmResult after a successful pairing, so this page
        // finishes itself instead of staying beneath the success page.
        busSubscription = EventBusHelper.getInstance().toObservable(ConfirmResult.class)
                .subscribe(this::finishOnKeyAdded);
    }

    void finishOnKeyAdded(ConfirmResult result){
        getActivity().finish();
    }

    private void initViews(View view){
        deviceBean = getArguments().getParcelable("extra.device_bean");

        if (deviceBean == null) getActivity().finish();

        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.btn_pair_now).setOnClickListener(this);
        view.findViewById(R.id.tv_list_mode).setOnClickListener(this);
        lockTypeIcon = (ImageView)view.findViewById(R.id.iv_lock_type);
        // Both the icon here and the category text below are derived from the same bean through
        // KeyShortcutHelper.
        lockTypeIcon.setImageResource(KeyShortcutHelper.getNearbyIcon(deviceBean));

        ((TextView)view.findViewById(R.id.tv_key_name)).setText(deviceBean.bluetoothName);
        ((TextView)view.findViewById(R.id.tv_key_type)).setText(KeyShortcutHelper.getDeviceCategory(deviceBean));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.btn_pair_now:
                KeyNearbyPairFragment.launch(getContext(),deviceBean);
                break;
            case R.id.tv_list_mode:
                KeyNearbyListFragment.startListPage(getContext());
                // List mode replaces this page: the list opens and this activity finishes, so
                // pressing back from the list does not return here.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The subscription is released here so the event bus stops calling finishOnKeyAdded after
        // the fragment is destroyed.
        if(busSubscription != null && !busSubscription.isUnsubscribed())
            busSubscription.unsubscribe();
        super.onDestroy();
    }
}
