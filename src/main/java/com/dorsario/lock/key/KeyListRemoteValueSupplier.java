/*
 * Lets the remote fragment's loadVillageGroups run as a task, handing its value back as Object
 * through TaskCallable.
 */
package com.dorsario.lock.key;

import com.dorsario.baselib.task.TaskCallable;

/**
 * Task body that returns the remote fragment's loadVillageGroups result.
 */
final class KeyListRemoteValueSupplier implements TaskCallable {
	private final KeyListRemoteFragment fragment;

	private KeyListRemoteValueSupplier(KeyListRemoteFragment fragment) {
		this.fragment = fragment;
	}

	public static TaskCallable create(KeyListRemoteFragment fragment) {
		return new KeyListRemoteValueSupplier(fragment);
	}

	@Override
	public Object call() {
		// The value comes back typed as Object, so whoever consumes the task result must cast it
		// back.
		return fragment.loadVillageGroups();
	}
}
