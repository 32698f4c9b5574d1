/*
 * Changes a lock user's password through the lock library. launch stores the pairing response in a
 * static field and passes the user id and a saved password as arguments. onViewCreated prefills
 * the old-password field, and submitModify checks the three fields before calling
 * LockManager.modifyUser. The callback moves to the UI thread; success sets RESULT_OK and leaves
 * the screen, and failure shows the library's error message in an alert. If account is still null
 * at submit, the screen just closes.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.lite.R;

public class KeyModifyUserFragment extends BaseFragment implements DialogInterface.OnCancelListener {
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText rePwdEdit;
    private int uid = -1;
    private String savedPasswd;
    /**
     * Static, so it is shared by every instance and holds the value from the last launch call
     * rather than from this screen's arguments.
     */
    private static PairLockResponse account = null;

    //==============================================================================================
    // Activity methods
    //==============================================================================================
    public static void launch(BaseFragment source, PairLockResponse mPairLockResponse, int uid, String mSavedPasswd) {
        KeyModifyUserFragment.account = mPairLockResponse;
        Context context = source.getContext();
        Bundle args = new Bundle();
        args.putInt("extra.uid", uid);
        args.putString("extra.passwd", mSavedPasswd);
        // The result comes back to the caller under request code 101.
        source.startActivityForResult(TitleBarFragmentActivity.createIntent(context, context.getString(R.string.key_update_pwd_title), args, KeyModifyUserFragment.class), 101, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_key_modify_pwd, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        oldPwdEdit = (EditText) view.findViewById(R.id.et_pwd);
        newPwdEdit = (EditText) view.findViewById(R.id.et_new_pwd);
        rePwdEdit = (EditText) view.findViewById(R.id.et_re_pwd);
        view.findViewById(R.id.btn_modify_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitModify();
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            // uid keeps -1 only when there are no arguments.
            uid = bundle.getInt("extra.uid");
            savedPasswd = bundle.getString("extra.passwd");
            // A non-empty saved password fills the old-password field so the user need not type
            // it.
            if (!TextUtils.isEmpty(savedPasswd)) {
                oldPwdEdit.setText(savedPasswd);
            }
        }
    }

    private void submitModify() {
        final String oldPwd = oldPwdEdit.getText().toString();
        final String newPwd = newPwdEdit.getText().toString();
        // Only the re-entry is trimmed; the old and new passwords are used exactly as typed.
        String rePwd = rePwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showSnackbar(oldPwdEdit, R.string.old_pwd_is_null);
            return;
        }
        // The new password must be exactly six characters, so "12345" and "1234567" are both
        // rejected. Every message is anchored to the old-password field.
        if (TextUtils.isEmpty(newPwd) || newPwd.length() != 6) {
            showSnackbar(oldPwdEdit, R.string.new_pwd_length);
            return;
        }
        // Compared with the trimmed re-entry, so a re-entry of "123456 " matches a new password
        // "123456".
        if (!newPwd.equals(rePwd)) {
            showSnackbar(oldPwdEdit, R.string.re_pwd_error);
            return;
        }
        if (account == null) {
            getActivity().finish();
            return;
        }
        // The loading dialog can be cancelled; onCancel then does nothing further.
        showLoadingCancelable(getString(R.string.waiting), this);
        LockManager.getInstance(getContext()).modifyUser(account.getPairKey(),
                uid, oldPwd, newPwd, new LockCallback() {
                    @Override
                    public void onResponse(final LockResult result) {
                        // The callback may arrive after the screen is gone, so each branch first
                        // checks the activity and then posts to the UI thread.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    showSnackbar(oldPwdEdit, R.string.key_control_success);
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().onBackPressed();
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(final int errCode) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    showAlert(LockResult.getErrorMessage(getActivity(), errCode));
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
