/*
 * Wraps getPersonalKeys as a TaskCallable so it can run as a task, with its value returned as
 * Object.
 */
package com.dorsario.lock.key;

import com.dorsario.baselib.task.TaskCallable;

/**
 * Task body that returns the manage fragment's getPersonalKeys result.
 */
final class KeyManageValueSupplier implements TaskCallable {
	private final KeyManageFragment fragment;

	private KeyManageValueSupplier(KeyManageFragment fragment) {
		this.fragment = fragment;
	}

	public static TaskCallable create(KeyManageFragment fragment) {
		return new KeyManageValueSupplier(fragment);
	}

	@Override
	public Object call() {
		// getPersonalKeys is called anew on every run, and nothing is cached.
		return fragment.getPersonalKeys();
	}
}
