/*
 * Lets the user enter a name, phone and usage count, pick a period and submit it as a door
 * authorization. onViewCreated reads doorId and mode from the arguments set by start, sets default
 * times and loads the door's name. The two Calendar fields are shared by the pickers, showPeriod
 * and the request. Submitting runs confirm, then a dialog, then onDialogClick, which sends
 * addAuthorization; mapResponse closes the screen on success.
 */
package com.dorsario.lock.user.smartdoor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.bean.TaskException;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.pickerview.PickerItem;
import com.dorsario.component.pickerview.data.Type;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.smartdoor.bean.DeviceDetailBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Authorizes a person (name and phone) on a smart door. Mode 0 gives a key for whole days from a
 * start date to an end date; mode 1 gives a quick temporary key for today between two times.
 */
public class SmartDoorAddUserFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "SmartDoorAddUser";

    private String doorId;
    /**
     * Taken from the arguments; 1 selects hour-minute picking within today, and any other value
     * behaves as day picking.
     */
    private int mode;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText timesInput;
    private TextView deviceNameView;
    private TextView startView;
    private TextView endView;
    /**
     * Both start as the moment the fragment is created; onViewCreated then moves endTime, and
     * afterwards only the pickers change them.
     */
    private final Calendar startTime = Calendar.getInstance();
    private final Calendar endTime = Calendar.getInstance();
    /** Which end of the period the open picker sets. */
    private boolean pickingStart;

    /**
     * The title is chosen from mode, and the arguments are read back under the same keys in
     * onViewCreated.
     */
    public static void start(Context context, String doorId, int mode) {
        Bundle args = new Bundle();
        args.putString("extra_key", doorId);
        args.putInt("extra_mode", mode);
        context.startActivity(TitleBarFragmentActivity.createIntent(context,
                context.getString(mode == 1 ? R.string.smart_door_add_quick_user : R.string.smart_door_add_user),
                args, SmartDoorAddUserFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_smart_door_add_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doorId = getArguments().getString("extra_key");
        mode = getArguments().getInt("extra_mode");
        deviceNameView = (TextView) view.findViewById(R.id.tv_device_name);
        nameInput = (EditText) view.findViewById(R.id.et_user_name);
        phoneInput = (EditText) view.findViewById(R.id.et_user_phone);
        timesInput = (EditText) view.findViewById(R.id.et_user_times);
        startView = (TextView) view.findViewById(R.id.tv_start_time);
        endView = (TextView) view.findViewById(R.id.tv_end_time);
        startView.setOnClickListener(this);
        endView.setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        // Example at 10:15: quick mode gives 10:15 to 23:59 of today, the other mode 10:15 to
        // 10:15 tomorrow; the seconds of the creation time remain in both.
        if (mode == 1) {
            // A quick key lasts until the end of today by default.
            endTime.set(Calendar.HOUR_OF_DAY, 23);
            endTime.set(Calendar.MINUTE, 59);
        } else {
            endTime.add(Calendar.DAY_OF_MONTH, 1);
        }
        showPeriod();
        // observeOn the main thread comes before map because mapBeanResponse writes to
        // deviceNameView; failures, including its thrown TaskException, go to
        // SmartDoorAddUserBeanErrorAction.
        subscribeObservable(ServiceManager.getInstance().getApiService().getDeviceInfo(doorId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(SmartDoorAddUserBeanMapFunction.create(this)),
                SmartDoorAddUserSingletonAction.getInstance(), SmartDoorAddUserBeanErrorAction.create(this));
    }

    /**
     * Shows which door the user is added to; runs on the main thread.
     */
    final Object mapBeanResponse(ApiResponse response) {
        // A failed answer is turned into a TaskException carrying the server's code and message,
        // so it travels the error path instead of reaching the success action.
        if (!response.isSuccess()) {
            throw rx.exceptions.Exceptions.propagate(new TaskException(response.errorCode, response.message));
        }
        DeviceDetailBean bean = (DeviceDetailBean) response.data;
        // A successful answer with no data leaves the name view unchanged and passes null on.
        if (bean != null) {
            deviceNameView.setText(bean.getName());
        }
        return bean;
    }

    static void onBeanHandled(Object bean) {
        Log.d(TAG, "door loaded: " + (bean != null));
    }

    final void onBeanError(Throwable throwable) {
        ToastUtils.showError(throwable, getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_time:
                // pickingStart is set before the picker opens because both picker callbacks use it
                // to choose the Calendar to change.
                pickingStart = true;
                showPicker(startTime);
                break;
            case R.id.tv_end_time:
                pickingStart = false;
                showPicker(endTime);
                break;
            case R.id.btn_submit:
                confirm();
                break;
        }
    }

    private void showPicker(Calendar current) {
        PickerItem.Builder builder = new PickerItem.Builder(getActivity());
        // The picker type follows mode, and its callback must match: date callbacks overwrite the
        // whole value, time callbacks only hour and minute.
        if (mode == 1) {
            builder.setOnSelectListener(SmartDoorAddUserTimePickListener.create(this)).setType(Type.HOURS_MINS);
        } else {
            builder.setOnSelectListener(SmartDoorAddUserDatePickListener.create(this)).setType(Type.YEAR_MONTH_DAY);
        }
        builder.setCyclic(false).setCurrentMillis(current.getTimeInMillis()).build().show();
    }

    /**
     * A day was picked: the start begins at 00:00 of it, the end finishes at 23:59.
     */
    final void onDateSelected(PickerItem picker, long time) {
        Calendar target = pickingStart ? startTime : endTime;
        // The picked millis replace the whole value before hour and minute are forced, so picking
        // the same day for both ends gives 00:00 to 23:59, which passes confirm's check.
        target.setTimeInMillis(time);
        target.set(Calendar.HOUR_OF_DAY, pickingStart ? 0 : 23);
        target.set(Calendar.MINUTE, pickingStart ? 0 : 59);
        showPeriod();
    }

    /**
     * A time of today was picked.
     */
    final void onTimeSelected(PickerItem picker, long time) {
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(time);
        Calendar target = pickingStart ? startTime : endTime;
        // Only hour and minute are copied, so the date stays the one set in onViewCreated.
        // Example: a start of 09:30 and an end of 08:00 fail confirm's after check.
        target.set(Calendar.HOUR_OF_DAY, picked.get(Calendar.HOUR_OF_DAY));
        target.set(Calendar.MINUTE, picked.get(Calendar.MINUTE));
        showPeriod();
    }

    private void showPeriod() {
        SimpleDateFormat format = new SimpleDateFormat(mode == 1 ? "HH:mm" : "yyyy-MM-dd", Locale.getDefault());
        startView.setText(format.format(startTime.getTime()));
        endView.setText(format.format(endTime.getTime()));
    }

    private void confirm() {
        // Only the phone is required; name and count may be left empty.
        if (TextUtils.isEmpty(phoneInput.getText())) {
            ToastUtils.show(getString(R.string.login_phone_number_must_not_empty), getContext());
            return;
        }
        // after is strict, so an end equal to the start is rejected too.
        if (!endTime.after(startTime)) {
            ToastUtils.show(getString(R.string.smart_door_time_invalid), getContext());
            return;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.smart_door_add_user_confirm, phoneInput.getText().toString()))
                .setPositiveButton(R.string.ok, SmartDoorAddUserDialogClickListener.create(this))
                .setNegativeButton(R.string.cancel, SmartDoorAddUserDialogClickListener.create(this))
                .show();
    }

    final void onDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog is dismissed for either button; only the positive one sends the request.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        // times stays 0 when parsing fails, as for "" or "abc"; a negative number passes through
        // unchanged.
        int times = 0;
        try {
            times = Integer.parseInt(timesInput.getText().toString());
        } catch (NumberFormatException e) {
            // An empty or unreadable count means no limit.
        }
        showWaiting();
        // Times are sent as whole seconds with the milliseconds dropped, so 90,500 ms becomes 90;
        // the last argument is 1 for quick mode, otherwise 0.
        subscribeObservable(ServiceManager.getInstance().getApiService()
                        .addAuthorization(doorId, phoneInput.getText().toString(), nameInput.getText().toString(),
                                startTime.getTimeInMillis() / 1000, endTime.getTimeInMillis() / 1000, times, mode == 1 ? 1 : 0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(SmartDoorAddUserResponseMapFunction.create(this)),
                SmartDoorAddUserAcceptAction.getInstance(), SmartDoorAddUserErrorAction.create(this));
    }

    /**
     * The user was added: back to the user list. Runs on the main thread.
     */
    final Object mapResponse(ApiResponse response) {
        // Loading is hidden before the check so that it is gone on both the success and the error
        // path.
        hideLoading();
        if (!response.isSuccess()) {
            throw rx.exceptions.Exceptions.propagate(new TaskException(response.errorCode, response.message));
        }
        ToastUtils.show(getString(R.string.operation_success), getContext());
        // Finishing the hosting activity closes this screen; the returned data goes on to
        // SmartDoorAddUserAcceptAction.
        getActivity().finish();
        return response.data;
    }

    static void onResponseHandled(Object result) {
        Log.d(TAG, "user added");
    }

    final void onResponseError(Throwable throwable) {
        // hideLoading is called here as well, so that errors raised before mapResponse runs also
        // clear the waiting view.
        hideLoading();
        handleError(throwable);
    }
}
