/*
 * Adapts a list emission into KeyManageFragment's onPersonalKeysLoaded; KeyManageListConsumer
 * routes lists to onKeysLoaded instead.
 */
package com.dorsario.lock.key;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Each value must be an ArrayList, passed to onPersonalKeysLoaded.
 */
final class KeyManageRefreshConsumer implements Action1 {
	private final KeyManageFragment fragment;

	private KeyManageRefreshConsumer(KeyManageFragment fragment) {
		this.fragment = fragment;
	}

	public static Action1 create(KeyManageFragment fragment) {
		return new KeyManageRefreshConsumer(fragment);
	}

	@Override
	public void call(Object list) {
		// Raw cast, so element types are not checked here.
		fragment.onPersonalKeysLoaded( (ArrayList) list);
	}
}
