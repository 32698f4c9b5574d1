/*
 * Feeds results from an RxJava subscription into the manage fragment; the raw Action1 delivers
 * each value as Object, which is then cast.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.results.KeyErrorResult;

import rx.functions.Action1;

/**
 * Sends each KeyErrorResult to the held manage fragment's onKeyLocalRefresh.
 */
final class KeyManageEntryConsumer implements Action1 {
	private final KeyManageFragment fragment;

	private KeyManageEntryConsumer(KeyManageFragment fragment) {
		this.fragment = fragment;
	}

	public static Action1 create(KeyManageFragment fragment) {
		return new KeyManageEntryConsumer(fragment);
	}

	@Override
	public void call(Object result) {
		// Any value that is not a KeyErrorResult throws ClassCastException.
		fragment.onKeyLocalRefresh((KeyErrorResult) result);
	}
}
