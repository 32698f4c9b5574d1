// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// core.log.event.EventType, the kind of SDK event a log line is about.
package com.calrovia.ble.core.log.event;

public enum EventType {
    INITIALIZE, CONNECT, DISCONNECT, DATA_RECEIVE, SETTING
}
