package com.dorsario.lock.key;

import com.dorsario.lock.key.results.KeyErrorResult;

import rx.functions.Action1;

/**
 * Pairs a KeyErrorResult captured earlier with each Long id emitted later, so both reach showKeyError
 * together.
 */
final class KeyListRemoteIdConsumer implements Action1 {
	private final KeyListRemoteFragment fragment;
	private final KeyErrorResult entry;

	private KeyListRemoteIdConsumer(KeyListRemoteFragment fragment, KeyErrorResult entry) {
		this.fragment = fragment;
		this.entry = entry;
	}

	public static Action1 create(KeyListRemoteFragment fragment, KeyErrorResult entry) {
		return new KeyListRemoteIdConsumer(fragment, entry);
	}

	@Override
	public void call(Object id) {
		fragment.showKeyError(entry, (Long) id);
	}
}
