/*
 * First step of the phone change flow: it collects a new phone number and the current password,
 * lets the user pick a country, checks the password with the server and, on success, passes phone,
 * password and country code to PhoneNumberCodeFragment before finishing its own activity. The
 * country code starts from the saved country preference and is replaced when the country picker
 * returns a result in onActivityResult. The shared text watcher keeps the next button enabled only
 * while the phone field has text.
 */
package com.dorsario.lock.setting.securitysetting.phonenumberchange;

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

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.views.ClearableEditText;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.community.visitor.CountryCodeFragment;
import com.dorsario.lock.community.visitor.bean.CountryCodeBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.LockApiService;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.utils.Md5Utils;

import rx.Observable;
import rx.functions.Action1;

import java.util.regex.Pattern;

public class PhoneNumberChangeFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    private static final String TAG = "PhoneNumberChangeFragment";
    /**
     * Default value that onViewCreated always overwrites from the saved country before any view
     * reads it.
     */
    private String mCountryCode = "86";

    private ClearableEditText phoneInput;
    private EditText passwordInput;
    private Pattern phonePattern = Pattern.compile("^[1][3578][0-9]{9}$");
    private LockApiService apiService;
    private HaloButton nextButton;
    private CommonListItemView countryRow;
    /**
     * Set only in onActivityResult from the picker result; openCodeScreen saves whatever it holds
     * as the country preference.
     */
    private CountryCodeBean country;
    private String phone;
    private String password;

    /**
     * Opens this fragment in a title-bar host activity, tagged with TAG and given no arguments.
     */
    public static void launch(Context context) {
        context.startActivity(TitleBarFragmentActivity.createIntentWithTag(context,context.getString(R.string.security_phone_change), TAG, null,PhoneNumberChangeFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_change, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        apiService = ServiceManager.getInstance().getApiService();
        // Must run before initViews, because the phone hint built there includes this code.
        mCountryCode = AppPreferences.getCountry(getContext()).countryCode;
        initViews(view);

    }

    public void initViews(View view) {
        countryRow = (CommonListItemView) view.findViewById(R.id.rl_security_phone_change_countries);

        nextButton = (HaloButton) view.findViewById(R.id.btn_security_phone_change_next);
        nextButton.setEnabled(true);
        nextButton.setStatus(0);
        phoneInput = (ClearableEditText) view.findViewById(R.id.et_phone_number);
        passwordInput = (EditText) view.findViewById(R.id.update_phone_edt_pwd);

        // For example, code "1" gives a hint of "+1 " followed by the prompt string.
        phoneInput.setHint("+" + mCountryCode + " " + getString(R.string.security_phone_please));
        countryRow.setRightText(AppPreferences.getCountry(getContext()).name);
        // Starts disabled; afterTextChanged enables it once the phone field holds any text.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        countryRow.setOnClickListener(this);
        phoneInput.addTextChangedListener(this);
        // Both fields share one watcher, but afterTextChanged reads only the phone field, so
        // password edits just re-run the same check.
        passwordInput.addTextChangedListener(this);
    }


    @Override
    public void onClick(View v) {
        // Both fields are read on every click before the switch; only the password is used here,
        // passed on to verifyPassword.
        phone = phoneInput.getEditableText().toString();
        password = passwordInput.getEditableText().toString();
        switch (v.getId()){
            case R.id.rl_security_phone_change_countries:
                // 901 is the request code that onActivityResult matches to read the picked
                // country.
                CountryCodeFragment.startForResult(this, 901);
                break;
            case R.id.btn_security_phone_change_next:
                verifyPassword(password);
                break;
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
        String phoneNumber = phoneInput.getEditableText().toString();
        nextButton.setEnabled(!TextUtils.isEmpty(phoneNumber));
    }

    private void verifyPassword(String password) {
        // Only the MD5 hex digest of the password is sent; the success value is cast to String in
        // the callback below.
        Observable verifyObb = apiService.verifyPassword(Md5Utils.md5Hex(password));

        showWaiting();

        sendRequest(verifyObb, new Action1() {
            @Override
            public void call(Object o) {
                onPasswordVerified((String) o);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onVerifyError((Throwable) o);
            }
        });
    }

    /**
     * The result value is not used; reaching this method means the server accepted the password.
     */
    final void onPasswordVerified(String aBoolean) {
        openCodeScreen(aBoolean);

    }

    private void openCodeScreen(String aBoolean) {
        hideLoading();
        // Re-reads both fields and forwards them with the current country code; the code screen
        // later sends this password again as the old password when switching numbers.
        phone = phoneInput.getEditableText().toString();
        password = passwordInput.getEditableText().toString();
        PhoneNumberCodeFragment.launch(getContext(), phone, password, mCountryCode);
        AppPreferences.setCountry(getContext(),country);
        // The code screen runs in its own activity, so finishing here means going back from it
        // does not return to this step.
        getActivity().finish();
    }

    final void onVerifyError(Throwable throwable) {
        // Dismisses the waiting dialog before the base class handles the error.
        hideLoading();
        super.handleError(throwable);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the country, code, hint and row label unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 901:
                    // Reads the picked country from the "country.bean" extra, then updates the
                    // hint, the code sent to the next step and the row label.
                    country = (CountryCodeBean) data.getParcelableExtra("country.bean");
                    phoneInput.setHint("+" + country.countryCode + " " + getString(R.string.security_phone_please));
                    mCountryCode = country.countryCode;
                    countryRow.setRightText(country.name);
                    break;
            }
        }
    }
}
