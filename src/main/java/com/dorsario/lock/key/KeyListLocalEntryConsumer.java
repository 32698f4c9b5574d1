/*
 * Lets an RxJava subscription feed results into the local key list fragment; the raw Action1
 * delivers each value as Object, which is then cast.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.results.KeyErrorResult;

import rx.functions.Action1;

/**
 * Sends each KeyErrorResult to the held local fragment's onKeyErrorResult.
 */
final class KeyListLocalEntryConsumer implements Action1 {
	private final KeyListLocalFragment fragment;

	private KeyListLocalEntryConsumer(KeyListLocalFragment fragment) {
		this.fragment = fragment;
	}

	public static Action1 create(KeyListLocalFragment fragment) {
		return new KeyListLocalEntryConsumer(fragment);
	}

	@Override
	public void call(Object result) {
		// Any value that is not a KeyErrorResult throws ClassCastException before onKeyErrorResult
		// runs.
		fragment.onKeyErrorResult((KeyErrorResult) result);
	}
}
