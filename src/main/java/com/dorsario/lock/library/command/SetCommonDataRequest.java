/*
 * Type "67" request that sets common data. Its text layout matches CommonDataRequest, with the
 * constructor's secret written twice after the UUID. Its protobuf is a TSLCommonDataRequest
 * holding only the uid index.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.TSLPublic;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class SetCommonDataRequest extends BaseRequest{
	public SetCommonDataRequest(String uuid, String secret) {
		super(uuid, "67");
		setSecret(secret);
	}

	@Override
	protected String buildPayload() {
		StringBuilder sb = new StringBuilder(48);

		sb.append(getTypePrefix())
		.append(getUUID())
		.append(getSecret())
		.append(getSecret())
		.append(getTime())
		.append(getTypeSuffix());

		return sb.toString();
	}


	@Override
	protected byte[] encodeProto() {
		TSLPublic.TSLCommonDataRequest tslCommonDataRequest = TSLPublic.TSLCommonDataRequest.newBuilder()
				.setUidIndex(Integer.valueOf(getUidIndex()))
				.build();
		return tslCommonDataRequest.toByteArray();
	}

	@Override
	protected String getTime() {
		return timeFormat.format(new Date());
	}

}
