/*
 * Collects a six-character password and an admin flag for a new lock user and sends them to
 * LockManager.addUser for the lock held in the static pendingKey. On success the fragment sets
 * RESULT_OK and closes its hosting activity. launch must run first, because it stores the lock
 * that submit later reads. The country-code and phone-book pickers are started from onClick, and
 * their results come back through onActivityResult under request codes 2 and 1, filling the
 * country-code label and the phone field.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.views.SwitchButton;
import com.dorsario.lock.community.visitor.CountryCodeFragment;
import com.dorsario.lock.community.visitor.bean.CountryCodeBean;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.message.bean.ContactBean;
import com.dorsario.lock.message.fragments.PhoneBookFragment;
import com.dorsario.lock.utils.PhoneNumberUtils;

public class KeyAddUserFragment extends BaseFragment implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText nameEdit;
    private EditText pwdEdit;
    private TextView countryCodeView;
    private SwitchButton adminSwitch;
    /**
     * Starts as "86" with no plus sign; after a country is picked it holds "+" followed by the
     * code, the same text shown in countryCodeView.
     */
    private String mCountryCode = "86";
    /**
     * Last contact returned by the phone book, with its phone replaced by the extracted number,
     * which can be null.
     */
    private ContactBean contact;

    /**
     * Static, so it is shared by every instance and outlives any single screen. launch sets it
     * before the activity starts, and submit dereferences it without a null check, so this
     * fragment has to be opened through launch.
     */
    private static PairLockResponse pendingKey = null;

    /**
     * Request code 201 is what the calling fragment receives in its onActivityResult; RESULT_OK is
     * set only after addUser reports success.
     */
    public static void launch(BaseFragment fragment, PairLockResponse lock) {
        KeyAddUserFragment.pendingKey = lock;
        Intent intent =
                TitleBarFragmentActivity.createIntent(fragment.getContext(), "添加密码用户", null, KeyAddUserFragment.class);
        fragment.startActivityForResult(intent, 201);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing a null parent means the root's layout_ attributes from the XML are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_key_add_user, null);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        phoneEdit = (EditText) root.findViewById(R.id.et_phone_number);
        nameEdit = (EditText) root.findViewById(R.id.et_name);
        pwdEdit = (EditText) root.findViewById(R.id.et_pwd);

        countryCodeView = (TextView) root.findViewById(R.id.tv_country_code);
        countryCodeView.setOnClickListener(this);

        root.findViewById(R.id.iv_contact).setOnClickListener(this);

        adminSwitch = (SwitchButton) root.findViewById(R.id.view_is_admin);
        // Every new user starts as a non-admin. The switch state is passed to addUser as the
        // admin flag.
        adminSwitch.setChecked(false);

        root.findViewById(R.id.btn_add_user).setOnClickListener(this);
    }

    /**
     * Only the length is checked, so any six characters pass: "12a4b6" is sent, while "12345"
     * shows a snackbar on the password field and sends nothing. Loading is shown before the call
     * and hidden in every callback branch, provided the fragment is still attached.
     */
    private void submit() {
        String pwd = pwdEdit.getText().toString();

        if (pwd.length() != 6) {
            showSnackbar(pwdEdit, R.string.key_update_open_pwd_hint_new);
        } else {
            showLoading(getString(R.string.waiting));
            LockManager.getInstance(getContext()).addUser(pendingKey.getLockId(), pwd, adminSwitch.isChecked(), new LockCallback() {
                @Override
                public void onResponse(LockResult l) {
                    // If the fragment is detached by the time the callback arrives, getActivity is
                    // null, so the result is dropped and the loading state is never cleared.
                    // Otherwise the UI work is posted with runOnUiThread.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                getActivity().setResult(Activity.RESULT_OK);
                                // onBackPressed runs after setResult, so the activity that called
                                // launch receives request 201 with RESULT_OK.
                                getActivity().onBackPressed();
                            }
                        });
                    }
                }

                @Override
                public void onError(int i) {
                    if (getActivity() != null) {

                        //达到上限
                        if (i == 4005) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    ToastUtils.showToast(getString(R.string.admin_full), getActivity());
                                }
                            });
                        } else {
                            // Every code other than 4005 is turned into text by
                            // LockResult.getErrorMessage and shown in an alert rather than a
                            // toast.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    showAlert(LockResult.getErrorMessage(getActivity(), i));

                                }
                            });
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_country_code:
                CountryCodeFragment.startForResult(this, 2);
                break;
            case R.id.iv_contact:
                PhoneBookFragment.start(this, 1);
                break;
            case R.id.btn_add_user:
                submit();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored; only RESULT_OK results are read.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    contact = data.getParcelableExtra("extra.contact");

                    // The extracted value overwrites contact.phone even when it is null. A null
                    // leaves the phone field unchanged and shows the wrong-number toast.
                    String phoneNumber = PhoneNumberUtils.extractPhoneNumber(contact.phone);
                    contact.phone = phoneNumber;
                    if (phoneNumber != null) {
                        phoneEdit.setText(contact.phone);
                    } else {
                        ToastUtils.showToast(getString(R.string.login_phone_number_not_right), getContext());
                    }
                    break;
                }
                case 2: {
                    CountryCodeBean country = data.getParcelableExtra("country.bean");
                    // For example, countryCode "852" shows "+852" and also stores "+852" in
                    // mCountryCode.
                    countryCodeView.setText("+" + country.countryCode);
                    mCountryCode = "+" + country.countryCode;
                    break;
                }
            }
        }
    }
}
