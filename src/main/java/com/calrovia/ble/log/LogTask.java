package com.calrovia.ble.log;

import com.calrovia.ble.core.log.event.EventType;
import com.calrovia.ble.core.log.event.LogCallback;

class LogTask implements Runnable {
	final LogSaver owner;
	private final EventType eventType;
	private final String tag;
	private final LogCallback callback;
	LogTask(LogSaver owner, EventType eventType,
			String tag,LogCallback callback) {
		this.owner = owner;
		this.eventType = eventType;
		this.tag = tag;
		this.callback = callback;
	}

	@Override
	public void run() {
		// Checks isEventEnabled when run, not when created. Disabled events go to
		// LogSaver.discard instead of deliver.
		if (owner.isEventEnabled(eventType)) {
			this.owner.deliver(tag, callback);
		} else {
			owner.discard(tag, callback);
		}
	}

}
