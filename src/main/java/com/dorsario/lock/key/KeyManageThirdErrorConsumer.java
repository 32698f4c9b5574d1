package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Routes errors to handleError, the same as the other manage error consumers.
 */
final class KeyManageThirdErrorConsumer implements Action1 {
	private final KeyManageFragment fragment;

	private KeyManageThirdErrorConsumer(KeyManageFragment fragment) {
		this.fragment = fragment;
	}

	public static Action1 create(KeyManageFragment fragment) {
		return new KeyManageThirdErrorConsumer(fragment);
	}

	@Override
	public void call(Object error) {
		fragment.handleError((Throwable) error);
	}
}
