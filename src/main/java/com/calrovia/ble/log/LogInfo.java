/*
 * Plain data holder for one log record, built by AbstractLogger's create methods and read back by
 * its log method.
 */
package com.calrovia.ble.log;

import com.calrovia.ble.core.log.event.EventType;

/**
 * 日志信息.
 * 
 *
 */
public class LogInfo {
	private String macAddress;
	private EventType eventType;
	private String message;
	private String type;
	/**
	 * 1 for info, 2 for error and 3 for warn from the fixed factories; createLevelLog can store
	 * any int.
	 */
	private int logLevel;
	/**
	 * Defaults to false, so records from createLevelLog are not persisted by AbstractLogger.log.
	 */
	private boolean saveFile = false;
	private boolean success = false;
	
	public EventType getEventType() {
		return eventType;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSaveFile(boolean saveFile) {
		this.saveFile = saveFile;
	}

	public void setType(String type) {
		this.type = type;
	}

	
	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getType() {
		return type;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public boolean isSaveFile() {
		return saveFile;
	}
	
	

	/**
	 * Labels the two booleans isSuccess and isSaveFile, matching their getters rather than the
	 * field names.
	 */
	@Override
	public String toString() {
		return "LogInfo [macAddress=" + macAddress + ", eventType=" + eventType + ", isSuccess=" + success
				+ ", message=" + message + ", type=" + type + ", logLevel=" + logLevel + ", isSaveFile=" + saveFile
				+ "]";
	}
	
	
}
