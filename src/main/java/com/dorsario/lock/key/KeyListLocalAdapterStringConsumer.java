/*
 * Casts each emitted value to String and hands it to the adapter's deleteKey, so the call is
 * resolved against a String argument.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class KeyListLocalAdapterStringConsumer implements Action1 {
	private final KeyListLocalFragment.KeyListAdapter adapter;

	private KeyListLocalAdapterStringConsumer(KeyListLocalFragment.KeyListAdapter adapter) {
		this.adapter = adapter;
	}

	public static Action1 create(KeyListLocalFragment.KeyListAdapter adapter) {
		return new KeyListLocalAdapterStringConsumer(adapter);
	}

	@Override
	public void call(Object key) {
		// A non-String value throws ClassCastException here, and null passes through.
		adapter.deleteKey( (String) key);
	}
}
