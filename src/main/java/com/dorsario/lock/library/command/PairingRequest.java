/*
 * Builds a pairing request carrying a new secret, the admin state, and the phone's country code
 * and number. The text form places the old secret, the current secret, time, admin flag, flag code
 * and an address code made from the phone. The protobuf form holds the UUID text, the hex-decoded
 * new secret, and a digits-only phone and country code. The constructor's uuid doubles as
 * oldSecret, which getSecret falls back to.
 */
package com.dorsario.lock.library.command;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.dorsario.lock.TSLLocalKey;
import com.dorsario.lock.TSLPublic;
import com.dorsario.lock.library.BaseRequest;
import com.dorsario.lock.library.DeviceFoundNotifier;
import com.dorsario.lock.library.util.Utils;

public class PairingRequest extends BaseRequest {

    @Override
    protected String genSendString() {
        StringBuilder value = new StringBuilder(64);
        String secret = getSecret();
        if (TextUtils.isEmpty(secret)) {
            secret = oldSecret;
        }

        String addressCode = getAddressCode(phone);
        value.append(getHeader())
                .append(getUUID())
                .append(oldSecret)
                .append(secret)
                .append(getTime())
                .append(getAdminFlag())
                .append(getFlagCode())
                .append(addressCode);
        return value.toString();
    }

    /**
     * Drops the first two characters of the broadcast name built for this phone, then prefixes
     * "00" when the address mode is "5" and "01" otherwise, so the result keeps the name's length.
     * For example, a name "XY1234" gives "001234" or "011234".
     */
    private String getAddressCode(String number) {
        String s = Utils.buildBroadcastName(mContext,number, null, 0);
        s = s.substring(2);


        String addrMode = DeviceFoundNotifier.getAddressMode(mContext);
        if ("5".equals(addrMode)) {
            s = "00" + s;
        } else {
            s = "01" + s;
        }

        return s;
    }

    /**
     * Keeps ASCII digits only, in order: "+44 20-7" gives "44207", and null gives "".
     */
    private String digitsOnly(String phone) {
        if (phone == null) {
            return "";
        }
        String nums = "";
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (c >= '0' && c <= '9') {
                nums += c;
            }
        }
        return nums;
    }

    @Override
    protected byte[] genProtoData() {
        int time = (int) (System.currentTimeMillis() / 1000);
        // getSecretKey has no oldSecret fallback, so the new password comes only from the secret
        // given to the constructor.
        byte[] newPsd = Utils.hexStringToBytes(getSecretKey());

        TSLLocalKey.TSLPairingRequest request = TSLLocalKey.TSLPairingRequest.newBuilder()
                .setKeyUid(ByteString.copyFromUtf8(getUUID()))
                .setNewPassword(ByteString.copyFrom(newPsd))
                .setIsAdmin(admin)
                .setPhoneType(TSLPublic.TSLDeviceType.ANDROID)
                .setCurrentTime(time)
                .setCountryCode(digitsOnly(mCountryCode))
                .setPhoneNumber(digitsOnly(phone))
                .setLockAdminPassword(lockAdminPassword != null ? lockAdminPassword : "")
                .build();
        return request.toByteArray();
    }

    private final boolean admin;
    private final String secret;

    private String mCountryCode;
    private final String phone;
    private String lockAdminPassword;
    /**
     * getAddressCode needs this for both the broadcast name and the address mode.
     */
    private Context mContext;

    public String getAdminFlag() {
        return admin ? "01" : "00";
    }

    public PairingRequest(Context ctx, String advName, String appName, String uuid, String secret, boolean admin, String countryCode,String phone, String lockAdminPassword) {
        // An admin request or an advName beginning with "DS1_" passes "08", and any other request
        // passes "09". When admin is false, advName is dereferenced and must not be null.
        super(appName, admin || advName.startsWith("DS1_") ? "08" : "09");
        setUUID(uuid);
        // Callers pass the typed pair password here; LockConnector replaces the uuid, the lock checks it as the old secret.
        if (!TextUtils.isEmpty(uuid)) oldSecret = uuid;
        this.admin = admin;
        this.secret = secret;
        this.phone = phone;
        this.mCountryCode=countryCode;
        this.lockAdminPassword = lockAdminPassword;
        mContext = ctx;
        // The lock's admin password has room only in the protobuf form, sealed with the secret the lock checks.
        if (!TextUtils.isEmpty(lockAdminPassword)) { setEncrypted(true); setSecret(oldSecret); }
    }

    /**
     * Dynamic dispatch routes every getSecret call on this object here, including calls made from
     * BaseRequest.
     */
    @Override
    public String getSecret() {
        String secret = this.secret;
        if (TextUtils.isEmpty(secret)) {
            secret = oldSecret;
        }

        return secret;
    }

    /**
     * Unlike getSecret, a null or empty secret gives "" here, with no fallback.
     */
    public String getSecretKey() {
        String secret = this.secret;
        if (TextUtils.isEmpty(secret)) {
            secret = "";
        }

        return secret;
    }

}
