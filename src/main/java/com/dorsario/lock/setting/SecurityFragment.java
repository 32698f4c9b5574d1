/*
 * Account security menu with five list items, each opening its own screen through that screen's
 * static `launch`. The phone-number row shows the current user's number. It is filled by a task
 * that pairs `UserLoader`, which reads the user from the local database through `loadUser`, with
 * `UserPhoneBinder`, which passes the result to `bindPhoneNumber`. `launch` opens this menu inside
 * a title-bar host activity.
 */
package com.dorsario.lock.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.db.DaoManager;
import com.dorsario.lock.db.MessageDbHelper;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.setting.securitysetting.BindingFragment;
import com.dorsario.lock.setting.securitysetting.PrivacyFragment;
import com.dorsario.lock.setting.securitysetting.SecuritySetFragment;
import com.dorsario.lock.setting.securitysetting.passwordreset.PasswordResetFragment;
import com.dorsario.lock.setting.securitysetting.phonenumberchange.PhoneNumberFragment;

public class SecurityFragment extends BaseFragment implements View.OnClickListener {

    private CommonListItemView securitySettingItem;
    private CommonListItemView accountBindingItem;
    private CommonListItemView phoneNumberItem;
    private CommonListItemView passwordResetItem;
    private CommonListItemView privacyItem;

    /**
     * Builds the host-activity intent titled with the security string, passing null as the third
     * argument, and starts it from the given context.
     */
    public static void launch(Context context) {
        Intent intent = TitleBarFragmentActivity.createIntent(
                context,
                context.getString(R.string.my_setting_security),
                null,
                SecurityFragment.class
        );
        context.startActivity(intent);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_security, container, false);
        return contentView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void initViews(View view) {
        accountBindingItem = (CommonListItemView) view.findViewById(R.id.ll_account_binding);
        phoneNumberItem = (CommonListItemView) view.findViewById(R.id.rl_phone_number);
        passwordResetItem = (CommonListItemView) view.findViewById(R.id.ll_password_reset);
        securitySettingItem = (CommonListItemView) view.findViewById(R.id.ll_security_setting);
        privacyItem = (CommonListItemView) view.findViewById(R.id.ll_privacy);

        // load the current user in the background, then show the phone number
        subscribeTask(UserLoader.create(this, UserSession.getAccountId(getContext())),
            UserPhoneBinder.create(this), null);

        // Click listeners do not depend on the loaded user, so the rows are usable before the
        // phone number arrives.
        accountBindingItem.setOnClickListener(this);
        phoneNumberItem.setOnClickListener(this);
        passwordResetItem.setOnClickListener(this);
        securitySettingItem.setOnClickListener(this);
        privacyItem.setOnClickListener(this);
    }

    /**
     * Package-private so `UserLoader` can call it from the task; looks the user up by id through
     * the DAO and returns the result as is.
     */
    DBUser loadUser(String userId) {
        return DaoManager.getInstance(getContext())
                .getUserDao()
                .load(userId);
    }

    /**
     * Called by `UserPhoneBinder` with the loader's result. It sets text on a view, so it must run
     * on the main thread, and `phoneNumberItem` must already be set by `initViews`.
     */
    void bindPhoneNumber(DBUser u) {
        phoneNumberItem.setRightText(MessageDbHelper.getPhoneNumber(u));
    }

    /**
     * Each row id maps to one target screen, which is opened with this fragment's context; unknown
     * ids do nothing.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_account_binding:
                BindingFragment.launch(getContext());
                break;
            case R.id.rl_phone_number:
                PhoneNumberFragment.launch(getContext());
                break;
            case R.id.ll_password_reset:
                PasswordResetFragment.launch(getContext());
                break;
            case R.id.ll_security_setting:
                SecuritySetFragment.launch(getContext());
                break;
            case R.id.ll_privacy:
                PrivacyFragment.launch(getContext());
                break;
            default:
                break;
        }
    }
}
