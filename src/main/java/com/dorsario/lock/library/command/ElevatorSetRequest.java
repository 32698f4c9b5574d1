/*
 * Turns an elevator setting on or off. The text payload writes it as "01" or "00" after the uid
 * index, and the protobuf sends it as a boolean in a TSLTKEmployeeSetRequest. The time uses
 * employeeTimeFormat rather than timeFormat.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.TSLDeviceSet;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class ElevatorSetRequest extends BaseRequest {
    
    private boolean elevator;

    @Override
    protected String buildPayload() {
        StringBuilder sb = new StringBuilder(64);
        
        sb.append(getTypePrefix())
            .append(getUUID())
            .append(getSecret())
            .append(getTime())
            .append(getUidIndex())
            .append(elevator ? "01" : "00")
            .append(getTypeSuffix());
        
        return sb.toString();
    }

    @Override
    protected byte[] encodeProto() {
        TSLDeviceSet.TSLTKEmployeeSetRequest tslTKEmployeeSetRequest = TSLDeviceSet.TSLTKEmployeeSetRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setElevator(elevator)
                .build();
        
        return tslTKEmployeeSetRequest.toByteArray();
    }

    @Override
    protected String getTime() {
        return employeeTimeFormat.format(new Date());
    }
    
    /**
     * Passes null for both UUID and type, so nothing is set here, and elevator stays false until
     * assigned.
     */
    protected ElevatorSetRequest() {
        super(null, null);
    }
}
