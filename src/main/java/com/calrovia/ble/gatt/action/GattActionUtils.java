/*
 * Static helpers that bucket a millisecond timestamp by how long ago it was, and map GATT error
 * codes to coarser exception types.
 */
package com.calrovia.ble.gatt.action;

import com.calrovia.ble.bean.constant.TimePeriod;

/**
 * 蓝牙动作行为.
 * 
 *
 */
public class GattActionUtils {
	public static TimePeriod getTimePeriod(long timeStamp) {
		TimePeriod timePeriod = TimePeriod.UNKNOWN;
		// A zero timestamp means unset, so the result stays UNKNOWN.
		if (timeStamp != 0) {
			// 已经过的秒数
			int timePass = (int) ((System.currentTimeMillis() - timeStamp) / 1000L);
			// Seconds elapsed, truncated: a stamp 90,500 ms old gives 90, landing in PERIOD_120;
			// exactly 600 gives PERIOD_MAX, and a future stamp gives a negative count that matches
			// no branch and stays UNKNOWN.
			if (timePass >= 0 && timePass <= 5) {
				timePeriod = TimePeriod.PERIOD_5;
			} else if (timePass > 5 && timePass <= 60) {
				timePeriod = TimePeriod.PERIOD_60;
			} else if (timePass > 60 && timePass <= 120) {
				timePeriod = TimePeriod.PERIOD_120;
			} else if (timePass > 120 && timePass <= 300) {
				timePeriod = TimePeriod.PERIOD_300;
			} else if (timePass > 300 && timePass < 600) {
				timePeriod = TimePeriod.PERIOD_600;
			} else if (timePass >= 600) {
				timePeriod = TimePeriod.PERIOD_MAX;
			}
		}
		return timePeriod;
	}

	/**
	 * 获取异常类型.
	 */
	public static GattExceptionType getExceptionType(int errorCode) {
		// Three connect-failure codes collapse into CONNECT_EXCEPTION; any code not listed falls
		// through to BLUETOOTH_EXCEPTION.
		if (GattErrorCode.GATT_RESOURCE_BLOCKING.getCode() == errorCode) {
			return GattExceptionType.BLUETOOTH_UNAVAILIABLE;

		} else if (GattErrorCode.FREQUENTLY_DISCONNECTED.getCode() == errorCode) {
			return GattExceptionType.FREQUENTLY_DISCONNECT_EXCEPTION;

		} else if (GattErrorCode.CONNECT_FAILURE_WITH_SCAN_RESULT.getCode() == errorCode
				|| GattErrorCode.CONNECT_FAILURE_WITHOUT_SCAN_RESULT.getCode() == errorCode
				|| GattErrorCode.CONNECT_FAILURE.getCode() == errorCode) {
			return GattExceptionType.CONNECT_EXCEPTION;

		} else if (GattErrorCode.ABNORMAL_DISCONNECTED.getCode() == errorCode) {
			return GattExceptionType.ABNORMAL_DISCONNECT_EXCEPTION;

		} else {
			return GattExceptionType.BLUETOOTH_EXCEPTION;
		}
	}
}
