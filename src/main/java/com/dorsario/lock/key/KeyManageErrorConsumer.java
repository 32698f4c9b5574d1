package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Sends errors to the fragment's handleError; the value must be a Throwable.
 */
final class KeyManageErrorConsumer implements Action1 {
	private final KeyManageFragment fragment;

	private KeyManageErrorConsumer(KeyManageFragment fragment) {
		this.fragment = fragment;
	}

	public static Action1 create(KeyManageFragment fragment)  {
		return new KeyManageErrorConsumer(fragment);
	}

	@Override
	public void call(Object error) {
		fragment.handleError((Throwable) error);
	}
}
