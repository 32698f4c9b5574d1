/*
 * Builds the upload record for the operation a LockConnector is running. The constructor gathers
 * data from several places: the request's address, command type and shared key; the local pairing
 * record from KeyDatabase; the scanner's signal strength; and app-wide values from
 * DeviceFoundNotifier. The result is left at 0 until the caller sets it with setResult once the
 * outcome is known.
 */
package com.dorsario.lock.library.domain;

import android.content.Context;
import android.text.TextUtils;

import com.dorsario.lock.library.BaseRequest;
import com.dorsario.lock.library.DeviceFoundNotifier;
import com.dorsario.lock.library.LockConnector;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.scan.BluetoothScanner;

/**
 * One use of a key, as uploaded to /LockOpenLog/Upload (serialised to JSON by Gson, so the field
 * names are the upload's). createTime is in seconds; result is 2002/2003 for success, else the
 * error code.
 */
public class KeyLogBean {
    public String lockMac;
    public String lockCode;
    /** Lock category (as in the shared-key cipher). */
    public int lockType;
    public int isRemote;
    public int isAdmin;
    /** The command type sent ("05" open, "08" pair, …), "0" for NFC. */
    public String optionType;
    public long spendTime;
    public long createTime;
    public int result;
    public String blueToothChip;
    public String bluetoothProtocol;
    public int bluetoothintensity;
    public String protocol;
    public String channelId;
    public String mobileNo;
    public String userId;
    public String latitude;
    public String longitude;

    public KeyLogBean() {
    }

    /** The log of the operation a connector is running. */
    public KeyLogBean(Context context, LockConnector connector) {
        BaseRequest request = connector.getRequest();
        String address = request.getAddress();
        // Strips the colons, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; a null address gives
        // "".
        lockMac = address == null ? "" : address.replace(":", "");
        lockCode = address;
        // isRemote is 1 exactly when the request carries a shared-key entity.
        isRemote = request.getKeyEntity() != null ? 1 : 0;
        optionType = request.getCommandType();
        // A local pairing record takes priority for lockCode, isAdmin and lockType. Without one,
        // lockType comes from the shared key's category; it is 0 if the category is not a decimal
        // number or there is neither source.
        PairLockResponse local = address == null ? null : KeyDatabase.getInstance(context).findById(address);
        if (local != null) {
            lockCode = local.getLockCode();
            isAdmin = local.isAdmin() ? 1 : 0;
            lockType = local.getLockCategoryValue();
        } else if (request.getKeyEntity() != null) {
            try {
                lockType = Integer.parseInt(request.getKeyEntity().getLockType());
            } catch (NumberFormatException e) {
                lockType = 0;
            }
        }
        // createTime is in seconds, while spendTime stays in milliseconds since the request was
        // created.
        createTime = System.currentTimeMillis() / 1000;
        spendTime = System.currentTimeMillis() - request.getCreatedTime();
        Boolean le = address == null ? null : DeviceFoundNotifier.isLowEnergy(context, address);
        // An unknown answer (null) is counted as Bluetooth LE, giving "4.0"/"BLE".
        boolean lowEnergy = le == null || le;
        blueToothChip = lowEnergy ? "4.0" : "3.0";
        bluetoothProtocol = lowEnergy ? "BLE" : "SPP";
        protocol = "BLE";
        // Without an address no scanner lookup is made and the signal strength is 0.
        bluetoothintensity = address == null ? 0 : BluetoothScanner.getInstance(context).getDeviceRssi(address);
        channelId = DeviceFoundNotifier.getChannel(context);
        mobileNo = DeviceFoundNotifier.getMobileNo(context);
        userId = DeviceFoundNotifier.getUserId(context);
        latitude = DeviceFoundNotifier.getLatitude(context);
        longitude = DeviceFoundNotifier.getLongitude(context);
        // The pairing record can supply an empty lockCode, so this falls back to the address.
        if (TextUtils.isEmpty(lockCode)) {
            lockCode = address;
        }
    }

    public void setResult(int result) {
        this.result = result;
    }
}
