/*
 * Lets the user pick a recipient phone number and country code for sharing a key, then posts the
 * entered details as a PhoneInfo on the event bus. onViewCreated reads the fragment arguments,
 * connects the country-code label, contacts button and share button to onClick, and subscribes to
 * family-list events so the family members area is redrawn. onClick opens the country-code and
 * phone-book pickers with request codes 2 and 1, and onActivityResult writes their results into
 * mCountryCode and the two edit fields. startShare reads those fields, shortens the phone to its
 * last 11 characters and posts them.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.views.ClearableEditText;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.community.visitor.CountryCodeFragment;
import com.dorsario.lock.community.visitor.bean.CountryCodeBean;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.key.results.PhoneInfo;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.message.bean.ContactBean;
import com.dorsario.lock.message.fragments.PhoneBookFragment;
import com.dorsario.lock.utils.PhoneNumberUtils;

public class KeyShareToFamilyQuickFragment extends KeyShareToFamilyBaseFragment implements View.OnClickListener {

    private ContactBean selectedContact;
    private boolean isContactPicked = false;
    private boolean canShowCountry = true;
    /**
     * After onViewCreated this holds the code with a leading "+", such as "+86", and startShare
     * removes the "+" before posting.
     */
    private String mCountryCode = "86";//默认中国用户
    private LayoutInflater mInflater;
    private ViewGroup familyMembersLayout;
    private int keyType;
    private VillageBean villageBean;
    private HouseBean houseBean;
    private KeyBean keyBean;
    private ClearableEditText contactPhoneEdit;
    private ImageView addContactButton;
    private TextView countryCodeView;
    private ClearableEditText contactNameEdit;
    /**
     * Stays empty unless loadUserNickname finds a current user, and an empty nickname is replaced
     * by the init_name string.
     */
    private String userName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_share_to_family_quick, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mInflater = LayoutInflater.from(getActivity());
        // Replaces the field's initial value with the saved country, so the label set below and
        // the posted code both start from the stored preference.
        mCountryCode = "+" + AppPreferences.getCountry(getContext()).countryCode;

        contactNameEdit = (ClearableEditText) view.findViewById(R.id.share_et_contact_name);
        countryCodeView = (TextView) view.findViewById(R.id.tv_country_code);
        contactPhoneEdit = (ClearableEditText) view.findViewById(R.id.share_et_contact);
        addContactButton = (ImageView) view.findViewById(R.id.share_iv_add_contact);

        countryCodeView.setOnClickListener(this);
        addContactButton.setOnClickListener(this);
        familyMembersLayout = (ViewGroup) view.findViewById(R.id.ll_family_member);
        view.findViewById(R.id.btn_share_now).setOnClickListener(this);

        countryCodeView.setText(mCountryCode);
        // Reads the key type and the key, house and village beans that were passed in the fragment
        // arguments under these keys.
        keyType = getArguments().getInt("extra.key.type");
        keyBean = getArguments().getParcelable("extra.keys");
        houseBean = getArguments().getParcelable("extra.houses");
        villageBean = getArguments().getParcelable("extra.villages");

        loadUserNickname();

        // Each KeyFamilyListEvent is handled by onFamilyMembersEvent.
        subscribeEvent(KeyShareToFamilyFragment.KeyFamilyListEvent.class, this::onFamilyMembersEvent);
    }

    /**
     * Reloads the nickname before drawing, so showFamilyMembers receives the current user's name
     * and not an earlier one.
     */
    void onFamilyMembersEvent(KeyShareToFamilyFragment.KeyFamilyListEvent event) {
        loadUserNickname();
        showFamilyMembers(familyMembersLayout, event.familyMembers, userName);
    }

    private void loadUserNickname() {
        DBUser dbUser = UserSession.getCurrentUser(getActivity());
        if (null != dbUser) {
            userName = dbUser.getNickName();
            userName = TextUtils.isEmpty(userName) ? getString(R.string.init_name) : userName;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled picker, leaves the fields and the country
        // code unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The request codes 1 and 2 must match the values passed to
                // PhoneBookFragment.start and CountryCodeFragment.startForResult in onClick.
                case 1:
                    selectedContact = data.getParcelableExtra("extra.contact");
                    // The phone is formatted before it is checked. The contact only fills both
                    // fields when extractPhoneNumber returns a non-null value; otherwise the fields are
                    // left as they were and a toast is shown.
                    selectedContact.phone = PhoneNumberUtils.extractPhoneNumber(selectedContact.phone);
                    if (selectedContact.phone != null) {
                        contactNameEdit.setText(selectedContact.name);
                        contactPhoneEdit.setText(selectedContact.phone);
                    } else {
                        ToastUtils.showToast(getString(R.string.login_phone_number_not_right), getContext());
                    }
                    break;
                case 2:
                    // The label and mCountryCode get the same value, so a countryCode of "44"
                    // becomes "+44" in both.
                    CountryCodeBean countryCodeBean = data.getParcelableExtra("country.bean");
                    countryCodeView.setText("+" + countryCodeBean.countryCode);
                    mCountryCode = "+" + countryCodeBean.countryCode;
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_country_code:
                CountryCodeFragment.startForResult(this, 2);
                break;
            case R.id.share_iv_add_contact:
                PhoneBookFragment.start(this, 1);
                break;
            case R.id.btn_share_now:
                startShare();
                break;
        }
    }

    private void startShare() {
        // Empty input shows a toast and returns without posting an event.
        if (TextUtils.isEmpty(contactPhoneEdit.getText().toString())) {
            ToastUtils.showToast("请输入手机号", getActivity());
            return;
        }
        String inPhone = contactPhoneEdit.getText().toString();
        String realPhone = inPhone;

        // For example, "+8613812345678" has 14 characters, so substring(3, 14) gives
        // "13812345678". Input of 11 characters or fewer is passed through unchanged.
        if (inPhone.length() > 11) {
            //超过11位，只取最后11位号码
            realPhone = inPhone.substring(inPhone.length() - 11, inPhone.length());
        }
        PhoneInfo phoneInfo = new PhoneInfo();
        phoneInfo.setPhoneNumber(contactNameEdit.getText().toString());
        phoneInfo.setContactNumber(realPhone);
        // With mCountryCode "+86" this sends "86", and replace removes every "+" in the string.
        phoneInfo.setCountryCode(mCountryCode.replace("+", ""));

        // This fragment makes no share request of its own; it only posts the PhoneInfo, so what
        // happens next depends on the subscribers for this type.
        EventBusHelper.getInstance().post(phoneInfo);
    }
}
