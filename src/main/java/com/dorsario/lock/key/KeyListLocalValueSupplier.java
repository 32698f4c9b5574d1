/*
 * Task body that returns the local fragment's getKeyList result as an Object to whatever runs the
 * TaskCallable.
 */
package com.dorsario.lock.key;

import com.dorsario.baselib.task.TaskCallable;

final class KeyListLocalValueSupplier implements TaskCallable {
	private final KeyListLocalFragment fragment;

	private KeyListLocalValueSupplier(KeyListLocalFragment fragment) {
		this.fragment = fragment;
	}

	public static TaskCallable create(KeyListLocalFragment fragment) {
		return new KeyListLocalValueSupplier(fragment);
	}

	@Override
	public Object call() {
		// The fragment is called again on every run, and nothing is cached.
		return fragment.getKeyList();
	}
}
