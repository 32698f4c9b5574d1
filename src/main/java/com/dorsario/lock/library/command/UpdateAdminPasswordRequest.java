/*
 * Type "01" request that replaces the admin password. In the text payload, the new password fills
 * the slot after the secret, where other requests repeat the secret. encodeProto converts the
 * password with Utils.hexStringToBytes and sends it in a TSLUpdateKeyPasswordRequest with type 0.
 * That type value is the only difference from UpdateUserPasswordRequest's protobuf, which uses
 * type 1.
 */
package com.dorsario.lock.library.command;

import com.google.protobuf.ByteString;
import com.dorsario.lock.TSLLocalKey;
import com.dorsario.lock.library.BaseRequest;
import com.dorsario.lock.library.util.Utils;

import java.util.Date;

public class UpdateAdminPasswordRequest extends BaseRequest {
    private final String adminPassword;

    public UpdateAdminPasswordRequest(String uuid, String secret, String adminPassword) {
        super(uuid, "01");
        setSecret(secret);
        this.adminPassword = adminPassword;
    }

    @Override
    protected String buildPayload() {
        StringBuilder sb = new StringBuilder(48);

        sb.append(getTypePrefix())
                .append(getUUID())
                .append(getSecret())
                .append(getAdminPassword())
                .append(getTime())
                .append(getTypeSuffix());

        return sb.toString();
    }

    @Override
    protected byte[] encodeProto() {
        byte[] bytes = Utils.hexStringToBytes(getAdminPassword());
        TSLLocalKey.TSLUpdateKeyPasswordRequest request = TSLLocalKey.TSLUpdateKeyPasswordRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setNewPassword(ByteString.copyFrom(bytes))
                .setType(0)
                .build();
        return request.toByteArray();
    }

    public String getAdminPassword() {
        return adminPassword;
    }

    @Override
    protected String getTime() {
        return timeFormat.format(new Date());
    }
}
