/*
 * Passes each emitted ArrayList to the local fragment's showKeys, along with a boolean chosen when
 * the consumer was created.
 */
package com.dorsario.lock.key;

import java.util.ArrayList;

import rx.functions.Action1;

final class KeyListLocalListConsumer implements Action1 {
	private final KeyListLocalFragment fragment;
	/**
	 * The same flag goes with every emission; a different value needs a new consumer.
	 */
	private final boolean flag;

	private KeyListLocalListConsumer(KeyListLocalFragment fragment, boolean flag) {
		this.fragment = fragment;
		this.flag = flag;
	}

	public static Action1 create(KeyListLocalFragment fragment, boolean flag) {
		return new KeyListLocalListConsumer(fragment, flag);
	}

	@Override
	public void call(Object list) {
		// Raw cast, so element types are unchecked; a non-list value throws ClassCastException.
		fragment.showKeys( flag,  (ArrayList) list);
	}
}
