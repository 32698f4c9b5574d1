/*
 * Shows the screen that follows a successful Bluetooth pairing with a nearby key. It hides the
 * title bar and fills in the device's short ID and type name from the DeviceBean passed in the
 * arguments. Either button closes it. The static start method packs that bean into a Bundle and
 * launches this fragment inside a TitleBarFragmentActivity. The complete button also opens the key
 * list.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.lock.key.bean.DeviceBean;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.lite.R;

/**
 * 显示蓝牙匹配成功的界面
 */
public class KeyNearbyPairSuccessFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = KeyNearbyPairSuccessFragment.class.getSimpleName();
    private DeviceBean devieBean;

    public static void start(Context context, DeviceBean bean) {
        Bundle arg = new Bundle();
        arg.putParcelable("extra.device_bean", bean);
        context.startActivity(TitleBarFragmentActivity.createIntent(context, "", arg, KeyNearbyPairSuccessFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_nearby_pair_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity's title bar is hidden because the layout has its own back control, which
        // onClick handles.
        getTitleBar().setVisibility(View.GONE);
        initViews(view);
    }

    private void initViews(View view) {
        // The bean can only arrive through start's Bundle under this key. If it is missing, the
        // host activity is closed and no view is bound, so the lines below never see null.
        devieBean = getArguments().getParcelable("extra.device_bean");
        if (devieBean == null) {
            getActivity().finish();
            return;
        }

        view.findViewById(R.id.back).setOnClickListener(this);

        view.findViewById(R.id.btn_complete).setOnClickListener(this);

        ((TextView) view.findViewById(R.id.tv_key_name)).setText(Utils.getShortDeviceId(devieBean.bluetoothName));
        ((TextView) view.findViewById(R.id.tv_key_type)).setText(Utils.getDeviceTypeName("" + devieBean.deviceType, getContext()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.btn_complete:
                // finish() does not destroy the activity at once, so getActivity() on the next
                // line still returns it as the context for opening the key list.
                getActivity().finish();
                KeyManageFragment.openKeyList(getActivity());
                break;
        }
    }
}
