/*
 * Single stateless handler that passes each error to KeyListRemoteFragment's static ignoreError.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class KeyListRemoteErrorConsumer implements Action1 {
	private static final KeyListRemoteErrorConsumer INSTANCE = new KeyListRemoteErrorConsumer();

	private KeyListRemoteErrorConsumer() {}

	public static Action1 getInstance() {
		return INSTANCE;
	}

	@Override
	public void call(Object error) {
		// A non-Throwable value throws ClassCastException here.
		KeyListRemoteFragment.ignoreError((Throwable) error);
	}
}
