/*
 * Delivers each Long tick from an RxJava stream to the local fragment's onTimerTick.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class KeyListLocalIdConsumer implements Action1 {
	private final KeyListLocalFragment fragment;

	private KeyListLocalIdConsumer(KeyListLocalFragment fragment) {
		this.fragment = fragment;
	}

	public static Action1 create(KeyListLocalFragment fragment) {
		return new KeyListLocalIdConsumer(fragment);
	}

	@Override
	public void call(Object tick) {
		// Any value that is not a Long throws ClassCastException here.
		fragment.onTimerTick( (Long) tick);
	}
}
