package com.dorsario.lock.key;

import com.dorsario.baselib.task.TaskCallable;

/**
 * Task body that returns whatever the fragment's getCategories yields, run through the
 * TaskCallable interface.
 */
final class DialogValueSupplier implements TaskCallable {
	private final KeyListDialogFragment fragment;

	private DialogValueSupplier(KeyListDialogFragment fragment) {
		this.fragment = fragment;
	}

	public static TaskCallable create(KeyListDialogFragment fragment) {
		return new DialogValueSupplier(fragment);
	}

	@Override
	public Object call() {
		return fragment.getCategories();
	}
}
