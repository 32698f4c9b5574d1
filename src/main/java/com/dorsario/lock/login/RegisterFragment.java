/*
 * Collects a phone number and country code and asks the server to send a verification code; once
 * it is sent, the screen opens RegisterVerifyFragment and closes itself. The typed text is
 * mirrored into three masked segments laid out as 3-4-4 digits. The next button is usable only
 * while the field is non-empty. The country code starts from saved preferences and can be changed
 * through CountryCodeFragment, whose result is written back to preferences. The launch request
 * code decides both the verify type sent to the server and whether the verify screen is opened for
 * a result.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.community.visitor.CountryCodeFragment;
import com.dorsario.lock.community.visitor.bean.CountryCodeBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.LockApiService;
import com.dorsario.lock.network.service.ServiceManager;

/**
 * 登录输入手机号
 */

public class RegisterFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    private AppTitleBar titleBar;

    /**
     * Assigned at the end of onViewCreated; createVerifyCodeRequest calls it, so requests can only
     * be made once the view exists.
     */
    protected LockApiService accountApi;
    protected EditText phoneInput;                    // 手机号输入框
    private TextView countryCodeView;
    private HaloButton nextButton;
    private String[] countryCodes;
    private String[] countryNames;
    private LinearLayout numberLayout;
    private TextView maskSegment1;
    private TextView maskSegment2;
    private TextView maskSegment3;
    private String maskText1;
    private String maskText2;
    private String maskText3;
    private String username;
    /**
     * Re-read from the arguments on every click; value 10 switches to verify type "2" and to the
     * for-result launch of the verify screen.
     */
    private int requestCodeValue;
    /**
     * The default "86" is replaced by the saved country in onViewCreated and by the picker result
     * in onActivityResult; it goes into both the code request and the verify screen.
     */
    private String mCountryCode = "86";
    private String type;
    private String verifyType;

    /**
     * The request code is stored in the arguments, where onClick reads it, and is also the code
     * the caller's onActivityResult receives.
     */
    public static void startForResult(Activity activity, int requestCode, String type) {
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", requestCode);
        bundle.putString("type", type);
        activity.startActivityForResult(CommonFragmentActivity.createIntent(activity, "RegisterFragment", bundle, RegisterFragment.class), requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = inflater.inflate(R.layout.fragment_register1, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preferences supply the starting country, so the last picked code carries over to later
        // launches.
        mCountryCode = AppPreferences.getCountry(getContext()).countryCode;
        countryCodes = getResources().getStringArray(R.array.country_code);
        countryNames = getResources().getStringArray(R.array.country_name);
        titleBar = (AppTitleBar) view.findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(0);
        titleBar.setLeftImageButton(R.drawable.sesame_house_back, this::onBackClicked);
        titleBar.fitStatusBar();
        phoneInput = (EditText) view.findViewById(R.id.et_username);
        phoneInput.setCursorVisible(true);
        nextButton = (HaloButton) view.findViewById(R.id.btn_login);
        nextButton.setStatus(0);
        countryCodeView = (TextView) view.findViewById(R.id.tv_country_code);
        initNumberViews(view);
        phoneInput.addTextChangedListener(this);
        nextButton.setOnClickListener(this);
        countryCodeView.setOnClickListener(this);
        // Next stays unusable until afterTextChanged sees text.
        nextButton.setEnabled(false);
        nextButton.setClickable(false);
        accountApi = ServiceManager.getInstance().getApiService();
        countryCodeView.setText("+" + mCountryCode);
    }

    final void onBackClicked(View view) {
        getActivity().finish();
    }

    private void initNumberViews(View view) {
        maskSegment1 = (TextView) view.findViewById(R.id.num1);
        maskSegment2 = (TextView) view.findViewById(R.id.num2);
        maskSegment3 = (TextView) view.findViewById(R.id.num3);
        // One asterisk per digit slot, giving the three segments room for 3, 4 and 4 characters.
        maskText1 = "***";
        maskText2 = "****";
        maskText3 = "****";
        maskSegment1.setText(maskText1);
        maskSegment2.setText(maskText2);
        maskSegment3.setText(maskText3);
        numberLayout = (LinearLayout) view.findViewById(R.id.ll_number);
        // Tapping the masked number calls showKeyboard, which focuses the real input and opens the
        // soft keyboard.
        numberLayout.setOnClickListener(this::showKeyboard);
    }

    final void showKeyboard(View view) {
        phoneInput.setFocusable(true);
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) phoneInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(phoneInput, 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each length fills one more slot: characters 1 to 3 go to segment 1, 4 to 7 to segment 2
        // and 8 to 11 to segment 3, padded with asterisks. For example "13812" shows "138" and
        // "12**". Reaching length 3 or 7 also resets the next segment, which clears leftover
        // digits after deleting. Lengths above 11 leave the display unchanged.
        if (s != null) {
            int length = s.length();
            if (length == 0) {
                maskSegment1.setText("***");
            }
            if (length == 1) {
                maskSegment1.setText(s + "**");
            }else if (length == 2) {
                maskSegment1.setText(s + "*");
            } else if (length == 3) {
                maskSegment1.setText(s);
                maskSegment2.setText("****");
            } else if (length == 4) {
                maskSegment2.setText(s.charAt(3) + "***");
            } else if (length == 5) {
                maskSegment2.setText(s.subSequence(3, 5) + "**");
            } else if (length == 6) {
                maskSegment2.setText(s.subSequence(3, 6) + "*");
            } else if (length == 7) {
                maskSegment2.setText(s.subSequence(3, 7));
                maskSegment3.setText("****");
            } else if (length == 8) {
                maskSegment3.setText(s.charAt(7) + "***");
            } else if (length == 9) {
                maskSegment3.setText(s.subSequence(7, 9) + "**");
            } else if (length == 10) {
                maskSegment3.setText(s.subSequence(7, 10) + "*");
            } else if (length == 11) {
                maskSegment3.setText(s.subSequence(7, 11));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text enables next; no length check is made here.
        nextButton.setEnabled(!TextUtils.isEmpty(s));
        nextButton.setClickable(!TextUtils.isEmpty(s));
    }

    /**
     * 事件处理受理
     */
    @Override
    public void onClick(View view) {
        // Dashes are stripped before use, so "138-1234" is sent as "1381234"; the number and
        // arguments are re-read on every click, country-code taps included.
        username = phoneInput.getEditableText().toString();
        username = username.replaceAll("-", "");
        requestCodeValue = getArguments().getInt("requestCode");
        type =  getArguments().getString("type");
        switch (view.getId()) {
            case R.id.tv_country_code:
                // 61 is the request code matched in onActivityResult.
                CountryCodeFragment.startForResult(this, 61);
                break;
            case R.id.btn_login:
                /*
                 * 手机号校验
                 */
                if (username == null) {
                    ToastUtils.show(getString(R.string.login_phone_number_not_right), getContext());
                }else {
                    // Request code 10 forces verify type "2" and keeps it in verifyType for
                    // navigateToVerify; other codes pass the launch type through.
                    if (requestCodeValue == 10) {
                        verifyType = "2";
                    requestVerifyCode(username, verifyType);
                    } else {
                        requestVerifyCode(username, type);
                    }
                }
                break;
        }
    }

   @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       // Only an OK result with request code 61 is handled: the bean under "country.bean" updates
       // the label, the code used by requests and the saved preference.
       if (resultCode == Activity.RESULT_OK) {
           switch (requestCode) {
               case 61:
                   /*
                    * 请求获取区号请求返回处理
                    */
                   CountryCodeBean countryCodeBean = data.getParcelableExtra("country.bean");
                   countryCodeView.setText("+" + countryCodeBean.countryCode);
                   mCountryCode = countryCodeBean.countryCode;
                   AppPreferences.setCountry(getContext(),countryCodeBean);
                   break;
           }
       }
   }

    /**
     * 校验手机号码
     */
    public void requestVerifyCode(String username, String type) {
        // An empty number shows a toast and sends nothing.
        if(TextUtils.isEmpty(username)){
            ToastUtils.show(getString(R.string.login_phone_number_must_not_empty), getContext());
        }else if(username == null){
            ToastUtils.show(getString(R.string.login_phone_number_not_right), getContext());
        }else {
            rx.Observable<ApiResponse<String>> apiResponseObservable = createVerifyCodeRequest(username, type);
            showLoadingNoCancel();
            // The loading dialog cannot be cancelled; onVerifyCodeSent and onRegisterError both
            // dismiss it.
            sendRequest(apiResponseObservable, this::onVerifyCodeSent, this::onRegisterError);
        }
    }

    /**
     * Navigation happens only after the server confirms the code request.
     */
    final void onVerifyCodeSent(String response) {
        dismissLoading();
        ToastUtils.show(getString(R.string.please_check_code), getContext());
        navigateToVerify();
    }

    final void onRegisterError(Throwable err) {
        stopLoading();
        handleError(err);
    }

    /**
     * Request code 10 opens the verify screen for a result with verifyType; otherwise it is
     * started plainly with the launch type. In both cases this activity finishes, so back does not
     * return here.
     */
    private void navigateToVerify() {
        if (requestCodeValue == 10) {
            RegisterVerifyFragment.launchForResult(getActivity(), requestCodeValue, verifyType, username, mCountryCode);
            getActivity().finish();
        } else {
            RegisterVerifyFragment.start(getContext(), username, type, mCountryCode);
            getActivity().finish();
        }
    }

    /**
     * mCountryCode is read at call time, so a country picked after typing the number is the one
     * sent.
     */
    public rx.Observable<ApiResponse<String>> createVerifyCodeRequest(String username, String type) {
        return accountApi.getValiCode(username, mCountryCode, type);
    }

    public void stopLoading() {
        dismissLoading();
    }
}
