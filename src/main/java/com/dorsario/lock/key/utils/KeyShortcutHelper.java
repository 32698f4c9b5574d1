/*
 * Static helpers for key-related UI. They send launcher broadcasts to add or remove home-screen
 * shortcuts that open MainActivity with action "open_door". They also resolve display names saved
 * in AppPreferences, map numeric key or user types and DeviceBean types to string and drawable
 * resources, and mask phone numbers.
 */
package com.dorsario.lock.key.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.key.bean.DeviceBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.library.util.JsonBridge;
import com.dorsario.lock.lite.R;

public class KeyShortcutHelper {

    private static final String TAG = KeyShortcutHelper.class.getName();

    /**
     * The launch intent marks the shortcut as a single-key one and carries the key id in "key_id".
     * removeKeyShortcut rebuilds the same intent and name, so the removal request describes the
     * same shortcut.
     */
    public static void createKeyShortcut(Context context, KeyBean bean){
        Intent shortcutintent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutintent.putExtra("duplicate", false);
        // 快捷方式的图标
        Intent.ShortcutIconResource iconRef = Intent.ShortcutIconResource
                .fromContext(context, R.mipmap.ic_shortcut);

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("open_door");
        intent.putExtra("extra.key.id", "extra.key.id");
        intent.putExtra("key_id", bean.id);
        intent.putExtra("extra.change_tab", 0);

        // 快捷方式的标题
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, bean.name);
        // 快捷方式的图标
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRef);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcutintent);
        // The success toast appears right after the broadcast is sent; the launcher's handling of
        // the broadcast is not checked.
        ToastUtils.show(context.getString(R.string.key_hint_create_launcher_success), context);
    }

    /*
     * 创建一键开门桌面快捷方式
     */
    public static void createOneKeyShortcut(Context context,String shortcutName) {
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutintent.putExtra("duplicate", false); // 不允许重复创建
        Intent.ShortcutIconResource iconRef = Intent.ShortcutIconResource.fromContext(context,
                 R.mipmap.unlocking_icon);
        Intent intent = new Intent(context, MainActivity.class);  // 关联一个新的Intent为MainActivity
        intent.setAction("open_door");
        intent.putExtra("extra.one_key", "extra.one_key");
        intent.putExtra("extra.change_tab", 0);

        // 快捷方式的标题，显示文字
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        // 快捷方式的图标
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRef);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);  // 关联的intent
        context.sendBroadcast(shortcutintent);  // 发送广播来发送快捷启动消息
        ToastUtils.show(context.getString(R.string.create_success), context);
    }

    public static void removeKeyShortcut(Context context,KeyBean bean){
        // Must match the extras in createKeyShortcut (action, marker, key_id and tab). If either
        // side changes without the other, the removal no longer describes the same shortcut.
        Intent intent = new Intent(context,MainActivity.class);
        intent.setAction("open_door");
        intent.putExtra("extra.key.id", "extra.key.id");
        intent.putExtra("key_id", bean.id);
        intent.putExtra("extra.change_tab", 0);
        Intent delsc  =   new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        delsc.putExtra(Intent.EXTRA_SHORTCUT_NAME, bean.name);
        delsc.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        delsc.putExtra("duplicate", false);
        context.sendBroadcast(delsc);
    }

    /**
     * The saved JSON is stored under the key's id. Its name is used only if the parsed bean has
     * the same id; otherwise, or if nothing is saved, the bean's own name is returned.
     */
    public static String getStoredName(Context context, KeyBean bean) {
        String result = null;
        String jsonData = AppPreferences.getStoredValue(context, bean.id);
        if (!TextUtils.isEmpty(jsonData)) {
            KeyBean storedKeyBean = (KeyBean) JsonBridge.getInstance().fromJson(jsonData, new TypeToken<KeyBean>() {
            }.getType());
            if (bean.id.equals(storedKeyBean.id)) {
                result = storedKeyBean.name;
            } else {
                result = bean.name;
            }
        } else {
            result = bean.name;
        }
        return result;
    }

    /**
     * Types 1 to 4 each map to a string; every other value gives the unknown label.
     */
    static public String getUserTypeName(Context context, int keyType) {
        String strinKeyType;
        switch (keyType) {
            case 1:
                strinKeyType = context.getResources().getString(R.string.user_type_bluetooth);
                break;
            case 2:
                strinKeyType = context.getResources().getString(R.string.user_type_password);
                break;
            case 3:
                strinKeyType = context.getResources().getString(R.string.user_type_finger_print);
                break;
            case 4:
                strinKeyType = context.getResources().getString(R.string.user_type_nfc);
                break;
            default:
                strinKeyType = context.getResources().getString(R.string.user_type_unknown);
        }
        return strinKeyType;
    }

    /**
     * Uses the same type numbers as getUserTypeName; unmatched values fall back to the default
     * avatar.
     */
    static public int getUserTypeIcon(int keyType) {
        int resId;
        switch (keyType) {
            case 1:
                resId = R.drawable.ic_user_bluetooth;
                break;
            case 2:
                resId = R.drawable.ic_user_passwd;
                break;
            case 3:
                resId = R.drawable.ic_user_finger_print;
                break;
            case 4:
                resId = R.drawable.ic_user_nfc;
                break;
            default:
                resId = R.drawable.default_avatar;
        }
        return resId;
    }

    public static String maskPhone(String phone) {
        // Numbers shorter than 11 characters, or empty, come back unchanged. Otherwise the four
        // characters before the last four are replaced, for example "12345678901" becomes
        // "123****8901".
        if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
            int len = phone.length();
            String remain = phone.substring(0, len - 8);
            remain = remain + "****";
            remain = remain + phone.substring(len - 4);
            return remain;
        }
        return phone;
    }

    /**
     * Several ids share an icon (for example 6, 96 and 101 all give the village icon), and any id
     * not listed gives the unknown-type icon.
     */
    public static int getKeyTypeIcon(int kId) {
        int drawId;
        if (0 == kId) {
            drawId = R.drawable.ic_key_type_home_door;
        } else if (10 == kId) {
            drawId = R.drawable.ic_key_type_ds;
        } else if (97 == kId || 102 == kId) {
            drawId = R.drawable.ic_key_type_building_door;
        } else if (95 == kId) {
            drawId = R.drawable.ic_key_type_gate;
        } else if (6 == kId || 96 == kId) {
            drawId = R.drawable.ic_key_type_village;
        } else if (13 == kId) {
            drawId = R.drawable.ic_key_type_hotel;
        } else if (11 == kId || 12 == kId || 99 == kId || 100 == kId) {
            drawId = R.drawable.ic_key_type_elevator;
        } else if (8 == kId) {
            drawId = R.drawable.ic_key_type_talk_door;
        } else if (101 == kId) {
            drawId = R.drawable.ic_key_type_village;
        } else {
            drawId = R.drawable.ic_key_type_unknown;
        }

        return drawId;
    }

    public static int getNearbyIcon(DeviceBean device){
        // The initial value is always overwritten, because every branch, including the final else,
        // assigns resId.
        int resId = R.drawable.ic_device_nearby_village;
        if(device.deviceType == DeviceBean.KeyType.COMPANY){
            resId = R.drawable.ic_device_nearby_gate;
        }else if(device.deviceType == DeviceBean.KeyType.FAMILY){
            resId = R.drawable.ic_device_nearby_home;
        }else if(device.deviceType == DeviceBean.KeyType.VILLAGE){
            resId = R.drawable.ic_device_nearby_village;
        }else if(device.deviceType == DeviceBean.KeyType.DISUO){
            resId = R.drawable.ic_device_nearby_garage;
        }else if(device.deviceType == DeviceBean.KeyType.VILLAGE_PUBLIC){
            resId = R.drawable.ic_device_nearby_village;
        } else if (device.deviceType == DeviceBean.KeyType.HOTEL) {
            resId = R.drawable.ic_device_nearby_hotel;
        } else if (device.deviceType == DeviceBean.KeyType.ELEVATOR_IN) {
            resId = R.drawable.ic_device_nearby_elevator;
        } else if (device.deviceType == DeviceBean.KeyType.TAlk) {
            resId = R.drawable.ic_device_nearby_talk;
        } else if (device.deviceType == DeviceBean.KeyType.FK) {
            resId = R.drawable.ic_device_nearby_fukai;
        } else {
            resId = R.drawable.ic_device_nearby_other;
        }

        return resId;
    }

    /**
     * Returns a string resource id, not text. COMPANY and VILLAGE_PUBLIC both map to the gate
     * category.
     */
    public static int getDeviceCategory(DeviceBean device) {
        int category;
        if (device.deviceType == DeviceBean.KeyType.FAMILY) {
            category = R.string.key_cate_home;
        } else if (device.deviceType == DeviceBean.KeyType.VILLAGE) {
            category = R.string.key_cate_village;
        } else if (device.deviceType == DeviceBean.KeyType.COMPANY) {
            category = R.string.key_cate_gate;
        } else if (device.deviceType == DeviceBean.KeyType.DISUO) {
            category = R.string.device_cate_auto;
        } else if (device.deviceType == DeviceBean.KeyType.VILLAGE_PUBLIC) {
            category = R.string.key_cate_gate;
        } else if (device.deviceType == DeviceBean.KeyType.HOTEL) {
            category = R.string.device_cate_hotel;
        } else if (device.deviceType == DeviceBean.KeyType.ELEVATOR_IN) {
            category = R.string.device_cate_elevator;
        } else if (device.deviceType == DeviceBean.KeyType.TAlk) {
            category = R.string.key_cate_talk;
        } else if (device.deviceType == DeviceBean.KeyType.FK) {
            category = R.string.key_cate_fk;
        } else {
            category = R.string.other;
        }
        return category;
    }
}
