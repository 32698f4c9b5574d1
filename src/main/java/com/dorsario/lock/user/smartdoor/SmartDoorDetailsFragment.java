/*
 * Shows one door identified by the MAC of the SmartDeviceBean passed to start, and sends every
 * change to the server under that MAC. onViewCreated starts two loads at once: the details, shown
 * through mapDetailsResponse and showInfo, and the switch settings, shown by showMap. Toggles,
 * rename, open, upgrade and delete each send one request whose result comes back to a handle or
 * show method. Rename and delete post ErrorHolder on the event bus.
 */
package com.dorsario.lock.user.smartdoor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.bean.TaskException;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.lock.fragments.SingleEditorFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.LockApiService;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.smartdoor.bean.DeviceDetailBean;
import com.dorsario.lock.user.smartdoor.bean.SmartDeviceBean;
import com.dorsario.lock.user.smartdoor.event.ErrorHolder;

import java.util.Map;

/**
 * Detail screen of a smart door under a gateway: its name, model and versions, three
 * notification switches, its users and logs, remote opening, firmware upgrade and unbinding.
 */
public class SmartDoorDetailsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for SingleEditorFragment; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_RENAME = 1;
    /** Server keys of the three switches, in the order of the toggle handlers. */
    private static final String[] SETTING_KEYS = {"OpenNotify", "AlarmNotify", "DoorbellNotify"};

    private SmartDeviceBean device;
    private String mac;
    private LockApiService api;

    private TextView nameView;
    private TextView macView;
    private TextView modelView;
    private TextView hardwareView;
    private TextView firmwareView;
    /**
     * Indexed like SETTING_KEYS: 0 open, 1 alarm, 2 doorbell, as wired in onViewCreated.
     */
    private final CompoundButton[] switches = new CompoundButton[3];
    /** Set while a switch is put back, so that restoring it sends no request. */
    private boolean restoring;

    public static void start(Context context, SmartDeviceBean bean) {
        Bundle args = new Bundle();
        args.putParcelable("extra_data", bean);
        context.startActivity(TitleBarFragmentActivity.createIntent(context, bean.getName(), args, SmartDoorDetailsFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_smart_door_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bean must be present, as start always puts it; the mac read from it keys every
        // request below.
        device = getArguments().getParcelable("extra_data");
        mac = device.getMac();
        api = ServiceManager.getInstance().getApiService();
        getTitleBar().setRightImageButton(R.drawable.smart_device_delete, SmartDoorDetailsClickListener.create(this));

        nameView = (TextView) view.findViewById(R.id.smart_door_name);
        macView = (TextView) view.findViewById(R.id.smart_door_mac);
        modelView = (TextView) view.findViewById(R.id.smart_door_model);
        hardwareView = (TextView) view.findViewById(R.id.smart_door_hardware);
        firmwareView = (TextView) view.findViewById(R.id.smart_door_firmware);
        nameView.setText(device.getName());
        macView.setText(mac);

        View.OnClickListener clickListener = SmartDoorDetailsOnClickListener.create(this);
        view.findViewById(R.id.smart_door_name_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.smart_door_users).setOnClickListener(clickListener);
        view.findViewById(R.id.smart_door_logs).setOnClickListener(clickListener);
        view.findViewById(R.id.smart_door_open).setOnClickListener(clickListener);
        view.findViewById(R.id.smart_door_update).setOnClickListener(clickListener);

        switches[0] = (CompoundButton) view.findViewById(R.id.smart_door_switch_open);
        switches[1] = (CompoundButton) view.findViewById(R.id.smart_door_switch_alarm);
        switches[2] = (CompoundButton) view.findViewById(R.id.smart_door_switch_doorbell);
        // Each handler passes its own fixed index to saveSetting, which is how a change finds its
        // server key.
        switches[0].setOnCheckedChangeListener(DetailsToggleOne.create(this));
        switches[1].setOnCheckedChangeListener(DetailsToggleTwo.create(this));
        switches[2].setOnCheckedChangeListener(DetailsToggleThree.create(this));

        showWaiting();
        // mapDetailsResponse touches no view, so it runs without a thread switch; the settings
        // request is sent alongside it and may finish first.
        subscribeObservable(api.getDeviceInfo(mac).map(SmartDoorDetailsMapFunction.create(this)),
                SmartDoorDetailsResultAction.create(this), SmartDoorDetailsErrorAction.create(this));
        sendRequest(api.getDeviceSettings(mac), DetailsMapAction.create(this), DetailsLoadErrorAction.create(this));
    }

    /**
     * A failed answer becomes an error, so that only the details reach onDetailsResult.
     */
    final Object mapDetailsResponse(ApiResponse response) {
        if (!response.isSuccess()) {
            throw rx.exceptions.Exceptions.propagate(new TaskException(response.errorCode, response.message));
        }
        return response.data;
    }

    final void onDetailsResult(Object result) {
        hideLoading();
        showInfo((DeviceDetailBean) result);
    }

    final void onDetailsError(Throwable throwable) {
        hideLoading();
        handleError(throwable);
    }

    final void showInfo(DeviceDetailBean bean) {
        if (bean == null) {
            return;
        }
        // An empty server name keeps the name from the bean passed to start; model and versions
        // are set even when empty.
        if (!TextUtils.isEmpty(bean.getName())) {
            nameView.setText(bean.getName());
        }
        modelView.setText(bean.getModel());
        hardwareView.setText(bean.getHardwareVersion());
        firmwareView.setText(bean.getFirmwareVersion());
    }

    final void showLoadError(Throwable throwable) {
        ToastUtils.showError(throwable, getContext());
    }

    /**
     * The switch states: "1" is on. A key the server does not send leaves its switch off.
     */
    final void showMap(Map settings) {
        // restoring is raised while the switches are set from code, since setChecked fires the
        // change listener and would otherwise send each loaded value back to the server.
        restoring = true;
        for (int i = 0; i < switches.length; i++) {
            // Example: a map with OpenNotify "1" and AlarmNotify "0" turns on only the first
            // switch; a null map turns all three off.
            switches[i].setChecked("1".equals(settings == null ? null : settings.get(SETTING_KEYS[i])));
        }
        restoring = false;
    }

    final void onToggleOne(CompoundButton button, boolean isChecked) {
        saveSetting(0, button, isChecked);
    }

    final void onToggleTwo(CompoundButton button, boolean isChecked) {
        saveSetting(1, button, isChecked);
    }

    final void onToggleThree(CompoundButton button, boolean isChecked) {
        saveSetting(2, button, isChecked);
    }

    private void saveSetting(int index, CompoundButton button, boolean isChecked) {
        // Changes made by showMap or handleFlagged arrive here too and are dropped.
        if (restoring) {
            return;
        }
        // The failure action is given the switch's current visibility and enabled state, plus the
        // opposite of the new state, so a failed save restores the switch to how it was before the
        // toggle.
        sendRequest(api.setDeviceSetting(mac, SETTING_KEYS[index], isChecked ? "1" : "0"),
                DetailsStatusAction.create(this),
                DetailsFlaggedAction.create(this, index, button.getVisibility() == View.VISIBLE, button.isEnabled(), !isChecked));
    }

    /**
     * The switch at index could not be saved: it is put back as it was, and the error shown.
     */
    final void handleFlagged(int index, boolean visible, boolean enabled, boolean checked, Throwable throwable) {
        // The revert happens with restoring raised, so it sends no new request; the error is shown
        // after the flag is lowered.
        restoring = true;
        switches[index].setVisibility(visible ? View.VISIBLE : View.GONE);
        switches[index].setEnabled(enabled);
        switches[index].setChecked(checked);
        restoring = false;
        handleError(throwable);
    }

    final void showStatus(Object status) {
        // Shared by the open command and the switch saves; switch saves show no waiting view, so
        // for them only the toast is visible.
        hideLoading();
        ToastUtils.show(getString(R.string.operation_success), getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.smart_door_name_layout:
                // The editor starts with the current name; its answer returns in onActivityResult
                // under REQUEST_RENAME.
                SingleEditorFragment.startForResult(getString(R.string.key_menu_name), nameView.getText().toString(), this, REQUEST_RENAME);
                break;
            case R.id.smart_door_users:
                SmartDoorUsersFragment.start(getContext(), mac);
                break;
            case R.id.smart_door_logs:
                SmartDoorLogsFragment.start(getContext(), mac);
                break;
            case R.id.smart_door_open:
                // Open and upgrade show a waiting view that their result or error handler hides.
                showWaiting();
                sendRequest(api.openDevice(mac, "1"), DetailsStatusAction.create(this), DetailsErrorAction.create(this));
                break;
            case R.id.smart_door_update:
                showWaiting();
                sendRequest(api.upgradeDevice(mac), DetailsResultAction.create(this), DetailsErrorAction.create(this));
                break;
        }
    }

    /**
     * The upgrade was accepted: the new versions are loaded again.
     */
    final void handleResult(Object result) {
        hideLoading();
        ToastUtils.show(getString(R.string.smart_door_update_started), getContext());
        // The details are requested again after the toast, with no waiting view.
        sendRequest(api.getDeviceInfo(mac), DetailsInfoAction.create(this), DetailsLoadErrorAction.create(this));
    }

    @Override
    public void handleError(Throwable error) {
        // Loading is hidden first, so every error that ends here clears the waiting view,
        // including the switch reverts from handleFlagged.
        hideLoading();
        super.handleError(error);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_RENAME) {
            // The edited text is read from the "extra.content" extra; an empty name sends nothing
            // and leaves the old one shown.
            String name = data.getStringExtra("extra.content");
            if (!TextUtils.isEmpty(name)) {
                // The new name is handed to the success action, so it is shown only after the
                // server accepts it.
                sendRequest(api.editDeviceName(mac, name), DetailsKeyedAction.create(this, name), DetailsErrorAction.create(this));
            }
        }
    }

    final void handleKeyed(String name, Object result) {
        nameView.setText(name);
        getTitleBar().setTitle(name);
        // The rename is announced as an ErrorHolder, the event type MyGatewayListDeviceEventAction
        // passes to MyGatewayListFragment.onDeviceEvent.
        EventBusHelper.getInstance().post(new ErrorHolder());
    }

    final void onTitleActionClick(View v) {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(getString(R.string.hint));
        dialog.setMessage(getString(R.string.smart_door_delete_confirm));
        // Deletion starts only from the positive button; cancel just closes the dialog.
        dialog.setPositiveButton(R.string.ok, view -> {
            dialog.dismiss();
            showWaiting();
            sendRequest(api.deleteDevice(mac), DetailsObjectAction.create(this), DetailsFailureAction.create(this));
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * The door was unbound: the device list reloads and this screen closes.
     */
    final void handleObject(Object result) {
        hideLoading();
        // Posts the same ErrorHolder as a rename, before the activity finishes.
        EventBusHelper.getInstance().post(new ErrorHolder());
        getActivity().finish();
    }

    final void handleFailure(Throwable throwable) {
        hideLoading();
        // Unlike handleError, a failed delete is only shown as a toast, and the screen stays open.
        ToastUtils.show(throwable, getContext());
    }
}
