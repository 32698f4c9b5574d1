/*
 * Lets an RxJava subscription feed results into the remote key list fragment; the raw Action1
 * delivers each value as Object, which is then cast.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.results.KeyErrorResult;

import rx.functions.Action1;

/**
 * Sends each KeyErrorResult to the held remote fragment's onKeyResult.
 */
final class KeyListRemoteEntryConsumer implements Action1 {
	private final KeyListRemoteFragment fragment;

	private KeyListRemoteEntryConsumer(KeyListRemoteFragment fragment) {
		this.fragment = fragment;
	}

	public static Action1 create(KeyListRemoteFragment fragment) {
		return new KeyListRemoteEntryConsumer(fragment);
	}

	@Override
	public void call(Object result) {
		// Any value that is not a KeyErrorResult throws ClassCastException.
		fragment.onKeyResult((KeyErrorResult) result);
	}
}
