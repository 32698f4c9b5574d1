/*
 * Hands each value emitted by an RxJava stream to the local fragment's adapter through deleteKey,
 * keeping the value typed as Object.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class KeyListLocalAdapterObjectConsumer implements Action1 {
	private final KeyListLocalFragment.KeyListAdapter adapter;

	private KeyListLocalAdapterObjectConsumer(KeyListLocalFragment.KeyListAdapter adapter) {
		this.adapter = adapter;
	}

	public static Action1 create(KeyListLocalFragment.KeyListAdapter adapter) {
		return new KeyListLocalAdapterObjectConsumer(adapter);
	}

	@Override
	public void call(Object result) {
		// No cast is made, so any value, including null, goes straight to deleteKey.
		adapter.deleteKey( result);
	}
}
