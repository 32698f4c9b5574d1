/*
 * Shows the details of one house's keys (sender, creation time, authorization type, end time,
 * village), lets the user switch each key's visibility, opens the sharing screens, and deletes the
 * house. launch packs the village and house into the arguments that onViewCreated reads back. Each
 * key switch goes through setKeyVisibility, which calls the device service when a network is
 * available and otherwise flips the switch back. Successful server calls update LockKeyDatabase
 * and post KeyErrorResult on the event bus. Back returns the house, with any changed isShow flags,
 * as a result extra; a completed deletion finishes with RESULT_OK and no data.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.util.NetworkUtils;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.base.BackClickListener;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.key.results.VillageListResult;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class KeyControlHouseFragment extends BaseFragment implements View.OnClickListener,
        BackClickListener {

    private AppTitleBar titleBar;
    private LinearLayout keyListLayout;
    private HouseBean house;
    /**
     * Guard for the offline revert: it is false while a programmatic switch reset is pending, so
     * the listener call that the reset itself triggers is swallowed instead of scheduling another
     * revert.
     */
    private boolean toggleEnabled = true;
    private VillageBean village;

    /**
     * Opens this fragment in a title-bar activity titled with the house name, for a result with
     * request code 11; house must be non-null because its name is read here.
     */
    public static void launch(Fragment from, VillageBean village, HouseBean house) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("village", village);
        arguments.putParcelable("house", house);
        from.startActivityForResult(TitleBarFragmentActivity.createIntent(
                from.getContext(), house.name, arguments, KeyControlHouseFragment.class), 11);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_control_gate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = getTitleBar();
        titleBar.setBackClickListener(this);
        // Titles longer than 12 characters are cut to their first 12 plus "...", so a 15-character
        // house name shows 12 characters and the ellipsis.
        if (titleBar.getTitle().length() > 12) {
            titleBar.setTitle(titleBar.getTitle().subSequence(0, 12) + "...");
        }

        // The delete button is built in code and put in the title bar's right slot; the no_color
        // background leaves only the icon visible.
        ImageButton deleteButton = new ImageButton(getContext());
        deleteButton.setImageResource(R.drawable.ic_key_delete);
        deleteButton.setBackgroundColor(getResources().getColor(R.color.no_color));
        titleBar.setRightView(deleteButton, v -> onDeleteClick(v));

        village = getArguments().getParcelable("village");
        house = getArguments().getParcelable("house");
        // With no keys everything below is skipped, so keyListLayout stays null and the detail
        // rows keep their layout defaults. The first key supplies the sender and creation time
        // shown for the whole house.
        if (house.keyCount > 0) {
            KeyBean key0 = house.keyBeanList.get(0);

            keyListLayout = (LinearLayout) view.findViewById(R.id.house_control_ll_keys);
            CommonListItemView from = (CommonListItemView) view.findViewById(R.id.house_control_rl_from);
            // The raw userFrom is shown unless it is empty while userFromName is not; only then is
            // the display name used.
            if (TextUtils.isEmpty(key0.userFromName)) {
                from.setRightText(key0.userFrom);
            } else if (TextUtils.isEmpty(key0.userFrom)) {
                from.setRightText(key0.userFromName);
            } else {
                from.setRightText(key0.userFrom);
            }

            CommonListItemView time = (CommonListItemView) view.findViewById(R.id.house_control_rl_time);
            // createTime is in seconds; multiplying by 1000L converts it to milliseconds in long
            // arithmetic, so large values cannot overflow int.
            time.setRightText(TimeUtils.formatDate(key0.createTime * 1000L));

            CommonListItemView authType = (CommonListItemView) view.findViewById(R.id.house_control_rl_auth_type);
            CommonListItemView endTime = (CommonListItemView) view.findViewById(R.id.house_control_rl_end_time);
            // The string "0" selects the permanent labels; any other value, null included, takes
            // the temporary branch, whose end time comes from CheckOutTime in seconds with "截止"
            // appended.
            if ("0".equals(house.HouseAuthType)) {
                authType.setRightText(getString(R.string.key_share_value_cate_forever));
                endTime.setRightText(getString(R.string.share_record_tab_forever));
            } else {
                authType.setRightText(getString(R.string.key_share_value_cate_temp));
                endTime.setRightText(TimeUtils.formatDate(house.CheckOutTime * 1000L) + "截止");
            }

            // This local shadows the village field, which is why the name is read through
            // this.village.
            CommonListItemView village = (CommonListItemView) view.findViewById(R.id.house_control_rl_village);
            village.setRightText(this.village.name);

            view.findViewById(R.id.house_control_btn_share).setOnClickListener(this);
            view.findViewById(R.id.house_control_rl_share_record).setOnClickListener(this);

            if (house.keyCount > 0) {
                addKeyViews();
            }

            // The share-record section is hidden only when no key is shareable and the user is not
            // admin; in every other case the share button is made visible.
            if (!hasShareableKey() && !house.isAdmin) {
                view.findViewById(R.id.house_control_ll_share_records).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.house_control_btn_share).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true at the first key with isShareable set; a null house, or a null or empty key
     * list, gives false.
     */
    private boolean hasShareableKey() {
        if (house != null) {
            ArrayList<KeyBean> keyBeans = house.keyBeanList;
            if (keyBeans != null && !keyBeans.isEmpty()) {
                for (KeyBean keyBean : keyBeans) {
                    if (keyBean.isShareable) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    final void onDeleteClick(View view) {
        showDeleteConfirm();
    }

    /**
     * Adds one row per key, each followed by a 1-pixel divider, into keyListLayout; all rows share
     * one LayoutParams using the item_list_row_height dimension. keyListLayout must already have
     * been looked up, which onViewCreated does before calling this.
     */
    private void addKeyViews() {
        List<KeyBean> keyBeanList = house.keyBeanList;

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams (
                ViewGroup.LayoutParams.MATCH_PARENT,
                getContext().getResources().getDimensionPixelSize(R.dimen.item_list_row_height));

        for (int i = 0; i < keyBeanList.size(); i++) {
            KeyBean key = keyBeanList.get(i);

            CommonListItemView listItemView = new CommonListItemView(getContext());
            listItemView.setLayoutParams(layoutParams);
            listItemView.setText(key.name);
            // The initial state comes from key.isShow and is set before the listener is attached,
            // so it does not trigger setKeyVisibility.
            listItemView.getSwitch().setCheckedImmediately(key.isShow);
            listItemView.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> onKeyCheckChanged(listItemView, key, buttonView, isChecked));

            keyListLayout.addView(listItemView);

            View dividerView = LayoutInflater.from(getContext()).inflate(R.layout.common_divider_horizontal, null);
            dividerView.setBackgroundResource(R.color.common_divider_color);
            keyListLayout.addView(dividerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1
            ));
        }
    }

    final void onKeyCheckChanged(CommonListItemView listItemView, KeyBean key, CompoundButton buttonView, boolean isChecked) {
        setKeyVisibility(listItemView, key, isChecked);
    }

    /**
     * Online, turning a switch on calls addKey and turning it off calls removeKey, with the
     * waiting indicator shown until a callback hides it. Offline, the first call clears
     * toggleEnabled and schedules revertSwitch 100 ms later; revertSwitch's flip calls this method
     * again, which finds toggleEnabled false, sets it back to true and returns. Example: the user
     * turns a key on while offline, the switch is set back off, and that second callback makes no
     * request.
     */
    private void setKeyVisibility(CommonListItemView listItemView, KeyBean key, boolean isAdd) {
        if (NetworkUtils.isNetworkAvailable(getActivity().getApplication())) {
            showWaiting();
            if (isAdd) {
                toggleEnabled = true;
                subscribeWithError(ServiceManager.getInstance().getDeviceService().addKey(key.id),
                        data -> onKeyShown(key, isAdd, data),
                        tr -> onRequestError(tr));
            } else {
                subscribeWithError(ServiceManager.getInstance().getDeviceService().removeKey(key.id),
                        data -> onKeyHidden(key, isAdd, data),
                        tr -> onHideFailed(tr));
            }
        } else {
            // 无网络时把开关恢复原状，恢复时再次触发的回调直接忽略
            if (!toggleEnabled) {
                toggleEnabled = true;
                return;
            }

            toggleEnabled = false;
            listItemView.postDelayed(() -> revertSwitch(listItemView, isAdd), 100);
        }
    }

    /**
     * On success the in-memory key mirrors the switch, the local database marks the key visible,
     * and a KeyErrorResult is posted for event-bus subscribers.
     */
    void onKeyShown(KeyBean key, boolean isAdd, Object data) {
        hideLoading();
        key.isShow = isAdd;
        LockKeyDatabase.getInstance().setKeyVisible(key.id, true);
        EventBusHelper.getDefault().post(new KeyErrorResult());
    }

    final void onRequestError(Throwable tr) {
        hideLoading();
        ToastUtils.showError(tr, getActivity());
    }

    /**
     * Counterpart of onKeyShown for removal: the key is marked hidden locally before the same
     * event is posted.
     */
    void onKeyHidden(KeyBean key, boolean isAdd, Object data) {
        hideLoading();
        key.isShow = isAdd;
        LockKeyDatabase.getInstance().setKeyVisible(key.id, false);
        EventBusHelper.getDefault().post(new KeyErrorResult());
    }

    final void onHideFailed(Throwable tr) {
        hideLoading();
        ToastUtils.showError(tr, getActivity());
    }

    /**
     * Shows the offline toast and sets the switch opposite to the requested state, which re-enters
     * setKeyVisibility through the row's listener.
     */
    void revertSwitch(CommonListItemView listItemView, boolean isAdd) {
        ToastUtils.showToast(getString(R.string.network_is_not_available_please_try_again_later), getActivity());
        listItemView.getSwitch().setChecked(!isAdd);
    }

    /**
     * Shared by the screen's buttons and the delete dialog's positive button, handled as btn_ok.
     * For share records, village type 2 opens them with mode 1, while type 0 and every other type
     * use mode 2; users who are not logged in are sent to login instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                requestDeleteHouse();
                break;
            case R.id.key_manage_ppw_tv_share:
            case R.id.house_control_btn_share:
                KeyShareHouseFragment.start(getContext(), village, house);
                break;
            case R.id.house_control_rl_share_record:
                if (UserSession.isLoggedIn(getContext())) {
                    if (village.type == 0) {
                        KeyShareRecordFragment.start(getContext(), house.id, 2);
                    } else if (village.type == 2) {
                        KeyShareRecordFragment.start(getContext(), house.id, 1);
                    } else {
                        KeyShareRecordFragment.start(getContext(), house.id, 2);
                    }
                } else {
                    LoginFragment.startLogin(getContext());
                }
                break;
            case R.id.key_manage_ppw_tv_delete:
                showDeleteConfirm();
                break;
        }
    }

    /**
     * The house name is formatted into the house_hint_delete prompt; the positive click goes
     * through onClick, whose btn_ok case starts the deletion, and the negative button has no
     * listener.
     */
    private void showDeleteConfirm() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(String.format(getString(R.string.house_hint_delete), house.name));
        dialog.setPositiveButton(0, this::onClick);
        dialog.setNegativeButton(0, null);
        dialog.show();
    }

    /**
     * Checks the network and then the login, toasting and stopping on either failure, before
     * calling deleteHouse; only the success path is handled here, through onHouseDeleted.
     */
    private void requestDeleteHouse() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getString(R.string.network_error), getActivity());
            return;
        }
        if (!UserSession.isLoggedIn(getContext())) {
            ToastUtils.showToast(getString(R.string.error_no_login), getActivity());
            return;
        }
        showWaiting();
        subscribe(ServiceManager.getInstance().getDeviceService().deleteHouse(
                house.id), response -> onHouseDeleted(response)
        );
    }

    /**
     * Removes the house from its village in the local database, posts both KeyErrorResult and
     * VillageListResult, then finishes with RESULT_OK.
     */
    final void onHouseDeleted(String response) {
        hideLoading();
        LockKeyDatabase.getInstance().deleteVillage(village, house.id);
        EventBusHelper.getDefault().post(new KeyErrorResult());
        EventBusHelper.getDefault().post(new VillageListResult());
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Returning true marks the back press as handled; the caller receives the house under the
     * "house" extra.
     */
    @Override
    public boolean onBackClick() {
        Intent data = new Intent();
        data.putExtra("house", house);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
        return true;
    }
}
