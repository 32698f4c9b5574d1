package com.dorsario.lock.key;

import com.dorsario.baselib.task.TaskCallable;

/**
 * Task body that returns whatever the static loadAllKeys yields, the keys refreshKeyCount counts; a primitive result is boxed.
 */
final class KeyManageCountSupplier implements TaskCallable {
	private final KeyManageFragment fragment;

	private KeyManageCountSupplier(KeyManageFragment fragment) {
		this.fragment = fragment;
	}

	public static TaskCallable create(KeyManageFragment fragment) {
		return new KeyManageCountSupplier(fragment);
	}

	@Override
	public Object call() {
		return KeyManageFragment.loadAllKeys();
	}
}
