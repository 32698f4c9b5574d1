/*
 * Shows a received family key read from the "extra.receive_log" bean. launch puts the bean into a
 * title-bar activity, and onViewCreated fills four text views from it. Nothing is sent to the
 * server and no result is returned to the caller.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.lock.key.bean.KeyReceivingLogBean;
import com.dorsario.lock.lite.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A received family key: who shared it, the sender's phone, the lock or house and when.
 */
public class KeyRemotePersonalDetailFragment extends BaseFragment {

    public static void launch(Context context, KeyReceivingLogBean logBean) {
        Bundle args = new Bundle();
        args.putParcelable("extra.receive_log", logBean);
        context.startActivity(TitleBarFragmentActivity.createIntent(context,
                context.getString(R.string.receive_detail_title), args, KeyRemotePersonalDetailFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_remote_personal_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KeyReceivingLogBean logBean = getArguments().getParcelable("extra.receive_log");
        // A null or empty sender name falls back to the phone number, so a sender with no name
        // shows the phone twice. The place shows lockName when it is set, otherwise houseName.
        // createTime is read as seconds and multiplied as a long, so 60 becomes 60000 ms.
        String name = TextUtils.isEmpty(logBean.userFromName) ? logBean.userFromMobile : logBean.userFromName;
        ((TextView) view.findViewById(R.id.tv_receive_from)).setText(name);
        ((TextView) view.findViewById(R.id.tv_receive_phone)).setText(logBean.userFromMobile);
        ((TextView) view.findViewById(R.id.tv_receive_house)).setText(
                TextUtils.isEmpty(logBean.lockName) ? logBean.houseName : logBean.lockName);
        ((TextView) view.findViewById(R.id.tv_receive_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(logBean.createTime * 1000L)));
    }
}
