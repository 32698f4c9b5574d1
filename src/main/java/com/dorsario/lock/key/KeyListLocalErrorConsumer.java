/*
 * Single stateless error handler that passes each Throwable to KeyListLocalFragment's static
 * ignoreError.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class KeyListLocalErrorConsumer implements Action1 {
	/**
	 * The class has no fields, so one instance serves every subscription.
	 */
	private static final KeyListLocalErrorConsumer INSTANCE = new KeyListLocalErrorConsumer();

	private KeyListLocalErrorConsumer() {}

	public static Action1 getInstance() {
		return INSTANCE;
	}

	@Override
	public void call(Object error) {
		KeyListLocalFragment.ignoreError( (Throwable) error);
	}
}
