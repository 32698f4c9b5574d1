/*
 * Base for loggers that build LogInfo records and route them to LogWriter and to the LogSaver
 * singleton. The create methods only build a record; nothing is written until a caller passes it
 * to log, which checks logEnabled and the record's saveFile flag separately.
 */
package com.calrovia.ble.log;

import com.calrovia.ble.core.log.event.EventType;

/**
 * log 记录类。
 * 
 */
public abstract class AbstractLogger {

	/**
	 * Gates only the LogWriter output; saving through LogSaver is unaffected.
	 */
	protected boolean logEnabled = true;
	/***
	 * 
	 * @param macAddress  //当前操作的mac地址
	 * @param message  //当前的描述
	 * @param eventType //当前事件类型
	 * @param type   //附加类型，比如说小类，方便分析错误数据
	 * @param success  // 当前函数 是否执行成功
	 */
	public LogInfo createErrorLog(String macAddress, String message, EventType eventType, String type, boolean success) {
		LogInfo logInfo = new LogInfo();
		// Error is level 2; info uses 1 and warn 3, the three factories otherwise setting
		// identical fields with saveFile true.
		logInfo.setLogLevel(2);
		logInfo.setMessage(message);
		logInfo.setEventType(eventType);
		logInfo.setMacAddress(macAddress);
		logInfo.setSaveFile(true);
		logInfo.setSuccess(success);
		logInfo.setType(type);
		return logInfo;
	}

	public void log(LogInfo logInfo) {
		// Null records are ignored.
		if (logInfo != null) {
			if (logEnabled) {
				LogWriter.log(this, logInfo.getMessage(), logInfo.getLogLevel());
			}
			if (logInfo.isSaveFile()) {
				LogSaver.getInstance().save(logInfo.getMacAddress(), logInfo.getEventType(), logInfo.isSuccess(),
						logInfo.getMessage(), logInfo.getType());
			}
		}
	}
	public LogInfo createInfoLog(String macAddress,String message,EventType eventType,String type,boolean success) {
		LogInfo logInfo = new LogInfo();
		logInfo.setLogLevel(1);
		logInfo.setMessage(message);
		logInfo.setEventType(eventType);
		logInfo.setMacAddress(macAddress);
		logInfo.setSaveFile(true);
		logInfo.setSuccess(success);
		logInfo.setType(type);
		return logInfo;
	}
	public LogInfo createWarnLog(String macAddress,String message,EventType eventType,String type,boolean success) {
		LogInfo logInfo = new LogInfo();
		logInfo.setLogLevel(3);
		logInfo.setMessage(message);
		logInfo.setEventType(eventType);
		logInfo.setMacAddress(macAddress);
		logInfo.setSaveFile(true);
		logInfo.setSuccess(success);
		logInfo.setType(type);
		return logInfo;
	}


	
	

	/**
	 * Sets only message and level, leaving saveFile false, so log writes it to LogWriter but never
	 * saves it.
	 */
	public LogInfo createLevelLog(String message,int level) {
		LogInfo logInfo = new LogInfo();
		logInfo.setLogLevel(level);
		logInfo.setMessage(message);
		return logInfo;
	}



}
