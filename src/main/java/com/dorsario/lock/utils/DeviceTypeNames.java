/*
 * Fixed lookup from server type code to Chinese display name; the map is read-only, so put throws
 * UnsupportedOperationException, and an unknown code gives null.
 */
package com.dorsario.lock.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Display names of the smart devices by the type code the server uses (gateways are added as
 * type "6").
 */
public final class DeviceTypeNames {
    public static final Map<String, String> deviceTypeNames;

    static {
        Map<String, String> names = new HashMap<>();
        names.put("6", "智能网关");
        deviceTypeNames = Collections.unmodifiableMap(names);
    }

    private DeviceTypeNames() {
    }
}
