/*
 * Type "22" request that replaces the user password. In the text payload, the new password follows
 * the secret where other requests repeat the secret. encodeProto converts the password with
 * Utils.hexStringToBytes into a TSLUpdateKeyPasswordRequest with type 1, matching
 * UpdateAdminPasswordRequest apart from that type value.
 */
package com.dorsario.lock.library.command;

import com.google.protobuf.ByteString;
import com.dorsario.lock.TSLLocalKey;
import com.dorsario.lock.library.BaseRequest;
import com.dorsario.lock.library.util.Utils;

import java.util.Date;

public class UpdateUserPasswordRequest extends BaseRequest {
    private final String newPassword;

    public UpdateUserPasswordRequest(String uuid, String secret, String newPassword) {
        super(uuid, "22");
        setSecret(secret);
        this.newPassword = newPassword;
    }

    @Override
    protected String buildPayload() {
        StringBuilder sb = new StringBuilder(48);

        sb.append(getTypePrefix())
                .append(getUUID())
                .append(getSecret())
                .append(getNewPassword())
                .append(getTime())
                .append(getTypeSuffix());

        return sb.toString();
    }

    @Override
    protected byte[] encodeProto() {
        byte[] bytes = Utils.hexStringToBytes(getNewPassword());
        TSLLocalKey.TSLUpdateKeyPasswordRequest request = TSLLocalKey.TSLUpdateKeyPasswordRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setNewPassword(ByteString.copyFrom(bytes))
                .setType(1)
                .build();
        return request.toByteArray();
    }
    
    public String getNewPassword() {
        return newPassword;
    }

    @Override
    protected String getTime() {
        return timeFormat.format(new Date());
    }
}
