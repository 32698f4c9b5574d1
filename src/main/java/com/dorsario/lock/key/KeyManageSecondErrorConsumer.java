package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Same routing to handleError as the other manage error consumers, used as a separate instance per
 * subscription.
 */
final class KeyManageSecondErrorConsumer implements Action1 {
	private final KeyManageFragment fragment;

	private KeyManageSecondErrorConsumer(KeyManageFragment fragment) {
		this.fragment = fragment;
	}

	public static Action1 create(KeyManageFragment fragment) {
		return new KeyManageSecondErrorConsumer(fragment);
	}

	@Override
	public void call(Object error) {
		fragment.handleError((Throwable) error);
	}
}
