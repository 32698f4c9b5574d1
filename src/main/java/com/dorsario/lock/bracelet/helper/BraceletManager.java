/*
 * Wraps calls to the bracelet BLE library reached through c_2.Mc(). It pushes heart-rate,
 * display-page, activity-recognition and message-reminder settings to a device identified by its
 * MAC address, starts a connection, and chooses which device and broadcast types to scan for.
 * Setting results come back through g callbacks, and only the heart-rate callback acts on them,
 * saving the state in BraceletPrefs and updating a switch on the view's thread. The remaining
 * helpers check whether this app is an enabled notification listener and open the system screen
 * where the user grants that access.
 */
package com.dorsario.lock.bracelet.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.ad;
import com.calrovia.ble.bean.constant.AutoRecognitionType;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.HeartRateDetectionMode;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PedometerPage;
import com.calrovia.ble.c_2;
import com.calrovia.ble.g;
import com.calrovia.ble.i;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.bracelet.prefs.BraceletPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 手环模块的工具包
 */
public class BraceletManager {
    //单例
    private static BraceletManager instance;
    //上下文
    private Context context;
    //扫描的设备类型
    private List<DeviceType> deviceTypes;
    //扫描的遍波类型
    private BroadcastType broadcastType;


    /**
     * 获取单例
     *
     * @return
     */
    public static BraceletManager getInstance(Context context) {
        // Creates the single instance lazily on the first call, and every later call swaps in the
        // given context, so the last caller's context wins.
        if (instance == null) {
            instance = new BraceletManager();
        }
        instance.context = context;
        return instance;
    }

