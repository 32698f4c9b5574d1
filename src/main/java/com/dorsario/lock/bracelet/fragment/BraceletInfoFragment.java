/*
 * Shows a paired fitness bracelet's daily figures (steps, calories, distance, heart rate, running
 * time, battery) and keeps them in step with a backend service and the live BLE connection. The
 * lifecycle drives the flow: onViewCreated binds the views and fetches the day's totals, then
 * onResume loads the stored device, registers a Bluetooth state receiver and connects. Packets
 * arriving through connectListener are saved to BraceletPrefs and uploaded by type through
 * uploadRecord. They are drawn on screen only while endTimeMillis, the end of the selected day, is
 * not before today's start. A week strip and a popup calendar change endTimeMillis and reload that
 * day from the service; the result replaces braceletData and feeds both the count animations and
 * the chart pager.
 */
package com.dorsario.lock.bracelet.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.ai;
import com.calrovia.ble.bean.ao;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.HeartRateDetectionMode;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.c_2;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.calendar.WeekView;
import com.dorsario.component.calendar.monthView.CalendarSelectView;
import com.dorsario.component.calendar.monthView.DayTimeEntity;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.util.ScreenUtils;
import com.dorsario.component.views.AutoCarouselViewPager;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.baselib.util.DateFormats;
import com.dorsario.baselib.util.NetworkUtils;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.bracelet.adapter.SportAdapter;
import com.dorsario.lock.bracelet.bean.BraceletDataBean;
import com.dorsario.lock.bracelet.bean.BraceletRecord;
import com.dorsario.lock.bracelet.prefs.BraceletPrefs;
import com.dorsario.lock.bracelet.util.DateUtils;
import com.dorsario.lock.bracelet.util.ViewStyler;
import com.dorsario.lock.bracelet.helper.BraceletManager;
import com.dorsario.lock.bracelet.helper.BraceletViewUtils;
import com.dorsario.lock.bracelet.view.CircleBar;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.service.view.MorseIndicator;
import com.dorsario.lock.utils.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Views, the bound device and per-day state are fields shared by UI callbacks, the BLE listener
 * and the receiver; UI work from those callbacks is posted back through BraceletViewUtils.runOnUi
 * with the activity field.
 */
public class BraceletInfoFragment extends BaseFragment {

    /**
     * The bound bracelet, where null means nothing is bound; startConnect, unbindBracelet and the
     * listener's b callback all overwrite it.
     */
    LsDeviceInfo deviceInfo;
    /**
     * Stored record loaded in initData; requestBattery falls back to its battery string when the
     * device reports 0.
     */
    BraceletRecord deviceData;

    TextView stepText;
    TextView kalText;
    TextView heartRateText;
    TextView distanceText;
    TextView stateText;
    TextView powerText;
    TextView versionText;
    TextView totalStepText;
    private TextView deviceNameText;
    TextView runningText;
    /**
     * Heart-rate detection row; its switch is enabled only while updateConnectState reports a
     * successful connection.
     */
    CommonListItemView heartSetItem;
    /**
     * Latest daily measurement from the listener; updateSteps reads calories, distance and battery
     * from it, so it must be set before that runs.
     */
    PedometerData pedometerData;
    /**
     * Progress ring whose maximum is set to 10000 steps in initViews.
     */
    CircleBar circleBar;
    private ImageView backButton;

    private TextView stepTip;
    private TextView titleText;
    private ImageView arrowImage;
    private TextView bindBtn;

    private WeekView weekView;
    private LinearLayout titleLayout;
    private PopupWindow calendarPopup;
    private Calendar calStart;
    private Calendar calEnd;
    private DayTimeEntity startDayEntity;
    private DayTimeEntity endDayEntity;

    private RelativeLayout titleBar;
    private LinearLayout bindLayout;

    /**
     * Day data shown in the chart pager; replaced on each fetch and extended in place by saveData
     * for live uploads.
     */
    BraceletDataBean braceletData = null;
    private AutoCarouselViewPager viewPager;
    private MorseIndicator indicator;
    private RadioGroup chartRadioGroup;
    private RadioButton sportRadio;
    private RadioButton heartRateRadio;
    /**
     * Pending day fetch, kept so that a newer request can unsubscribe the older one.
     */
    private rx.Subscription subscription;

    /**
     * Set to false when Bluetooth is reported off or unusable; the receiver uses it to show the
     * connecting state only when Bluetooth comes back from that state.
     */
    boolean btAvailable = true;
    boolean connected = false;
    /**
     * Midnight of the selected day in millis, handed to the popup calendar to mark the current
     * choice.
     */
    private long selectedDayMillis;
    /**
     * End of the day on view; live packets update the screen only while today's start is not after
     * this, which holds when today is selected.
     */
    long endTimeMillis = System.currentTimeMillis();

    //统一的handler
    private Handler handler;
    //统一的activity
    Activity activity;
    //统一的adapter
    SportAdapter sportAdapter = null;

    /**
     * Notification-access prompt, kept so that a new prompt can cancel the earlier one.
     */
    private CustomDialog noticeDialog;

    /**
     * Runnables returned by the count animations on handler; cancelPendingAnims removes them
     * before new figures are animated or the device is unbound.
     */
    private Runnable stepAnim;
    private Runnable totalStepAnim;
    private Runnable kalAnim;
    private Runnable distanceAnim;
    private Runnable runningAnim;

