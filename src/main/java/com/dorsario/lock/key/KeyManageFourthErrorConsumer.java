package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Routes errors to handleError, the same as the other manage error consumers.
 */
final class KeyManageFourthErrorConsumer implements Action1 {
	private final KeyManageFragment fragment;

	private KeyManageFourthErrorConsumer(KeyManageFragment fragment) {
		this.fragment = fragment;
	}

	public static Action1 create(KeyManageFragment fragment) {
		return new KeyManageFourthErrorConsumer(fragment);
	}

	@Override
	public void call(Object error) {
		fragment.handleError((Throwable) error);
	}
}