    /**
     * 设置心率检测
     *
     * @param info
     */
    public static void setHeartRateDetection(final CommonListItemView itemView, final LsDeviceInfo info, final HeartRateDetectionMode heartRateDetectionMode) {
        // The result arrives asynchronously through the g callback, and each branch that touches
        // the switch posts to itemView so the change runs on that view's thread.
        c_2.Mc().a(info.getMacAddress(), heartRateDetectionMode, new g() {
            @Override
            public void W(Object o) {
                super.W(o);
            }

            @Override
            public void onFailure(int i) {
                // Any failure is treated as heart rate being off, both in prefs and on the switch,
                // whatever mode was requested.
                super.onFailure(i);
                Log.i("BRACELET", "onSuccess: 设置心率检测状态失败");
                BraceletPrefs.saveHeartRateOff(TerminusApplication.getInstance());
                // Skips the UI update when the view has no context, but the prefs are already
                // saved by then.
                if (itemView.getContext() != null) {
                    itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            itemView.getSwitch().setCheckedImmediately(false);

                        }
                    });
                }
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("BRACELET", "onSuccess: 设置心率检测状态成功==》" + heartRateDetectionMode);
                // Only OPEN and CLOSE are handled, so a success with any other mode changes
                // neither the prefs nor the switch.
                if (heartRateDetectionMode == HeartRateDetectionMode.OPEN) {
                    Log.i("BRACELET", "onSuccess: 保存心率打开");
                    BraceletPrefs.saveHeartRateOn(TerminusApplication.getInstance());
                    if (itemView.getContext() != null) {
                        itemView.post(new Runnable() {
                            @Override
                            public void run() {
                                itemView.getSwitch().setCheckedImmediately(true);

                            }
                        });
                    }
                } else if (heartRateDetectionMode == HeartRateDetectionMode.CLOSE) {
                    BraceletPrefs.saveHeartRateOff(TerminusApplication.getInstance());
                    if (itemView.getContext() != null) {
                        itemView.post(new Runnable() {
                            @Override
                            public void run() {
                                itemView.getSwitch().setCheckedImmediately(false);

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 连接设备
     *
     * @param info
     * @param iConnect 连接回调监听
     */
    public static void connectDevice(final LsDeviceInfo info, i iConnect) {
        // Makes four calls on the object from c_2.Mc() in this fixed order: with no argument, with
        // null, with the device info, and with the listener. The method returns without waiting
        // for the connection.
        c_2.Mc().Mi();
        c_2.Mc().q(null);
        c_2.Mc().a(info);
        c_2.Mc().b(iConnect);
    }

    /**
     * 设置需要启用的运动和字面容量：时间，跑步、热量、里程、步数、心率、电量
     *
     * @param info
     */
    public static void enablePedometerPages(LsDeviceInfo info) {
        // Seven pages are sent to the device as one list in this order.
        List<PedometerPage> pages = new ArrayList<PedometerPage>();
        pages.add(PedometerPage.TIME);
        pages.add(PedometerPage.RUNNING);
        pages.add(PedometerPage.STEP);
        pages.add(PedometerPage.HEARTRATE);
        pages.add(PedometerPage.DISTANCE);
        pages.add(PedometerPage.CALORIE);
        pages.add(PedometerPage.BATTERY);
        // Both callbacks are empty, so the caller gets no signal whether the device accepted the
        // pages.
        c_2.Mc().b(info.getMacAddress(), pages, new g() {
            @Override
            public void onSuccess(String userId) {
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
    }

    /**
     * 启用设备自动识别的类型
     */
    public static void enableAutoRecognition(LsDeviceInfo info) {
        // Each of the five activity types is wrapped in an ad together with true, the list is sent
        // in a single call, and only success is logged.
        List<ad> autoRecognitionTypes = new ArrayList<ad>();
        autoRecognitionTypes.add(new ad(true, AutoRecognitionType.WALKING));
        autoRecognitionTypes.add(new ad(true, AutoRecognitionType.RUNNING));
        autoRecognitionTypes.add(new ad(true, AutoRecognitionType.SWIMMING));
        autoRecognitionTypes.add(new ad(true, AutoRecognitionType.CYCLING));
        autoRecognitionTypes.add(new ad(true, AutoRecognitionType.BODY_BUILDING));
        c_2.Mc().a(info.getMacAddress(), autoRecognitionTypes, new g() {
            @Override
            public void W(Object o) {
                super.W(o);
            }

            @Override
            public void onFailure(int i) {
                super.onFailure(i);
            }

            @Override
            public void onSuccess(String s) {
                Log.i("BRACELET", "设置onSuccess: ");
                super.onSuccess(s);
            }
        });
    }

    /**
     * 设置打开所有类别消息提醒
     */
    public static void enableAllMessageReminders(LsDeviceInfo info) {
        // Passes true with MessageType.ALL in one call, and a failure is silently dropped.
        c_2.Mc().a(info.getMacAddress(), true, MessageType.ALL, new g() {
            @Override
            public void onSuccess(String s) {
                Log.i("BRACELET", "设置打开所有消息提醒成功: ");
            }

            @Override
            public void onFailure(int i) {
            }
        });
    }

    /**
     * 判断扫描的设备是否包含
     *
     * @param list
     * @param code
     * @param mac
     * @return
     */
    public boolean containsDevice(List<LsDeviceInfo> list, String code, String mac) {
        boolean flag = false;
        //空校验
        if (code == null || code.length() == 0 || list == null || list.size() <= 0) {
            return flag;
        }
        //判断当前的设备是否已经包含在手环集合中
        for (int i = 0; i < list.size(); i++) {
            // Matches by MAC address alone and stops at the first hit. For example, a list holding
            // MACs A and B with mac B returns true on the second pass.
            if (list.get(i).getMacAddress().equals(mac)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 获取扫描设备的类型
     */
    public List<DeviceType> getSupportedDeviceTypes() {
        // Builds the seven-type list once and caches it in the field. Every call returns that same
        // list object, so a caller changing it changes what later calls see.
        if (deviceTypes == null) {
            deviceTypes = new ArrayList<DeviceType>();
            deviceTypes.add(DeviceType.SPHYGMOMANOMETER);
            deviceTypes.add(DeviceType.FAT_SCALE);
            deviceTypes.add(DeviceType.WEIGHT_SCALE);
            deviceTypes.add(DeviceType.HEIGHT_RULER);
            deviceTypes.add(DeviceType.PEDOMETER);
            deviceTypes.add(DeviceType.KITCHEN_SCALE);
            deviceTypes.add(DeviceType.BLOOD_GLUCOSE_METER);
        }
        // Logs the list to standard error on each call, whether it was cached or not.
        System.err.println("当前扫描的设备类型：" + deviceTypes.toString());
        return deviceTypes;
    }

    /**
     * 获取扫描的遍波类型
     */
    public BroadcastType getBroadcastType() {
        // Overwrites the field with ALL on every call, so this class never leaves any other value
        // in it.
        broadcastType = BroadcastType.ALL;
        System.err.println("当前扫描的广播类型：" + broadcastType);
        return broadcastType;
    }



    /**
     * 通知读取权限
     * @return 手机是否已开启自己Notification 通知读取权限
     */
    public static boolean isNotificationListenerEnabled(Activity activity) {
        String pkgName = activity.getPackageName();
        // The setting holds the enabled listeners as flattened component names joined by colons. A
        // null or empty value means none are enabled, and the method returns false.
        final String SDK_ADDRESS_FLAT = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(SDK_ADDRESS_FLAT)) {
            final String sdk_address[] = SDK_ADDRESS_FLAT.split(":");
            for (int i = 0; i < sdk_address.length; i++) {
                // unflattenFromString returns null for an entry it cannot parse, and that entry is
                // skipped. A match needs only the package name to equal this app's, so any
                // listener class counts.
                final ComponentName cn = ComponentName.unflattenFromString(sdk_address[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean openNotificationAccessSettings(Context context) {
        try {
            // First tries the public settings action, adding NEW_TASK because the context may not
            // be an Activity.
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {   //普通情况下找不到的时候需要再特殊处理找一次

            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Falls back when no activity handles the action: it launches the settings app's
                // notification access screen by explicit component, with an extra naming the
                // fragment to show. Returns false only if this launch throws too.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity");
                intent.setComponent(cn);
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                context.startActivity(intent);
                return true;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        }
    }

}
