/*
 * Static checks run before an open: whether Bluetooth or the network can be used, whether location
 * is on, and whether the needed permissions are granted. A dialog sends the user to the Bluetooth
 * settings, with at most one on screen at a time. Two public static flags hold the dialog and
 * settings state for all callers.
 */
package com.dorsario.lock.key.opendoor;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.dorsario.baselib.util.NetworkUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.lock.lite.R;

public class OpenDoorChecker {

    /**
     * Set when the dialog is shown and cleared by either of its buttons, so repeated calls do not
     * stack dialogs.
     */
    public static boolean dialogShowing = false;
    /**
     * Set when the user is sent to Bluetooth settings; nothing in this class clears it.
     */
    public static boolean bluetoothSettingsOpened = false;
    /**
     * False when the device has no Bluetooth adapter.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return !(adapter == null || !adapter.isEnabled());
    }
    /**
     * @param context Context
     * @return 是否启用了蓝牙或可通过网络开锁
     */
    public static boolean isBluetoothOrNetworkAvailable(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // False only when Bluetooth is off or absent and the network is also down; e.g. Bluetooth
        // off with network up gives true.
        return !((adapter == null || !adapter.isEnabled()) && !NetworkUtils.isNetworkAvailable(context));
    }


    public static void showBluetoothDialog(final Activity activity) {
        if (!dialogShowing) {
            CustomDialog dialog = new CustomDialog(activity);
            // The dialog cannot be dismissed by back or an outside tap, so it closes through its
            // buttons, which reset dialogShowing.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(R.string.bluetooth_enable);
            dialog.setPositiveButton(R.string.setting_bluetooth, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    bluetoothSettingsOpened = true;
                    dialogShowing = false;
                }
            });

            dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogShowing = false;
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialogShowing = true;
            dialog.show();
        }
    }




    @SuppressWarnings("deprecation")
	public static boolean isLocationEnabled(Context context) {
        // On API 19 and later the LOCATION_MODE setting decides, and a missing setting counts as
        // off; earlier versions treat an empty allowed-providers list as off.
        boolean enabled = true;
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            try {
                int locationMode = Settings.Secure.getInt(
                        context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                enabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                enabled = false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            enabled = !TextUtils.isEmpty(locationProviders);
        }
        return enabled;
    }

    public static boolean hasLocationPermissions(Context context) {
        // True only if location is on or the network is available, and coarse location, fine
        // location and phone-state permissions are all granted.
        return (isLocationEnabled(context) || NetworkUtils.isNetworkAvailable(context)) &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