    /**
     * Receives connection changes, data packets and device info from the BLE manager; all view
     * work is posted to the UI thread through runOnUi or runOnUiThread.
     */
    private com.calrovia.ble.i connectListener = new com.calrovia.ble.i() {
        @Override
        public void a(DeviceConnectState state, String s) {
            // On a fresh connection with no stored heart setting, heart-rate detection is switched
            // on after a 2 second delay; any stored value is left alone.
            if (state == DeviceConnectState.CONNECTED_SUCCESS) {
                Log.i("QXR", "getHeartStatus: " + BraceletPrefs.getHeartSetting(TerminusApplication.getInstance()));
                if (BraceletPrefs.getHeartSetting(TerminusApplication.getInstance()) == null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BraceletManager.setHeartRateDetection(heartSetItem, deviceInfo, HeartRateDetectionMode.OPEN);
                        }
                    }, 2000);
                }
            }
            // Skips UI work once the fragment is detached.
            if (getActivity() != null) {
                BraceletViewUtils.runOnUi(activity, () -> onConnectState(state));
            }
        }

        // On success the battery is read, and pedometer pages, auto recognition and message
        // reminders are enabled before the status label is redrawn.
        void onConnectState(DeviceConnectState state) {
            Log.i("QXR", "连接状态: " + state);
            if (state == DeviceConnectState.CONNECTED_SUCCESS) {
                requestBattery();
                BraceletManager.enablePedometerPages(deviceInfo);
                BraceletManager.enableAutoRecognition(deviceInfo);
                BraceletManager.enableAllMessageReminders(deviceInfo);
            }
            updateConnectState(state);
        }

        // Handles every data packet: any packet marks the bracelet connected, then the profile
        // decides what is saved and uploaded. Upload type codes used here are 1 steps, 2 heart
        // rate, 3 accumulated total steps, 4 calories and 5 distance.
        @Override
        public void a(Object data, PacketProfile profile, String deviceMac) {
            Log.i("QXR", "手环数据回调:" + data + "==" + profile);
            BraceletViewUtils.runOnUi(activity, () -> onConnected());
            if (profile == PacketProfile.DAILY_MEASUREMENT_DATA) { //走路数据
                // Reduces the raw payload to one PedometerData; null when the payload shape
                // doesn't match, and then nothing is saved or uploaded.
                pedometerData = parsePedometerData(data, profile);
                if (pedometerData != null) {
                    BraceletPrefs.getRecord(TerminusApplication.getInstance());
                    BraceletPrefs.savePedometerData(TerminusApplication.getInstance(), pedometerData, deviceInfo);
                    // Total steps are walk plus run steps, e.g. 3000 walking and 500 running give
                    // "3500".
                    String totalSteps = String.valueOf(Integer.parseInt(String.valueOf(pedometerData.getWalkSteps())) + Integer.parseInt(String.valueOf(pedometerData.getRunSteps())));
                    uploadRecord(1, totalSteps);
                    uploadRecord(4, String.valueOf(pedometerData.getCalories()));
                    uploadRecord(5, String.valueOf(pedometerData.getDistance()));
                    // Screen figures change only when the day on view is today; storage and
                    // uploads happen regardless of the selected day.
                    if (DateUtils.toDayMillis(System.currentTimeMillis(), "GMT+8") <= endTimeMillis) {
                        BraceletViewUtils.runOnUi(activity, () -> updateSteps(totalSteps));
                    }
                }
            } else if (profile == PacketProfile.HEART_RATE_DATA) { //心率数据
                // Heart packets carry a list; the last element is taken as the newest reading, so
                // the list must not be empty.
                List list = ((ai) data).OH();
                // The stored record is read, updated with the newest rate and the MAC, and written
                // back so the value survives restarts.
                BraceletRecord record = BraceletPrefs.getRecord(TerminusApplication.getInstance());
                record.setHeartRate(String.valueOf(list.get(list.size() - 1)));
                record.setMacAddress(deviceInfo.getMacAddress());
                BraceletPrefs.saveRecord(TerminusApplication.getInstance(), record);
                uploadRecord(2, String.valueOf(list.get(list.size() - 1)));
                if (DateUtils.toDayMillis(System.currentTimeMillis(), "GMT+8") <= endTimeMillis) {
                    BraceletViewUtils.runOnUi(activity, () -> updateHeartRate(list));
                }
            } else if (profile == PacketProfile.RUNNING_STATUS_DATA || profile == PacketProfile.SPORTS_STATUS_DATA) {
                //累计总步，心率
                if (data instanceof ao) {
                    // Sports status packets add their OL() value to the stored total step count
                    // and replace the stored run steps with OM().
                    ao sportsStatusData = (ao) data;
                    //获取上一次的步数
                    BraceletRecord record = BraceletPrefs.getRecord(TerminusApplication.getInstance());
                    // Example: a stored total of "1200" plus an OL() of 300 saves "1500" and
                    // uploads it as type 3.
                    int totalSteps = Integer.parseInt("" + record.getTotalSteps()) + Integer.parseInt("" + sportsStatusData.OL());
                    record.setTotalSteps("" + totalSteps);
                    record.setRunSteps(String.valueOf(sportsStatusData.OM()));
                    BraceletPrefs.saveRecord(TerminusApplication.getInstance(), record);
                    uploadRecord(3, String.valueOf("" + totalSteps));
                    // The accumulated total is divided by 60 and rounded half up to two places, so
                    // 1500 becomes "25.00" for the running label.
                    String runTime = new BigDecimal(Double.parseDouble("" + totalSteps) / 60).setScale(2, RoundingMode.HALF_UP).toString();
                    // A heart value from OK() is uploaded only when it is positive.
                    if (sportsStatusData.OK() > 0) {
                        uploadRecord(2, String.valueOf(sportsStatusData.OK()));
                    }
                    if (DateUtils.toDayMillis(System.currentTimeMillis(), "GMT+8") <= endTimeMillis) {
                        BraceletViewUtils.runOnUi(activity, () -> updateRunningTime(runTime));
                    }
                    // When OM() is positive, the stored run step count is uploaded as type 1 and
                    // drawn in the ring.
                    if (sportsStatusData.OM() > 0) {
                        int runStep = Integer.parseInt(record.getRunSteps());
                        uploadRecord(1, String.valueOf(runStep));
                        BraceletViewUtils.runOnUi(activity, () -> {
                            // The ring gets 5000 as its second argument when the shown count is
                            // larger than the new one, otherwise 0; stepText must hold an integer
                            // string here.
                            if (Integer.parseInt(stepText.getText().toString()) > runStep) {
                                circleBar.update(runStep, 5000);
                            } else {
                                circleBar.update(runStep, 0);
                            }
                            stepText.setText(String.valueOf(runStep));
                        });
                    }
                }
            }
        }

        // Shows the newest heart rate unless it is 0, which keeps the last non-zero value on
        // screen.
        void updateHeartRate(List list) {
            if (!"0".equals(String.valueOf(list.get(list.size() - 1))) && list.size() > 0) {
                heartRateText.setText(String.valueOf(list.get(list.size() - 1)));
            }
        }

        // Device info callback: stores the reported device as the bound one and shows its firmware
        // version on the UI thread.
        @Override
        public void b(LsDeviceInfo info) {
            deviceInfo = info;
            BraceletPrefs.saveBoundDevice(TerminusApplication.getInstance(), deviceInfo);
            Activity host = getActivity();
            if (host != null) host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    versionText.setText(deviceInfo.getFirmwareVersion());
                }
            });

        }

        // Turns the status label green and sets connected; this runs for every data packet.
        void onConnected() {
            stateText.setTextColor(getActivity().getResources().getColor(R.color.light_green));
            stateText.setText("已连接");
            connected = true;
        }

        // Fills calories and distance from pedometerData, both rounded half up to two places;
        // distance is divided by 1000, e.g. 1500 becomes "1.50".
        void updateSteps(String step) {
            String kal = new BigDecimal(pedometerData.getCalories()).setScale(2, RoundingMode.HALF_UP).toString();
            kalText.setText(kal);

            String distance = new BigDecimal(Double.parseDouble("" + pedometerData.getDistance()) / 1000).setScale(2, RoundingMode.HALF_UP).toString();
            distanceText.setText(distance);
            // A battery value of 0 is not shown, so the previous percentage stays.
            if (!"0".equals(String.valueOf(pedometerData.getBatteryPercent()))) {
                powerText.setText(String.valueOf(pedometerData.getBatteryPercent()) + "%");
            }
            // Same ring rule as for sports packets: 5000 when the displayed steps exceed the new
            // count, 0 otherwise. Both the main and the total step labels then show the new count.
            if (Integer.parseInt(stepText.getText().toString()) > Integer.parseInt(step)) {
                Log.i("QXR", Integer.parseInt(stepText.getText().toString()) + "==步数更新了: ");
                circleBar.update(Integer.parseInt(step), 5000);
            } else {
                circleBar.update(Integer.parseInt(step), 0);
            }
            stepText.setText(step);
            totalStepText.setText(step);
        }

        void updateRunningTime(String time) {
            runningText.setText(time);
        }
    };
    /**
     * Reacts to the system Bluetooth adapter turning off or on while the receiver is registered.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        // Off: marks Bluetooth unusable and shows the red not-connected label.
                        case BluetoothAdapter.STATE_OFF:
                            Log.i("QXR", "蓝牙关闭: " + c_2.Mc().Me());
                            btAvailable = false;
                            BraceletViewUtils.runOnUi(activity, () -> showDisconnected());
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // On with nothing bound: c_2.Mc().Mi() is called and nothing else
                            // happens.
                            if (deviceInfo == null) {
                                Log.i("QXR", "蓝牙开启-连接断开");
                                c_2.Mc().Mi();
                                return;
                            }
                            Log.i("QXR", "蓝牙开启-接收状态: " + c_2.Mc().Me());
                            Log.i("QXR", "蓝牙开启-连接状态:" + c_2.Mc().bI(deviceInfo.getMacAddress()));
                            // Only an UNKNOWN or DISCONNECTED state for the bound MAC starts a new
                            // connection; connecting or connected states are left running.
                            DeviceConnectState deviceConnectState = c_2.Mc().bI(deviceInfo.getMacAddress());
                            if (deviceInfo != null && (deviceConnectState == DeviceConnectState.UNKNOWN || deviceConnectState == DeviceConnectState.DISCONNECTED)) {
                                startConnect();
                            }
                            // The connecting label is shown only on the change from unusable to
                            // usable, and then the flag is reset.
                            if (deviceInfo != null && !btAvailable) BraceletViewUtils.runOnUi(activity, () -> showConnecting());
                            btAvailable = true;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        void showConnecting() {
            updateConnectState(DeviceConnectState.CONNECTING);
        }

        void showDisconnected() {
            stateText.setText("未连接");
            stateText.setTextColor(getActivity().getResources().getColor(R.color.common_red));
        }
    };

    /**
     * Opens this fragment in a CommonFragmentActivity with an empty title and bundle.
     */
    public static void launch(Context context) {
        Bundle bundle = new Bundle();
        Intent intent = CommonFragmentActivity.createIntent(context, "", bundle, BraceletInfoFragment.class);
        context.startActivity(intent);
    }

    /**
     * Opens the search screen for a result with request code 0; onActivityResult closes the host
     * if nothing got bound.
     */
    public static void launchSearch(Fragment from) {
        Bundle bundle = new Bundle();
        Intent intent = TitleBarFragmentActivity.createIntent(from.getContext(), "", bundle, BraceletSearchFragment.class);
        from.startActivityForResult(intent, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bracelet_info, container, false);
    }

    /**
     * Looks up all views, restores the heart switch from BraceletPrefs and wires the date pickers,
     * chart tabs and pager. Called from onViewCreated before bindListeners.
     */
    public void initViews(View v) {
        // An empty bean is created first so that the SportAdapter built below never gets null.
        braceletData = new BraceletDataBean();
        bindBtn = (TextView) v.findViewById(R.id.bind_btn);
        stepText = (TextView) v.findViewById(R.id.be_step_tv);
        kalText = (TextView) v.findViewById(R.id.be_kal_tv);
        heartRateText = (TextView) v.findViewById(R.id.be_heartrate_tv);
        distanceText = (TextView) v.findViewById(R.id.be_distance_tv);
        powerText = (TextView) v.findViewById(R.id.be_power_tv);
        stateText = (TextView) v.findViewById(R.id.be_state_tv);
        bindLayout = (LinearLayout) v.findViewById(R.id.ll_bind);
        backButton = (ImageView) v.findViewById(R.id.top_back);
        totalStepText = (TextView) v.findViewById(R.id.be_totalStep_tv);
        deviceNameText = (TextView) v.findViewById(R.id.device_name_tv);
        versionText = (TextView) v.findViewById(R.id.version_tv);
        runningText = (TextView) v.findViewById(R.id.be_running_tv);
        weekView = (WeekView) v.findViewById(R.id.weekCalendar);
        titleLayout = (LinearLayout) v.findViewById(R.id.ll_title);
        arrowImage = (ImageView) v.findViewById(R.id.iv_triangle);
        titleText = (TextView) v.findViewById(R.id.topic_title);
        stepTip = (TextView) v.findViewById(R.id.be_step_tip);
        titleBar = (RelativeLayout) v.findViewById(R.id.title_bar);
        heartSetItem = (CommonListItemView) v.findViewById(R.id.be_heart_set);
        heartSetItem.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_black));
        heartSetItem.setTextColor(getActivity().getResources().getColor(R.color.white));
        // The switch stays disabled until a successful connection enables it.
        heartSetItem.getSwitch().setEnabled(false);
        // Only the stored value "open" checks the switch; null or any other value leaves it off.
        if ("open".equals(BraceletPrefs.getHeartSetting(getActivity()))) {
            heartSetItem.getSwitch().setChecked(true);
        } else {
            heartSetItem.getSwitch().setChecked(false);
        }
        // The listener is set after setChecked, so restoring the stored state does not send a
        // command to the device.
        heartSetItem.setOnCheckedChangeListener(this::onHeartSwitchChanged);
        heartSetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row while the device isn't connected shows a toast explaining why
                // the switch can't be used.
                if (deviceInfo != null && c_2.Mc().bI(deviceInfo.getMacAddress()) != DeviceConnectState.CONNECTED_SUCCESS) {
                    ToastUtils.show("手环未连接成功,请等待连接成功后再设置", activity);
                }
            }
        });

        //默认日期
        selectedDayMillis = DateUtils.toDayMillis(System.currentTimeMillis(), "GMT+8");
        // Week strip taps: the month arrives 1-based, so Calendar gets month - 1 while the date
        // string keeps the 1-based number.
        weekView.setOnDateClickListener(new WeekView.OnDateClickListener() {
            @Override
            public void onDateClick(int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month - 1, day);
                selectedDayMillis = DateUtils.toDayMillis(cal.getTimeInMillis(), "GMT+8");
                //当前时间
                Date currentDate = new Date(System.currentTimeMillis());
                // Builds a string ending in, e.g., "-03-05 23:59:50"; the result of
                // parseTimeString is multiplied by 1000, so it is read as seconds. An empty result
                // leaves the day unchanged and only logs an error.
                String datetime = DateUtils.parseTimeString(year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day) + " 23:59:50");
                if (!TextUtils.isEmpty(datetime)) {
                    endTimeMillis = Long.valueOf(datetime) * 1000;
                    loadDataForDay(endTimeMillis);
                    titleText.setText(DateFormats.getDateFormat().format(endTimeMillis));
                } else {
                    Log.e(BraceletInfoFragment.class.getSimpleName(), "onDateClick: errror :");
                }
            }
        });
        // The title starts with today's date, which matches the fetch done in onViewCreated.
        titleText.setText(DateFormats.getDateFormat().format(System.currentTimeMillis()));
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the arrow and changes the title bar colour before the popup opens; the
                // popup's dismiss listener flips it back.
                setArrowExpanded(true);
                showCalendarPopup(v);
            }
        });

        circleBar = (CircleBar) v.findViewById(R.id.circleBar);
        ViewStyler.applyFont(getContext(), stepText);
        ViewStyler.applyFont(getContext(), kalText);
        ViewStyler.applyFont(getContext(), distanceText);
        ViewStyler.applyFont(getContext(), heartRateText);

        chartRadioGroup = (RadioGroup) v.findViewById(R.id.chart_radiogroup);
        sportRadio = (RadioButton) v.findViewById(R.id.radio_sport);
        heartRateRadio = (RadioButton) v.findViewById(R.id.radio_heartrate);
        sportRadio.setChecked(true);

        // Tabs and pager stay in sync in both directions: a tab moves the indicator, and a page
        // change checks the matching tab. Page 0 is sport and any other page is heart rate.
        chartRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.radio_sport) {
                    indicator.setCurrentItem(0);
                } else {
                    indicator.setCurrentItem(1);
                }
            }
        });

        viewPager = (AutoCarouselViewPager) v.findViewById(R.id.vp_fixed_pager);
        indicator = (MorseIndicator) v.findViewById(R.id.indicator);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    sportRadio.setChecked(true);
                } else {
                    heartRateRadio.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The adapter is given this fragment and the current bean; later data reaches it through
        // setData.
        sportAdapter = new SportAdapter(this, braceletData);
        viewPager.setAdapter(sportAdapter);
        indicator.setViewPager(viewPager);
        circleBar.setMaxstepnumber(10000);
        circleBar.setShaderColor(new int[]{-10559702, -15335690, -10559702, -15335690});
    }

    /**
     * Sends OPEN or CLOSE heart-rate detection to the bound device as the switch changes.
     */
    void onHeartSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            BraceletManager.setHeartRateDetection(heartSetItem, deviceInfo, HeartRateDetectionMode.OPEN);
        } else {
            BraceletManager.setHeartRateDetection(heartSetItem, deviceInfo, HeartRateDetectionMode.CLOSE);
        }
    }

    /**
     * Builds a full-screen, focusable popup calendar under the title, limited to a range from a
     * fixed first day to today, and applies the chosen day on selection.
     */
    private void showCalendarPopup(View v) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_calendar, null);
        calendarPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        calendarPopup.setFocusable(true);
        calendarPopup.setOutsideTouchable(true);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup.
        calendarPopup.setBackgroundDrawable(new BitmapDrawable());
        calendarPopup.showAsDropDown(v);
        // Tapping the popup's root view dismisses it.
        view.setOnClickListener(this::dismissCalendar);
        CalendarSelectView calendarPopView = (CalendarSelectView) view.findViewById(R.id.calendar_select);
        //初始化日历
        calStart = Calendar.getInstance();
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date1;
        try {
            // A parse failure is swallowed, which leaves the range start at the current time.
            date1 = format1.parse("2018-07-01");
            calStart.setTime(date1);
        } catch (ParseException e) {
        }

        calEnd = Calendar.getInstance();
        Date date = new Date(System.currentTimeMillis());
        calEnd.setTime(date);

        // Range entities take Calendar.MONTH, which is zero-based, with day 0 and -1 for the
        // remaining two fields.
        startDayEntity = new DayTimeEntity(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH), 0, -1, -1);
        endDayEntity = new DayTimeEntity(calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH), 0, -1, -1);
        calendarPopView.setSelectedDate(selectedDayMillis);
        calendarPopView.setCalendarRange(calStart, calEnd, startDayEntity, endDayEntity);
        calendarPopView.setOnItemClickListener(new CalendarSelectView.OnDateSelectListener() {
            private Calendar pickedDay;

            // The selected entity's month is zero-based: Calendar.set takes it as is, while the
            // week strip gets month + 1.
            @Override
            public void onDateSelected(DayTimeEntity dayTimeDate) {
                calendarPopup.dismiss();
                pickedDay = Calendar.getInstance();
                pickedDay.set(dayTimeDate.year, dayTimeDate.month, dayTimeDate.day);
                DateTime dateTime = new DateTime(pickedDay.getTime());
                weekView.setCurrentDay(dayTimeDate.year, dayTimeDate.month + 1, dayTimeDate.day);
                titleText.setText(DateFormats.getDateFormat().format(dateTime.getMillis()));
                // The picked day's end is set to 23:59:50 and that day is reloaded, in the same
                // way as a week-strip tap.
                String datetime = DateUtils.parseTimeString(dateTime.getYear() + "-" + String.format("%02d", dateTime.getMonthOfYear()) + "-"
                        + String.format("%02d", dateTime.getDayOfMonth()) + " 23:59:50");
                if (!TextUtils.isEmpty(datetime)) {
                    endTimeMillis = Long.valueOf(datetime) * 1000;
                    loadDataForDay(endTimeMillis);
                    Logger.debug("BraceletInfoFragment", dateTime.getMillis() + "-" + endTimeMillis);
                }
                // Midnight of the picked day becomes selectedDayMillis, so reopening the popup
                // marks it.
                String datetime1 = DateUtils.parseTimeString(dateTime.getYear() + "-" + String.format("%02d", dateTime.getMonthOfYear()) + "-"
                        + String.format("%02d", dateTime.getDayOfMonth()) + " 00:00:00");
                if (!TextUtils.isEmpty(datetime1)) {
                    selectedDayMillis = Long.valueOf(datetime1) * 1000;
                }
            }
        });
        FrameLayout container = (FrameLayout) view.findViewById(R.id.fl_container);
        // Recomputes the container height on every layout pass of its view tree.
        container.getViewTreeObserver().addOnGlobalLayoutListener(() -> adjustPopupHeight(container));
        calendarPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setArrowExpanded(false);
            }
        });
    }

    /**
     * Click handler for the popup's root view.
     */
    final void dismissCalendar(View v) {
        calendarPopup.dismiss();
    }

    /**
     * Makes the calendar container fill the screen below the title bar, anchored to the bottom;
     * e.g. a 1920 px screen with a 144 px title bar gives 1776 px. The container must have
     * LinearLayout params.
     */
    void adjustPopupHeight(FrameLayout container) {
        int height = ScreenUtils.getScreenHeight(getActivity());
        int height1 = getResources().getDimensionPixelOffset(R.dimen.common_titlebar_height);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.height = height - height1;
        container.setLayoutParams(layoutParams);
    }

    /**
     * Turns the title arrow half a turn and switches the title bar colour between its expanded and
     * collapsed looks.
     */
    private void setArrowExpanded(boolean expanded) {
        arrowImage.clearAnimation();
        // One specific device model gets a RotateAnimation with fillAfter, from 0 to 180 when
        // expanding and from 180 to 360 when collapsing. Other devices flip the view by 180
        // degrees about its X axis on each call, so two calls bring it back to the start.
        if ("MHA-AL00".equals(Build.MODEL) && "HUAWEI".equals(Build.MANUFACTURER)) {
            RotateAnimation animation = new RotateAnimation(expanded ? 0 : 180, expanded ? 180 : 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            animation.setFillAfter(true);
            arrowImage.startAnimation(animation);
        } else {
            arrowImage.animate().rotationXBy(180).setDuration(200).start();
        }
        if (!expanded) {
            titleBar.setBackgroundColor(Color.parseColor("#80000000"));
        } else {
            titleBar.setBackgroundColor(Color.parseColor("#1C1B20"));
        }
    }

    /**
     * Loads the bound device and stored record, registers the Bluetooth receiver and paints the
     * initial connection state. Runs from onResume before startConnect, and sets the activity
     * field that every runOnUi call uses.
     */
    public void initData() {
        activity = getActivity();
        //校验权限
        if (!BraceletManager.isNotificationListenerEnabled(activity)) {
            // The prompt appears on every resume for as long as notification access stays off.
            showDialog();
        }
        c_2.Mc().Mh();
        //初始化handler
        if (handler == null) {
            // Created once and bound to the main looper; the count animations post to it.
            handler = new Handler(getActivity().getMainLooper());
        }

        deviceData = BraceletPrefs.getRecord(getContext());
        deviceInfo = BraceletPrefs.getBoundDevice(getContext());
        Log.i("QXR", "initData: " + deviceInfo);
        IntentFilter bluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        getActivity().registerReceiver(bluetoothReceiver, bluetoothFilter);
        // Without a bound device the labels keep their current text.
        if (deviceInfo != null) {
            stateText.setText("未连接");
            stateText.setTextColor(activity.getResources().getColor(R.color.common_red));
            deviceNameText.setText(deviceInfo.getDeviceName());
            //固件版本号
            versionText.setText(deviceInfo.getFirmwareVersion());
            // A stored battery of "0" is treated as unknown and is not shown.
            if (!"0".equals(deviceData.getBattery())) {
                powerText.setText(deviceData.getBattery() + "%");
            }
            Log.i("QXR", "" + c_2.Mc().bI(deviceInfo.getMacAddress()) + "-->初始化状态:-->" + c_2.Mc().Me());
            DeviceConnectState deviceConnectState = c_2.Mc().bI(deviceInfo.getMacAddress());
            // The device counts as connected only when Me() is also DATA_RECEIVE; the battery is
            // then read only if none is stored.
            if (deviceConnectState == DeviceConnectState.CONNECTED_SUCCESS && c_2.Mc().Me() == ManagerStatus.DATA_RECEIVE) {
                stateText.setTextColor(getActivity().getResources().getColor(R.color.light_green));
                stateText.setText("已连接");
                updateConnectState(DeviceConnectState.CONNECTED_SUCCESS);
                if ("0".equals(deviceData.getBattery())) requestBattery();
            } else if (deviceConnectState == DeviceConnectState.DISCONNECTED) {
                updateConnectState(DeviceConnectState.DISCONNECTED);
            } else if (deviceConnectState.equals(DeviceConnectState.CONNECTING)
                    || deviceConnectState.equals(DeviceConnectState.CONNECTED_GATT)) {
                // CONNECTING and CONNECTED_GATT both show as connecting; any other state keeps the
                // red not-connected label set above.
                updateConnectState(DeviceConnectState.CONNECTING);
            }
        }
    }

    /**
     * Builds the views and listeners, then fetches today's totals using the current time as the
     * end time.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        bindListeners();
        endTimeMillis = System.currentTimeMillis();
        loadDataForDay(endTimeMillis);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends unbound users to the search screen; initData and startConnect still run and find
        // no device.
        if (!BraceletPrefs.isBound(getActivity())) {
            launchSearch(this);
        }
        initData();
        startConnect();
    }

    /**
     * Reduces a packet payload to a single PedometerData, or returns null for null data, an
     * UNKNOWN profile or any other shape.
     */
    public PedometerData parsePedometerData(Object data, PacketProfile syncprofile) {
        PedometerData pedometerData = null;
        if (data == null) {
            return null;
        }
        if (syncprofile == PacketProfile.UNKNOWN) {
            return null;
        }
        // A payload that already is a PedometerData is returned as is, whatever its profile.
        if (data instanceof PedometerData) {
            return (PedometerData) data;
        }
        // Any exception in this block, such as from an empty list or an element of another type,
        // is printed and null is returned.
        try {
            PedometerData pedometerData1 = null;
            if (PacketProfile.DAILY_MEASUREMENT_DATA == syncprofile
                    || PacketProfile.PER_HOUR_MEASUREMENT_DATA == syncprofile
                    || PacketProfile.PEDOMETER_DATA_CA == syncprofile
                    || PacketProfile.PEDOMETER_DATA_C9 == syncprofile
                    || PacketProfile.PEDOMETER_DATA_82 == syncprofile
                    || PacketProfile.PEDOMETER_DATA_8B == syncprofile) {
                // List payloads of the pedometer profiles yield their last element, the newest
                // entry.
                if (data instanceof List) {
                    List pedometerDataList = (List) data;
                    pedometerData1 = (PedometerData) pedometerDataList.get(pedometerDataList.size() - 1);
                }
            } else {
                pedometerData1 = null;
            }

            pedometerData = pedometerData1;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return pedometerData;
    }

    /**
     * Wires the back button and the bind button; initViews must have run first.
     */
    public void bindListeners() {
        backButton.setOnClickListener(this::exitActivity);
        bindBtn.setOnClickListener(this::onBindClick);
    }

    final void exitActivity(View v) {
        getActivity().finish();
    }

    /**
     * With no device bound, opens the search screen; otherwise asks for confirmation before
     * unbinding.
     */
    final void onBindClick(View v) {
        if (deviceInfo == null) {
            launchSearch(this);
        } else {
            CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setMessage("是否解除手环绑定");
            dialog.setTitle("提示");
            dialog.setPositiveButton(R.string.ok, this::unbindBracelet);
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }
    }

    /**
     * Resets every device figure, reloads the day's totals, clears the stored heart setting and
     * bound device, and shows the bind prompt; deviceInfo is cleared last, after the reload has
     * been requested.
     */
    final void unbindBracelet(View v) {
        cancelPendingAnims();
        circleBar.update(0, 0);
        deviceNameText.setText("");
        powerText.setText("");
        stateText.setText("");
        versionText.setText("");
        heartSetItem.getSwitch().setVisibility(View.GONE);
        heartSetItem.getSwitch().setEnabled(false);
        heartSetItem.getRightImageView().setVisibility(View.GONE);
        loadDataForDay(endTimeMillis);
        bindBtn.setText("绑定手环");
        BraceletPrefs.saveHeartSetting(getContext(), null);
        BraceletPrefs.saveBoundDevice(getContext(), null);
        BraceletPrefs.clearBound(getContext());
        // c_2.Mc().Mi() is called only when Mf() is true.
        if (c_2.Mc().Mf()) {
            c_2.Mc().Mi();
        }
        bindLayout.setVisibility(View.VISIBLE);
        deviceInfo = null;
    }

    /**
     * Connects to the bound device unless a connection or data session is already under way, in
     * which case only the listener is attached. When nothing is bound, it resets the heart row and
     * the bind button and returns.
     */
    final void startConnect() {
        // Re-reads the bound device each time, so a device bound on the search screen is picked up
        // on resume.
        deviceInfo = BraceletPrefs.getBoundDevice(getContext());
        if (deviceInfo == null) {
            heartSetItem.getSwitch().setVisibility(View.GONE);
            heartSetItem.getRightImageView().setVisibility(View.GONE);
            heartSetItem.getSwitch().setEnabled(false);
            bindBtn.setText("绑定手环");
            return;
        } else {
            heartSetItem.getSwitch().setVisibility(View.VISIBLE);
        }

        //判断是否支持BLE
        if (!c_2.Mc().Mg()) {
            // Each early return marks Bluetooth unusable, so the receiver shows connecting once
            // the adapter turns on.
            btAvailable = false;
            stateText.setText("设备不支持蓝牙协议");
            stateText.setTextColor(getActivity().getResources().getColor(R.color.common_red));
            return;
        }
        //判断蓝牙是否开启
        if (!c_2.Mc().Mf()) {
            btAvailable = false;
            stateText.setText("蓝牙断开");
            stateText.setTextColor(getActivity().getResources().getColor(R.color.common_red));
            return;
        }

        //判断是否已经开始连接
        DeviceConnectState currentDevice = c_2.Mc().bI(deviceInfo.getMacAddress());
        Log.i("QXR", "startConnect当前状态: " + currentDevice);
        // Connected: attach the listener and show connected. Connecting or GATT-connected: show
        // connecting and attach. A DATA_RECEIVE status from Me(): attach only. Any other case
        // starts a fresh connection.
        if (currentDevice == DeviceConnectState.CONNECTED_SUCCESS) {
            c_2.Mc().a(connectListener);
            updateConnectState(DeviceConnectState.CONNECTED_SUCCESS);
        } else if (currentDevice.equals(DeviceConnectState.CONNECTING) || currentDevice.equals(DeviceConnectState.CONNECTED_GATT)) {
            updateConnectState(DeviceConnectState.CONNECTING);
            c_2.Mc().a(connectListener);
        } else if (c_2.Mc().Me() == ManagerStatus.DATA_RECEIVE) {
            c_2.Mc().a(connectListener);
        } else {
            //开始连接手环
            Log.i("QXR", "startConnect: 开始连接");
            if (deviceInfo != null) {
                bindBtn.setText("解除绑定");
            }
            updateConnectState(DeviceConnectState.CONNECTING);
            BraceletManager.connectDevice(deviceInfo, connectListener);
        }
    }

    /**
     * Maps a connection state to the status label, its colour and whether the heart switch can be
     * used; only CONNECTED_SUCCESS enables the switch.
     */
    public void updateConnectState(final DeviceConnectState connectState) {
        if (connectState == DeviceConnectState.DISCONNECTED) {
            stateText.setText("未连接");
            stateText.setTextColor(activity.getResources().getColor(R.color.common_red));
            heartSetItem.getSwitch().setEnabled(false);
            // With no device bound, a disconnect also zeroes the figures and blanks the battery
            // and status labels.
            if (deviceInfo == null) {
                stepText.setText("0");
                kalText.setText("0.00");
                distanceText.setText("0.00");
                powerText.setText("");
                heartRateText.setText("0");
                stateText.setText("");
            }
            // When Mf() is false, the label shows the Bluetooth-disconnected text instead, still
            // in red.
            if (!c_2.Mc().Mf()) {
                stateText.setText("蓝牙断开");
            }
            return;
        }
        if (connectState == DeviceConnectState.CONNECTED_SUCCESS) {
            stateText.setTextColor(activity.getResources().getColor(R.color.light_green));
            stateText.setText("已连接");
            bindBtn.setText("解除绑定");
            heartSetItem.getSwitch().setEnabled(true);
        } else if (connectState == DeviceConnectState.CONNECTING) {
            stateText.setText("连接中");
            heartSetItem.getSwitch().setEnabled(false);
            stateText.setTextColor(activity.getResources().getColor(R.color.light_green));
        } else {
            stateText.setText("连接失败");
            heartSetItem.getSwitch().setEnabled(false);
            stateText.setTextColor(activity.getResources().getColor(R.color.common_red));
        }
    }

    /**
     * Removes any count animation still queued on handler so that old figures can't overwrite new
     * ones; uses the handler made in initData.
     */
    private void cancelPendingAnims() {
        if (stepAnim != null) {
            handler.removeCallbacks(stepAnim);
        }
        if (kalAnim != null) {
            handler.removeCallbacks(kalAnim);
        }
        if (distanceAnim != null) {
            handler.removeCallbacks(distanceAnim);
        }
        if (totalStepAnim != null) {
            handler.removeCallbacks(totalStepAnim);
        }
        if (runningAnim != null) {
            handler.removeCallbacks(runningAnim);
        }
    }
    /**
     * Asks the bound device for its battery level; the callback posts the result to the UI, where
     * a non-zero percentage is shown and saved to the stored record.
     */
    final void requestBattery() {
        c_2.Mc().a(deviceInfo.getMacAddress(), new com.calrovia.ble.e() {
            @Override
            public void a(byte[] bytes, int i, float v, final int batteryValue) {
                int percent = batteryValue;
                // A reading of 0 falls back to the stored battery string, which must parse as an
                // integer; negative values are clamped to 0, so -1 shows nothing.
                if (percent == 0 && deviceData != null) {
                    percent = Integer.parseInt(deviceData.getBattery());
                }
                final int shownPercent = percent < 0 ? 0 : percent;
                BraceletViewUtils.runOnUi(activity, () -> onBatteryRead(shownPercent));
            }

            void onBatteryRead(int percent) {
                if (percent != 0) {
                    Log.i("QXR", "读取电量: " + percent);
                    powerText.setVisibility(View.VISIBLE);
                    powerText.setText(String.valueOf(percent) + "%");
                    BraceletRecord record = BraceletPrefs.getRecord(getContext());
                    record.setBattery(String.valueOf(percent));
                    BraceletPrefs.saveRecord(getContext(), record);
                }
            }
        });
    }

    /**
     * Uploads one value with the current time in seconds and the bound MAC with colons removed,
     * e.g. "AA:BB:CC" becomes "AABBCC". Empty, non-numeric and non-positive values are skipped, so
     * a step count of 0 is never sent. deviceInfo must be set.
     */
    final void uploadRecord(int type, String value) {
        try {
            if (TextUtils.isEmpty(value) || Float.valueOf(value) <= 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // On success saveData merges the value into the chart; errors are only logged.
        subscribe(ServiceManager.getInstance().getFeedbackService().uploadBraceletData(new Date().getTime() / 1000, type, value, deviceInfo.getMacAddress().replaceAll(":", "")), result -> saveData(type, value, result), BraceletInfoFragment::onSetDataError);
    }

    /**
     * Adds an uploaded step or heart value to the chart data; does nothing when another day is on
     * view.
     */
    void saveData(int type, String value, String duration) {
        Log.i("QXR", "setData: 保存成功");
        if (DateUtils.toDayMillis(System.currentTimeMillis(), "GMT+8") <= endTimeMillis) {
            //更新记步
            if (type == 1) {
                if (braceletData == null) {
                    braceletData = new BraceletDataBean();
                }
                if (braceletData.Step == null) {
                    braceletData.Step = new ArrayList<>();
                }
                // Minutes between now and DateUtils.toDayMillis(now, "GMT+8"); e.g. 637 minutes
                // gives slot 42, which the 7-minute remainder raises to 43.
                long currentTime = System.currentTimeMillis();
                long timeDiff = DateUtils.toDayMillis(currentTime, "GMT+8");
                long diff = Math.abs(currentTime - timeDiff) / 1000 / 60;
                // index of the 15-minute slot of the day, rounded up
                int time = (int) (diff / 15);
                if (diff % 15 != 0) time++;
                int i = -1;
                // Every step entry whose getTime() equals the slot has its count replaced; if none
                // matches, a new entry is added.
                for (int j = 0; j < braceletData.Step.size(); j++) {
                    if (braceletData.Step.get(j).getTime() == time) {
                        braceletData.Step.get(j).Step = Integer.valueOf(value);
                        i = j;
                    }
                }
                if (i == -1) {
                    // The new entry's label is hours and minutes without padding, so 637 minutes
                    // gives "10:37" and 605 gives "10:5".
                    braceletData.Step.add(new BraceletDataBean.StepBean((int) diff / 60 + ":" + diff % 60, Integer.valueOf(value)));
                }
                sportAdapter.setData(braceletData);

                //更新心率
            } else if (type == 2) {
                if (braceletData == null) {
                    braceletData = new BraceletDataBean();
                }
                if (braceletData.heartBeans == null) {
                    braceletData.heartBeans = new ArrayList<>();
                }
                // Heart values are appended with the current time in seconds and are never merged.
                braceletData.heartBeans.add(new BraceletDataBean.HeartBean(System.currentTimeMillis() / 1000, Integer.valueOf(value)));
                sportAdapter.setData(braceletData);
            }
        }
    }

    static void onSetDataError(Throwable e) {
        Log.i("QXR", "setData: 失败");
    }

    /**
     * Requests the day's data up to the given millis, sent in seconds; without a network only a
     * toast is shown and the current data stays. The parameter shadows the field of the same name.
     */
    private void loadDataForDay(long selectedDayMillis) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getString(R.string.network_error), getActivity());
        } else {
            // Cancels an unfinished earlier request so that only the latest day's result reaches
            // onGetData.
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }

            subscription = subscribe(ServiceManager.getInstance().getFeedbackService().getBraceletData(selectedDayMillis / 1000), this::onGetData, this::onGetDataError);
        }
    }

    /**
     * Replaces braceletData with the fetched bean, or with an empty one when the bean is null,
     * then animates the figures and refreshes the chart.
     */
    void onGetData(BraceletDataBean dataBean) {
        Log.e(BraceletInfoFragment.class.getSimpleName(), "getData: 获取成功" + dataBean);
        this.braceletData = dataBean;
        if (this.braceletData == null) {
            this.braceletData = new BraceletDataBean();
        }
        showData(braceletData);
        //填充页面
        if (braceletData != null) {
            if (sportAdapter != null) {
                sportAdapter.setData(braceletData);
            }
        }
    }

    /**
     * Only a JSON parse failure resets the screen to an empty bean; other errors just log and
     * leave the current figures.
     */
    void onGetDataError(Throwable e) {
        Log.e(BraceletInfoFragment.class.getSimpleName(), "getData: 获取失败" + e);
        if (e instanceof JsonSyntaxException) {
            braceletData = new BraceletDataBean();
            if (sportAdapter != null) {
                sportAdapter.setData(braceletData);
            }
            showData(braceletData);
        }
    }

    void showData(BraceletDataBean braceletData) {
        BraceletViewUtils.runOnUi(activity, () -> updateView(braceletData));
    }

    /**
     * Cancels queued animations, then counts each figure up from the bean: steps, calories to two
     * places, Distance divided by 1000, and Time divided by 60, e.g. a Time of 90 gives "1.50".
     */
    private void updateView(BraceletDataBean braceletData) {
        cancelPendingAnims();
        circleBar.update(Integer.parseInt(String.valueOf(braceletData.Steps())), 4000);
        String kal = new BigDecimal(braceletData.Calory).setScale(2, RoundingMode.HALF_UP).toString();
        String distance = new BigDecimal(Double.parseDouble("" + braceletData.Distance) / 1000).setScale(2, RoundingMode.HALF_UP).toString();
        stepAnim = BraceletViewUtils.startCountAnimation(false, stepText, String.valueOf(braceletData.Steps()), handler);
        kalAnim = BraceletViewUtils.startCountAnimation(true, kalText, kal, handler);
        distanceAnim = BraceletViewUtils.startCountAnimation(true, distanceText, distance, handler);
        totalStepAnim = BraceletViewUtils.startCountAnimation(false, totalStepText, String.valueOf(braceletData.Steps()), handler);
        String runTime = new BigDecimal(Double.parseDouble("" + braceletData.Time) / 60).setScale(2, RoundingMode.HALF_UP).toString();
        runningAnim = BraceletViewUtils.startCountAnimation(true, runningText, runTime, handler);
        // After the running-time animation starts, the label is set directly to the raw Time
        // value.
        runningText.setText(String.valueOf(braceletData.Time));
    }

    /**
     * Unregisters the Bluetooth receiver and sets the activity field to null, so any later runOnUi
     * call receives null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getActivity()!=null){
            getActivity().unregisterReceiver(bluetoothReceiver);
        }
        this.activity = null;
    }

    /**
     * Closes the host when the user returns from the search screen without binding a device.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!BraceletPrefs.isBound(getActivity())) {
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the user to grant notification access; OK opens the settings screen and closes the
     * prompt.
     */
    private void showDialog() {
        if (noticeDialog != null) {
            noticeDialog.cancel();
        }
        noticeDialog = new CustomDialog(getActivity());
        noticeDialog.setTitle("温馨提示");
        noticeDialog.setMessage("请前往设置中开启通知使用权，保证您的手环可以接收手机的（微信、短信）消息提醒");
        noticeDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BraceletManager.openNotificationAccessSettings(activity);
                noticeDialog.cancel();
            }
        });
        noticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        noticeDialog.show();
    }
}
