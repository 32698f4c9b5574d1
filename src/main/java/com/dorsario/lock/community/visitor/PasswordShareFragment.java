/*
 * Shows a one-time door password with its door address and expiry, and shares it as text through
 * the QQ, SMS or WX share types. startShare packs a JSON string and a QrcodeInfoBean into the
 * fragment arguments. onViewCreated parses the JSON and keeps the password and the formatted
 * expiry in fields. onClick builds the share message from those fields.
 */
package com.dorsario.lock.community.visitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.lock.community.visitor.bean.QrcodeInfoBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.share.ShareManager;
import com.dorsario.lock.share.ShareHelper;
import com.dorsario.lock.share.model.OriginalShareModel;
import com.dorsario.lock.share.model.ShareModelFactory;
import com.dorsario.lock.utils.GsonHolder;

import java.util.Map;

/*
 * 密码分享
 *
 */
public class PasswordShareFragment extends BaseFragment implements View.OnClickListener {

    private TextView passwordText;

    private TextView efficacyText;

    private TextView doorText;

    private TextView qqButton;

    private TextView smsButton;

    private TextView wxButton;

    private QrcodeInfoBean qrcodeInfo;

    private String password;

    private String expireTime;

    public static void startShare(Context context, String name, String data, QrcodeInfoBean bean) {
        // name becomes the activity title. data must be a JSON object with "Password" and
        // "EndTime" entries, which onViewCreated reads back.
        Bundle bundle = new Bundle();
        bundle.putString("extra_data", data);
        bundle.putSerializable("extra_bean", bean);
        context.startActivity(TitleBarFragmentActivity.createIntent(context, name, bundle, PasswordShareFragment.class));

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.visitor_once_password, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        qrcodeInfo = (QrcodeInfoBean) getArguments().getSerializable("extra_bean");

        doorText = (TextView) view.findViewById(R.id.password_door);
        passwordText = (TextView) view.findViewById(R.id.password);
        efficacyText = (TextView) view.findViewById(R.id.password_efficy);
        qqButton = (TextView) view.findViewById(R.id.qqTv);
        smsButton = (TextView) view.findViewById(R.id.msgTv);
        wxButton = (TextView) view.findViewById(R.id.wxTv);
        wxButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);

        Map<String, String> passwordMap;

        new TypeToken<Map<String, String>>() {
        }.getType();
        try {
            // Any parse failure is caught and skips the remaining steps. If it happens before the
            // password is shown, the share buttons do nothing, because onClick needs password text
            // on screen.
            passwordMap = GsonHolder.getGson().fromJson(getArguments().getString("extra_data"),
                    new TypeToken<Map<String, String>>() {
                    }.getType());

            passwordText.setText(passwordMap.get("Password"));

            password = passwordMap.get("Password");
            // EndTime is in seconds and is scaled to milliseconds for formatting: 60 becomes
            // 60000.
            long timestamp = Long.parseLong(passwordMap.get("EndTime"));
            efficacyText.setText(getString(R.string.visitor_once_efficacy) + TimeUtils.formatDateTime(timestamp * 1000L));
            expireTime = TimeUtils.formatDateTime(timestamp * 1000L);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try, so the address shows even when the JSON could not be parsed.
        doorText.setText(qrcodeInfo.villageInfo.address2);
    }

    @Override
    public void onClick(View v) {

        // No password on screen means nothing is shared.
        if (TextUtils.isEmpty(passwordText.getText())) return;
        String message = getString(R.string.once_password_share, password, qrcodeInfo.villageInfo.address2, expireTime);

        // The launcher icon is the share image for every channel. Only the QQ share also gets a
        // download page link.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        OriginalShareModel shareModel = ShareModelFactory.create(ShareManager.Type.TEXT,
                getString(R.string.pass_password), message, "", bitmap, getContext());

        // The id of the tapped view picks the share channel; any other id shares nothing.
        switch (v.getId()) {
            case R.id.qqTv: {
                shareModel.setH5Link("http://webapp.example/go/download_app");
                ShareHelper.getInstance(getContext()).share(getActivity(), shareModel,
                        ShareManager.ShareType.QQ_FRIEND);
                break;
            }
            case R.id.msgTv: {
                ShareHelper.getInstance(getContext()).share(getActivity(), shareModel, ShareManager.ShareType.SMS);
                break;
            }
            case R.id.wxTv: {
                ShareHelper.getInstance(getContext()).share(getActivity(), shareModel, ShareManager.ShareType.WX);
                break;
            }
        }
    }
}
