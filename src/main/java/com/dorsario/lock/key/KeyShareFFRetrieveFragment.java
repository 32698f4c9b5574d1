/*
 * Claims a shared key from a scanned QR URI. initViews strips a fixed-length prefix from the URI
 * query and Base64-decodes the rest into &-separated name=value pairs. The KT value sets keyType,
 * which selects the shared-key parser (1) or the building-key parser (0). Both parsers need a
 * token recovered by decrypting the Data value. keyType and the parsed RetrieveInfo then drive the
 * labels in fillViews and the claim request in retrieveNow. The activity closes on a parse
 * failure, after a failed claim, and after a successful claim, which also opens the key list.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.bean.ApiPresenter;
import com.dorsario.lock.key.bean.FFSharePersonalKeyBean;
import com.dorsario.lock.key.results.CodeResult;
import com.dorsario.lock.key.results.ProgressResult;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 纯粹分享钥匙的领取页面
 *
 */
public class KeyShareFFRetrieveFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = KeyShareFFRetrieveFragment.class.getSimpleName();
    private Uri mUri;
    private RetrieveInfo retrieveInfo;
    private TextView expireTimeView;
    //0 building key  1 shared key
    private int keyType =-1;

    public static void launch(Uri uri, Context context) {
        Bundle args = new Bundle();
        args.putParcelable("extra.uri", uri);
        Intent intent = TitleBarFragmentActivity.createIntent(context, context.getString(R.string.key_list_title), args, KeyShareFFRetrieveFragment.class);
        context.startActivity(intent);
    }

    /**
     * Only created when parsing succeeds.
     */
    private ApiPresenter bean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_retrieve, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        Bundle args = getArguments();
        // The arguments must hold the URI under the same key that launch writes.
        mUri = args.getParcelable("extra.uri");
        retrieveInfo = parseQrUri(mUri);
        if (retrieveInfo == null) {
            Toast.makeText(getContext(), "parse failed", Toast.LENGTH_SHORT).show();
            // Closes the host activity without filling any view, so fillViews never sees a null
            // retrieveInfo.
            getActivity().finish();
        } else {
            bean = new ApiPresenter();
            fillViews(view);
        }
    }

    private void fillViews(View view) {
        if (retrieveInfo.avatarUrl != null) {
            Glide.with(getActivity())
                    .load(retrieveInfo.avatarUrl)
                    .placeholder(R.drawable.default_avatar)
                    .bitmapTransform(new CropCircleTransformation(getActivity()))
                    .into(((ImageView) view.findViewById(R.id.iv_avatar)));
        }

        ((TextView) view.findViewById(R.id.tv_name)).setText(retrieveInfo.nickName);
        // Building keys (type 0) show the building and gate names. Any other type shows the key
        // name and hides the gate line.
        if(keyType==0) {
            ((TextView) view.findViewById(R.id.tv_building_name)).setText(retrieveInfo.buildingName);
            ((TextView) view.findViewById(R.id.tv_gate_names)).setText(retrieveInfo.gateNames);
        }else{
            ((TextView) view.findViewById(R.id.tv_building_name)).setText(retrieveInfo.keyName);
            (view.findViewById(R.id.tv_gate_names)).setVisibility(View.GONE);
        }

        expireTimeView = ((TextView) view.findViewById(R.id.tv_expire_time));
        long time;
        try {
            // validity holds a count of seconds.
            time = Long.parseLong(retrieveInfo.validity);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            time = 0;
        }
        // Zero, an empty value or unparsable text all show the permanent label. Otherwise the
        // seconds become milliseconds, so 90 becomes 90000 before formatting.
        if (time == 0) {
            expireTimeView.setText(getString(R.string.receive_menu_key_end_time)+": 永久");
        } else {
            long timeMs = time * 1000L;
            expireTimeView.setText(getString(R.string.receive_menu_key_end_time)+ ": "+ TimeUtils.formatDateTime((timeMs)));
        }

        view.findViewById(R.id.btn_retrieve_now).setOnClickListener(this);
    }

    /**
     * Returns the value of the first pair whose name matches exactly. A pair counts only when it
     * splits into exactly two parts, so "a=b=c" and "a=" are skipped. Returns an empty string,
     * never null, when nothing matches or the inputs are empty.
     */
    private String findParamValue(String[] params, String paramName) {
        if (params == null || params.length == 0 || TextUtils.isEmpty(paramName)) {
            return "";
        }

        for (String param : params) {
            String[] split = param.split("=");
            if (split != null && split.length == 2 && split[0].equals(paramName)) {
                return split[1];
            }
        }
        return "";
    }

    /**
     * 解析二维码的URI
     */
    private RetrieveInfo parseQrUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String uriStr = uri.getQuery();
        // The query is only checked to be at least as long as the prefix; the prefix text itself
        // is not compared.
        if (TextUtils.isEmpty(uriStr) || uriStr.length() < "Action=QRShare&param=".length()) {
            return null;
        }
        // Everything after the prefix length is treated as the Base64 payload.
        String paramStr = uriStr.substring("Action=QRShare&param=".length());
        Log.i(TAG, "param=" + paramStr);
        byte[] decode = null;
        try {
            // Malformed Base64 throws IllegalArgumentException, which ends the parse with null.
            decode = Base64.decode(paramStr, Base64.DEFAULT);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            return null;
        }
        // Decoded with the platform default charset.
        String paramStrDecoded = new String(decode);

        String[] params = paramStrDecoded.split("&");

        String keyTypeStr=findParamValue(params, "KT");
        try {
            // A missing KT comes back as an empty string and fails to parse here, returning null.
            // Values other than 0 and 1 also return null below.
            keyType = Integer.valueOf(keyTypeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        if(keyType == 1){
            return parseSharedKey(params);
        }else if(keyType == 0){
            return parseBuildingKey(params);
        }

        return null;
    }

    /**
     * 解析分享钥匙
     */
    private  RetrieveInfo parseSharedKey( String[] params){
        RetrieveInfo ri = new RetrieveInfo();
        ri.token= this.extractToken(params);
        // Without a token no info is returned, so initViews closes the page.
        if (ri.token == null) {
            ri = null;
        } else {
            // Fields missing from the payload become empty strings, not null.
            ri.avatarUrl = findParamValue(params, "UFP");
            ri.nickName = findParamValue(params, "UFNN");//sender's nickname
            ri.keyName = findParamValue(params, "KN");
            ri.keyMode = findParamValue(params, "KM");
            ri.validity = findParamValue(params, "KV");
        }
        return ri;
    }
    /**
     * 解析建筑物钥匙
     */
    private  RetrieveInfo parseBuildingKey(String[] params){
        RetrieveInfo ri = new RetrieveInfo();
        ri.token = this.extractToken(params);
        if (ri.token == null) {
            ri = null;
        } else {
            ri.avatarUrl = findParamValue(params, "UFP");
            ri.nickName = findParamValue(params, "UFNN");
            ri.buildingName = findParamValue(params, "PN");
            ri.gateNames = findParamValue(params, "TA");
            ri.validity = findParamValue(params, "KV");
        }
        return ri;
    }
    /**
     * 提取分享token
     */
    private String  extractToken(String[] params){
        String tokenStr = findParamValue(params, "Data");
        // The Data value goes through Utils.decryptHex, and a null or empty result counts as
        // failure.
        tokenStr = Utils.decryptHex(tokenStr);
        String token = null;
        if (TextUtils.isEmpty(tokenStr)) {
            Log.e(TAG, "decrypt failed");
        } else {
            int idx = tokenStr.indexOf("Token=");
            if (idx < 0) {
                Log.e(TAG, "Token not found");
            } else {
                // Takes everything after "Token=" to the end of the string. For "x=1Token=AB", idx
                // is 3, the substring starts at 3+5+1=9, and the token is "AB".
                token = tokenStr.substring(idx + "Token".length() + 1);
                Log.i(TAG, "token found");
            }
        }
        return  token;
    }


    /**
     * A non-null bean posts ProgressResult and otherwise follows the same steps as
     * onRetrieveSuccess. A null bean is treated as a failure.
     */
    void handleRetrieveResult(FFSharePersonalKeyBean result) {
        if (result != null) {
            EventBusHelper.getDefault().post(new ProgressResult());
            dismissProgress();
            Toast.makeText(getContext(), "领取钥匙成功", Toast.LENGTH_SHORT).show();
            // The activity is finished before the key list is started with the same context.
            getActivity().finish();
            KeyManageFragment.startKeyList(getContext(), 0);
        } else {
            onRetrieveFailed(null);
        }
    }

    final void onRetrieveFailed(Throwable e) {
        dismissProgress();
        Toast.makeText(getContext(), "领取钥匙失败", Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    final void onRetrieveSuccess(String result) {
        // Posts CodeResult instead of ProgressResult; the remaining success steps match
        // handleRetrieveResult.
        EventBusHelper.getDefault().post(new CodeResult());
        dismissProgress();
        Toast.makeText(getContext(), "领取钥匙成功", Toast.LENGTH_SHORT).show();
        getActivity().finish();
        KeyManageFragment.startKeyList(getContext(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retrieve_now: {
                retrieveNow();
            }
            break;
        }
    }

    private void retrieveNow() {
        // The progress indicator stays up until one of the result handlers dismisses it.
        showProgress();
        // keyType 1 claims a personal key through the bean and error actions. Any other value,
        // including 0, claims a building key whose response arrives as a String.
        if(keyType == 1) {
            sendRequest(ServiceManager.getInstance().getDeviceService().retrievePersonalKey(retrieveInfo.token),
                    KeyShareFFRetrieveBeanAction.create(this),
                    KeyShareFFRetrieveErrorAction.create(this));
        }else{
            sendRequest(ServiceManager.getInstance().getDeviceService().retrieveBuildingKey(retrieveInfo.token),
                    KeyShareFFRetrieveStringAction.create(this),
                    KeyShareFFRetrieveFailAction.create(this));
        }

    }

    /**
     * Values parsed from the QR payload. Fields the chosen parser does not set stay null.
     */
    class RetrieveInfo {
        String token;
        String nickName;
        String keyMode;
        String validity;
        String buildingName;
        String avatarUrl;
        String gateNames;
        String keyName;
    }
}
