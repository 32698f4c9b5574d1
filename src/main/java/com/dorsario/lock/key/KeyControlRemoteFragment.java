/*
 * Shows a single remote key's details (name, sender and validity period) and offers shortcut
 * creation, a QR code screen, renaming and deletion. launch passes the key under "extra_key", and
 * onViewCreated reads it and fills the rows. Renaming goes through SingleEditorFragment and comes
 * back in onActivityResult; deletion goes through a confirm dialog to deleteKey. A rename and a
 * completed delete both set activity result 12 and post KeyErrorResult.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.fragments.SingleEditorFragment;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;

/**
 * <p>远程钥匙管理</p>
 */
public class KeyControlRemoteFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code handed to SingleEditorFragment when the name row is clicked.
     */
    private final int editRequestCode = 101;

    private KeyBean key;

    private AppTitleBar titleBar;
    private CommonListItemView nameItem;

    public static void launch(Activity activity, KeyBean key) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("extra_key", key);
        activity.startActivityForResult(TitleBarFragmentActivity.createIntent(
                activity, key.name, arguments, KeyControlRemoteFragment.class), 11);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root params are not resolved against a
        // container.
        return inflater.inflate(R.layout.fragment_key_control_remote, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar = getTitleBar();

        key = getArguments().getParcelable("extra_key");

        titleBar.setRightImageButton(R.drawable.ic_key_delete, v -> onDeleteClick(v));

        nameItem = (CommonListItemView) view.findViewById(R.id.key_control_rl_name);
        CommonListItemView fromItem = (CommonListItemView) view.findViewById(R.id.key_control_rl_from);
        CommonListItemView timeItem = (CommonListItemView) view.findViewById(R.id.key_control_rl_time);

        view.findViewById(R.id.key_control_rl_create_launcher).setOnClickListener(this);
        view.findViewById(R.id.key_control_rl_qrcode).setOnClickListener(this);
        nameItem.setOnClickListener(this);

        // The display name is used when present; otherwise the text is built from userFrom twice,
        // so "abc" gives "(abc)abc".
        String descriptionMsg = !TextUtils.isEmpty(key.userFromName) ?
                key.userFromName : "(" + key.userFrom + ")" + key.userFrom;
        fromItem.setRightText(descriptionMsg);
        nameItem.setRightText(key.name);
        // authType 3 shows the forever label; any other type shows the start and end times, stored
        // in seconds and converted to milliseconds, joined by a dash.
        if (key.authType == 3) {
            timeItem.setRightText(getString(R.string.share_record_tab_forever));
        } else {
            timeItem.setRightText(TimeUtils.formatDate(key.startTime * 1000L) + "—"
                    + TimeUtils.formatDate(key.endTime * 1000L));
        }
    }

    final void onDeleteClick(View view) {
        showDeleteConfirm();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.key_control_rl_create_launcher:
                KeyShortcutHelper.createKeyShortcut(getContext(), key);
                break;
            case R.id.key_control_rl_qrcode:
                KeyQrcodeFragment.launch(getActivity(), key);
                break;
            case R.id.key_control_rl_name:
                SingleEditorFragment.startForResult(getString(R.string.key_menu_name), key.name,
                        this, editRequestCode);
                break;
            case R.id.btn_ok:
                deleteKey();
                break;
            case R.id.key_manage_ppw_tv_delete:
                showDeleteConfirm();
                break;
        }
    }

    /**
     * Any OK result with a non-empty "extra.content" is taken as the new name, without checking
     * requestCode. isTerminusKey keys are also renamed in KeyDatabase by MAC, and every key is
     * renamed in LockKeyDatabase by id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String name = data.getStringExtra("extra.content");
            if (!TextUtils.isEmpty(name)) {
                nameItem.setRightText(name);
                if (key.isTerminusKey) {
                    KeyDatabase.getInstance(getContext()).updateKeyName(key.mac, name);
                }
                LockKeyDatabase.getInstance().renameKey(key.id, name);
                EventBusHelper.getDefault().post(new KeyErrorResult());
                getActivity().setResult(12);
            }
        }
    }

    private void showDeleteConfirm() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(R.string.key_hint_delete);
        dialog.setPositiveButton(0, this::onClick);
        dialog.setNegativeButton(0, null);
        dialog.show();
    }

    private void deleteKey() {
        // When the user is logged out, or for authType 3, the key is removed only locally and the
        // screen is left through onBackPressed, with no server call.
        if (!UserSession.isLoggedIn(getContext()) || key.authType == 3) {
            LockKeyDatabase.getInstance().deleteKeyById(key.id);
            EventBusHelper.getDefault().post(new KeyErrorResult());
            getActivity().onBackPressed();
            return;
        }
        showWaiting();
        // Types above 95 go through removeKey; all others go through deleteKey with the account
        // id. The local record is deleted only after server success, in onKeyDeleted.
        if (key.type > 95) {
            subscribe(ServiceManager.getInstance().getDeviceService().removeKey(key.id),
                    response -> onKeyDeleted(response));
        } else {
            subscribe(ServiceManager.getInstance().getDeviceService().deleteKey(key.id,
                    UserSession.getAccountId(getContext())),
                    response -> onKeyDeleted(response));
        }
    }

    /**
     * Deletes the key locally, sets result 12 for the launching activity, posts KeyErrorResult and
     * closes the screen.
     */
    final void onKeyDeleted(Object response) {
        hideLoading();
        LockKeyDatabase.getInstance().deleteKeyById(key.id);

        getActivity().setResult(12);
        EventBusHelper.getDefault().post(new KeyErrorResult());
        getActivity().finish();
    }
}
