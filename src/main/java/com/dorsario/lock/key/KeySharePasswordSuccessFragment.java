/*
 * Shows a share authorisation code one character per box and lets the user pass it on through the
 * QQ_FRIEND or WX share types or by SMS. The code reaches the screen through the static shareCode
 * set in start(), not through the intent. It is saved to instance state and read back only when
 * the static value is gone. Spaces are removed both when the code is stored and when it is shown.
 */
package com.dorsario.lock.key;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.share.ShareHelper;
import com.dorsario.lock.share.ShareManager;
import com.dorsario.lock.share.model.OriginalShareModel;
import com.dorsario.lock.share.model.ShareModelFactory;

/**
 * 授权码分享成功
 */

public class KeySharePasswordSuccessFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Static so that start() can hand the code to the new fragment; it lasts as long as the
     * process and is shared by every instance.
     */
    private static String shareCode;

    private static final String KEY_SHARE_CODE = "share_code";


    /**
     * passWordCode must not be null. The activity is created with no arguments bundle.
     */
    public static void start(Context context, String passWordCode) {
        shareCode = passWordCode.replace(" ","");
        context.startActivity(TitleBarFragmentActivity.createIntent(context, context.getString(R.string.key_share_success_title), null, KeySharePasswordSuccessFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_share_password_success, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SHARE_CODE, shareCode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView child1 = (TextView) view.findViewById(R.id.share_tv_authorize_code_1);
        TextView child2 = (TextView) view.findViewById(R.id.share_tv_authorize_code_2);
        TextView child3 = (TextView) view.findViewById(R.id.share_tv_authorize_code_3);
        TextView child4 = (TextView) view.findViewById(R.id.share_tv_authorize_code_4);
        TextView child5 = (TextView) view.findViewById(R.id.share_tv_authorize_code_5);
        TextView child6 = (TextView) view.findViewById(R.id.share_tv_authorize_code_6);
        TextView child7 = (TextView) view.findViewById(R.id.share_tv_authorize_code_7);
        TextView child8 = (TextView) view.findViewById(R.id.share_tv_authorize_code_8);
        TextView child9 = (TextView) view.findViewById(R.id.share_tv_authorize_code_9);
        TextView child10 = (TextView) view.findViewById(R.id.share_tv_authorize_code_10);
        // The static value wins when present. The saved copy is used only when the static value is
        // null, as it is after the process has been recreated.
        if (shareCode == null && savedInstanceState != null) {
            shareCode = savedInstanceState.getString(KEY_SHARE_CODE);
        }
        // Needs at least six characters here. Boxes 7 to 10 are set and shown only when the code
        // has exactly ten characters, so a six-character code fills six boxes.
        shareCode = shareCode.replace(" ","");
        child1.setText(shareCode.substring(0, 1));
        child2.setText(shareCode.substring(1,2));
        child3.setText(shareCode.substring(2,3));
        child4.setText(shareCode.substring(3,4));
        child5.setText(shareCode.substring(4,5));
        child6.setText(shareCode.substring(5,6));
        if (shareCode.length() == 10) {
            child7.setText(shareCode.substring(6,7));
            child7.setVisibility(View.VISIBLE);
            child8.setText(shareCode.substring(7,8));
            child8.setVisibility(View.VISIBLE);
            child9.setText(shareCode.substring(8,9));
            child9.setVisibility(View.VISIBLE);
            child10.setText(shareCode.substring(9,10));
            child10.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.authorize_share_qq).setOnClickListener(this);
        view.findViewById(R.id.authorize_share_wechat).setOnClickListener(this);
        view.findViewById(R.id.authorize_share_message).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.authorize_share_qq:{
                shareAuthorizeCode(ShareManager.ShareType.QQ_FRIEND);
            }
                break;
            case R.id.authorize_share_wechat:{
                shareAuthorizeCode(ShareManager.ShareType.WX);
            }
                break;
            case R.id.authorize_share_message:{
                sendShareCodeBySms();
            }
                break;
        }
    }

    /**
     * 发送短信
     */
    private void sendShareCodeBySms() {
        // Starts the SMS app only after resolveActivity finds a handler, so a device without one
        // gets a toast instead of an ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String body = getResources().getString(R.string.share_success_authorize_code) + shareCode;
        intent.putExtra("sms_body", body);
        intent.setType("vnd.android-dir/mms-sms");
        PackageManager packageManager = getActivity().getPackageManager();
        ComponentName componentName = intent.resolveActivity(packageManager);
        if (null != componentName) {
            startActivity(intent);
        } else {
            ToastUtils.show(getString(R.string.no_sms_app_tip), getContext());
        }
    }

    /**
     * Builds a web-page share model whose content is the code and whose thumbnail is the app
     * launcher icon, then shares it through the chosen share type.
     */
    private void shareAuthorizeCode(ShareManager.ShareType shareType) {
        String title = getString(R.string.share_success_authorize_code);
        String content = shareCode;
        String url = "http://webapp.example/go/download_app";
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        final OriginalShareModel shareModel = ShareModelFactory.create(ShareManager.Type.WEB_PAGE, title, content, url, bitmap, getActivity());
        ShareHelper.getInstance(getContext()).share(getActivity(), shareModel, shareType);
    }
}
