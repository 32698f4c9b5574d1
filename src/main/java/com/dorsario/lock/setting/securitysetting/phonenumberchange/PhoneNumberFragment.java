/*
 * Entry screen of the phone change flow: it shows the current account's phone number and offers a
 * button that starts the change. runAsync loads the user record off the main thread using the
 * account id from UserSession, and its result callback writes the number from MessageDbHelper into
 * the phone row. Tapping change opens PhoneNumberChangeFragment and finishes this activity.
 */
package com.dorsario.lock.setting.securitysetting.phonenumberchange;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.baselib.task.TaskCallable;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.db.DaoManager;
import com.dorsario.lock.db.MessageDbHelper;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;

import rx.functions.Action1;

public class PhoneNumberFragment extends BaseFragment implements View.OnClickListener {
    private CommonListItemView phoneRow;
    private HaloButton changeButton;
    public static void launch(Context context) {
        context.startActivity(TitleBarFragmentActivity.createIntent(context,context.getString(R.string.security_phone_change), null, PhoneNumberFragment.class));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phonenumber, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    public void initViews(View view) {
        phoneRow = (CommonListItemView) view.findViewById(R.id.rl_security_phone);
        changeButton = (HaloButton) view.findViewById(R.id.btn_security_phone_change);
        changeButton.setEnabled(true);
        changeButton.setStatus(0);
        // Read on the calling thread and declared final so that the anonymous callable can capture
        // it.
        final String accountId = UserSession.getAccountId(getContext());

        // loadUser runs as the background task and showPhoneNumber receives the loaded DBUser; no
        // error action is passed.
        runAsync(new TaskCallable() {
            @Override
            public Object call() {
                return loadUser(accountId);
            }
        }, new Action1() {
            @Override
            public void call(Object user) {
                showPhoneNumber((DBUser) user);
            }
        }, null);
        changeButton.setOnClickListener(this);
    }


    final DBUser loadUser(String accountId) {
        // Loads the user row keyed by the account id through the shared DaoManager.
        return (DBUser) DaoManager.getInstance(getContext()).getUserDao().load(accountId);
    }

    final void showPhoneNumber(DBUser user) {
        // The row shows whatever MessageDbHelper.getPhone returns for this user.
        phoneRow.setRightText(MessageDbHelper.getPhone(user));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_security_phone_change:
                // Starts the change screen in its own activity.
                PhoneNumberChangeFragment.launch(getActivity());
                // Finishing keeps this screen out of the back stack, so backing out of the change
                // flow does not return here.
                getActivity().finish();
                break;
        }
    }
}
