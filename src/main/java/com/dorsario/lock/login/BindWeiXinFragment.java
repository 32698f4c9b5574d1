/*
 * Links a WeChat user, passed in as a WXUserinfoBean argument, to a phone-number account. The
 * login button sends prepareForBind with the typed country code, username and password. If the
 * account is registered, the fragment fetches the WeChat profile and chains it into bindAndLogin;
 * on success it saves the login and closes. If not, it hands off to RegisterVerifyFragment. The
 * country code starts from preferences, can be changed through CountryCodeFragment, and is
 * mirrored into both mCountryCode and wxUserInfo.countryCode.
 */
package com.dorsario.lock.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.bean.TaskException;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.community.visitor.CountryCodeFragment;
import com.dorsario.lock.community.visitor.bean.CountryCodeBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.bean.IsBind;
import com.dorsario.lock.login.bean.LoginBean;
import com.dorsario.lock.login.bean.WXUserinfoBean;
import com.dorsario.lock.network.service.LockApiService;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.utils.Logger;
import com.dorsario.lock.utils.Md5Utils;

import retrofit.Response;
import rx.Observable;

public class BindWeiXinFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    private TextView tvCountryCode;
    private EditText usernameInput;
    private EditText passwordInput;
    private HaloButton loginButton;
    private View titleRightView;
    private AppTitleBar titleBar;
    /**
     * Bean read from the arguments; its countryCode is kept equal to mCountryCode so the
     * registration handoff carries the selected code.
     */
    private WXUserinfoBean wxUserInfo;

    private LockApiService accountService;

    private String[] countryCodes;
    private String[] countryNames;

    /**
     * This default is overwritten in onViewCreated by the stored country.
     */
    private String mCountryCode = "86";
    /**
     * username and password are refreshed on every text change and on click; the request methods
     * read these fields, not the inputs.
     */
    private String username;
    private String password;

    public static void start(Context context, WXUserinfoBean userinfoBean) {
        Bundle bundle = new Bundle();
        // onViewCreated and loginWithWeiXin read the bean back under this same key.
        bundle.putParcelable("extra.key_bean", userinfoBean);
        context.startActivity(CommonFragmentActivity.createIntent(context, null, bundle, BindWeiXinFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wxlogin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = (AppTitleBar) view.findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(0);
        titleBar.setTitle("");
        titleRightView = View.inflate(getActivity(), R.layout.title_bar_txt_right_tip, null);
        TextView tipView = (TextView) titleRightView.findViewById(R.id.title_bar_tv);
        tipView.setText(getString(R.string.my_cancel_query));
        tipView.setTextColor(getResources().getColor(R.color.white));
        titleBar.setLeftView(titleRightView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The cancel view sits in the left slot and the default back control is hidden, so cancel
        // is the only way out through the title bar.
        titleBar.hideBack();
        mCountryCode = AppPreferences.getCountry(getContext()).countryCode;
        countryCodes = getResources().getStringArray(R.array.country_code);
        countryNames = getResources().getStringArray(R.array.country_name);
        tvCountryCode = (TextView) view.findViewById(R.id.tv_country_code);
        usernameInput = (EditText) view.findViewById(R.id.et_username);
        passwordInput = (EditText) view.findViewById(R.id.et_pwd);
        loginButton = (HaloButton) view.findViewById(R.id.btn_login);
        // The button starts disabled and unclickable until afterTextChanged evaluates the inputs.
        loginButton.setStatus(0);
        loginButton.setOnClickListener(this);
        loginButton.setEnabled(false);
        loginButton.setClickable(false);
        usernameInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        tvCountryCode.setOnClickListener(this);
        accountService = ServiceManager.getInstance().getApiService();
        // The arguments must hold the bean, because it is dereferenced on the next line.
        wxUserInfo = getArguments().getParcelable("extra.key_bean");
        wxUserInfo.countryCode = mCountryCode;

        if (!TextUtils.isEmpty(AppPreferences.getUserName(getContext()))) {
            usernameInput.setText(AppPreferences.getUserName(getContext()));
        }
        tvCountryCode.setText("+" + mCountryCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_country_code:
                // Request code 302 is the one matched in onActivityResult.
                CountryCodeFragment.startForResult(this, 302);
                break;

            case R.id.btn_login:
                username = usernameInput.getEditableText().toString();
                password = passwordInput.getEditableText().toString();
                // Only an empty username is rejected here; password length is enforced by the
                // button's enabled state.
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.show(getString(R.string.login_phone_number_not_right), getContext());
                } else {
                    showWaiting();
                    bindWeiXinAccount();
                }
                break;
        }
    }

    private void bindWeiXinAccount() {
        // prepareForBind gets the password as typed, whereas bindAndLogin later sends its md5Hex.
        sendRequest(accountService.prepareForBind(mCountryCode, username, password),
                this::onBindCheckResult, this::onBindError);
    }

    final void onBindError(Throwable t) {
        hideLoading();
        handleError(t);
    }

    void onBindCheckResult(IsBind isBind) {
        hideLoading();
        handleBindStatus(isBind);
    }

    private void handleBindStatus(IsBind isBind) {
        Logger.error("TAG", isBind.registered);
        // registered is compared as a string, so any other value, including null, takes the
        // registration path.
        if ("true".equals(isBind.registered)) {
            loginWithWeiXin();
        } else {
            // The registration screen is started from the host activity with request code 301, and
            // this screen closes immediately.
            RegisterVerifyFragment.launchWeixinForResult(getActivity(), username, 301, wxUserInfo, password);
            getActivity().finish();
        }
    }

    public void loginWithWeiXin() {
        WXUserinfoBean wxUserinfoBean = getArguments().getParcelable("extra.key_bean");
        // The profile fetch and the bind are chained with flatMap, so a failure in either request
        // reaches onBindFailed.
        sendRequest(ServiceManager.getInstance().getDoorService().getWXUserInfo(wxUserinfoBean.openid, wxUserinfoBean.accessToken)
                        .flatMap(response -> createBindObservable(wxUserinfoBean, response)),
                this::onLoginSucceeded, this::onBindFailed);
    }

    Observable createBindObservable(final WXUserinfoBean bean, Response<WXUserinfoBean> resource) {
        WXUserinfoBean value = resource.body();
        // A response errcode above 40000 becomes a WXException and bindAndLogin is never called;
        // for example, 40001 fails and 0 proceeds.
        if (value.errcode > 40000) {
            return Observable.error(new WXException("errcode is:" + value.errcode + " errmsg is: " + value.errmsg));
        }
        // Nickname, avatar and sex come from the fetched profile, while the token fields come from
        // the bean in the arguments.
        return ServiceManager.getInstance().getApiService().bindAndLogin(username,
                Md5Utils.md5Hex(password), mCountryCode, value.nickname, value.headimgurl, value.sex,
                bean.openid, bean.accessToken, bean.refreshToken,
                bean.expiresIn, bean.scope, 1, JPushInterface.getRegistrationID(getContext()));
    }


    void onLoginSucceeded(LoginBean loginBean) {
        LoginFragment.saveLoginAndFinish(this, loginBean);
        getActivity().finish();
    }

    final void onBindFailed(final Throwable throwable) {
        // A WXException only hides the loading state, other errors go through handleError, and
        // onTaskError then runs for both.
        if (throwable instanceof WXException) {
            hideLoading();
        } else {
            handleError(throwable);
        }
        onTaskError(throwable);
    }

    private void onTaskError(final Throwable throwable) {
        hideLoading();
        if (throwable instanceof TaskException) {
            // Status -5 opens LoginVerifyDeviceFragment with the current credentials and closes
            // this screen; any other status, and any other throwable, goes to the base
            // handleError.
            if (((TaskException) throwable).status == -5) {
                LoginVerifyDeviceFragment.start(getContext(), username, password, mCountryCode, "3");

                getActivity().finish();
            } else {
                super.handleError(throwable);
            }
        } else {
            super.handleError(throwable);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        password = passwordInput.getEditableText().toString();
        username = usernameInput.getEditableText().toString();
        // Enabled only with a non-empty username and a password of at least six characters; for
        // example, 5 characters leaves it disabled and 6 enables it.
        loginButton.setEnabled(!(TextUtils.isEmpty(username) || password.length() <= 5));
        loginButton.setClickable(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so data is only read for RESULT_OK.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case 302:
                CountryCodeBean codeBean = data.getParcelableExtra("country.bean");
                tvCountryCode.setText("+" + codeBean.countryCode);
                mCountryCode = codeBean.countryCode;//得到新Activity 关闭后返回的数据
                wxUserInfo.countryCode = mCountryCode;
                // The choice is persisted, so the next time this screen opens it starts from this
                // code.
                AppPreferences.setCountry(getContext(), codeBean);
                break;
        }
    }
}
