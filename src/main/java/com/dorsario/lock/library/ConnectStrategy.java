/*
 * Defines the three calls LockConnector uses to drive a BleConnector or GattConnector link.
 */
package com.dorsario.lock.library;

/**
 * 蓝牙连接操作接口
 */
public interface ConnectStrategy {
    void connect(LockCallback cb);

    void cancelConnect();

    void retryConnect(LockCallback cb);
}
