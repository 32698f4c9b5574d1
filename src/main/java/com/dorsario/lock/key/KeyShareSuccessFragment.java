/*
 * Confirms that a key share succeeded and offers a button that opens the matching share record
 * screen. The two static starters put the shared item's id and a record type into the arguments.
 * onViewCreated reads them back for the button. A key share uses type 0. For a village share,
 * village type 0 or 1 maps to record type 2, and any other village type maps to 1.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.lite.R;

public class KeyShareSuccessFragment extends BaseFragment {
    public static void startForKey(Context context, KeyBean keyBean) {
        Bundle bundle = new Bundle();
        // The id comes from the key, and the title shown is the key's name.
        bundle.putString("extra_id", keyBean.id);
        bundle.putInt("extra_type", 0);
        context.startActivity(TitleBarFragmentActivity.createIntent(context, keyBean.name, bundle, KeyShareSuccessFragment.class));
    }

    public static void startForVillage(Context context, VillageBean villageBean, HouseBean keyBean) {
        Bundle bundle = new Bundle();
        // Here the id comes from the house, while the title uses the village name.
        bundle.putString("extra_id", keyBean.id);
        if(villageBean.type == 0 || villageBean.type == 1){
            bundle.putInt("extra_type", 2);
        }else {
            bundle.putInt("extra_type", 1);
        }
        context.startActivity(TitleBarFragmentActivity.createIntent(context, villageBean.name, bundle, KeyShareSuccessFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_share_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String id = getArguments().getString("extra_id");
        // getInt returns 0 when "extra_type" is missing, which is the key share type.
        int type = getArguments().getInt("extra_type");
        view.findViewById(R.id.success_btn_record).setOnClickListener(v -> openRecordAndFinish(id, type, v));
    }

    void openRecordAndFinish(String id, int type, View view) {
        KeyShareRecordFragment.start(getContext(), id, type);//跳转至记录
        // Finishing this screen means Back from the record screen does not return to the success
        // page.
        getActivity().finish();
    }



}
