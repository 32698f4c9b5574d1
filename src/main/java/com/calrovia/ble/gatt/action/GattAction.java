/*
 * Mutable record of one device's GATT connection: its MAC address, connection handle, request,
 * success and disconnect timestamps, an elapsed-time bucket, an action type and a count. Fields
 * are filled through setters after construction, and toString dumps them all for logging.
 */
package com.calrovia.ble.gatt.action;

import android.bluetooth.BluetoothGatt;

import com.calrovia.ble.bean.constant.TimePeriod;

/**
 * 蓝牙连接动作.
 * 
 *
 */
public class GattAction {
	// 连接的设备
	private String macAddress;
	// gatt信息
	private BluetoothGatt gatt;
	// 连接请求时间
	private long connectRequestTime;
	// 连接成功时间
	private long connectSuccessTime;
	// 断开连接时间
	private long disconnectTime;
	// 时间段
	private TimePeriod timePeriod;
	// 动作类型
	private GattActionType actionType;
	// 出现次数
	private int appearedTimes;

	
	/**
	 * Starts with a null gatt, zero timestamps and UNKNOWN period and type; the MAC address is set
	 * only here, as it has no setter.
	 */
	public GattAction(String macAddress) {
		this.macAddress = macAddress;
		this.gatt = null;
		this.connectRequestTime = 0;
		this.connectSuccessTime = 0;
		this.disconnectTime = 0;
		this.timePeriod = TimePeriod.UNKNOWN;
		this.actionType = GattActionType.UNKNOWN;
		this.appearedTimes = 0;
	}

	public GattActionType getActionType() {
		return actionType;
	}

	public long getConnectRequestTime() {
		return connectRequestTime;
	}

	/**
	 * Zero means not yet recorded; GattActionUtils.getTimePeriod maps a zero timestamp to UNKNOWN.
	 */
	public void setConnectRequestTime(long connectRequestTime) {
		this.connectRequestTime = connectRequestTime;
	}

	public void setGatt(BluetoothGatt gatt) {
		this.gatt = gatt;
	}

	public void setActionType(GattActionType actionType) {
		this.actionType = actionType;
	}

	public void setTimePeriod(TimePeriod timePeriod) {
		this.timePeriod = timePeriod;
	}

	public long getConnectSuccessTime() {
		return connectSuccessTime;
	}

	public void setConnectSuccessTime(long connectSuccessTime) {
		this.connectSuccessTime = connectSuccessTime;
	}

	public long getDisconnectTime() {
		return disconnectTime;
	}

	public void setDisconnectTime(long disconnectTime) {
		this.disconnectTime = disconnectTime;
	}

	

	@Override
	public String toString() {
		// The label reads BluetoothGattAction, and gatt prints through its own toString or as
		// null.
		return "BluetoothGattAction [macAddress=" + macAddress + ", gatt=" + gatt + ", connectRequestTime="
				+ connectRequestTime + ", connectSuccessTime=" + connectSuccessTime + ", disconnectTime="
				+ disconnectTime + ", timePeriod=" + timePeriod + ", actionType=" + actionType + ", appearedTimes="
				+ appearedTimes + "]";
	}
}
