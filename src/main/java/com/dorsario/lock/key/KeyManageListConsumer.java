/*
 * Adapts a list emission into KeyManageFragment's onKeysLoaded; KeyManageRefreshConsumer routes
 * lists to onPersonalKeysLoaded instead.
 */
package com.dorsario.lock.key;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Each value must be an ArrayList, passed to onKeysLoaded.
 */
final class KeyManageListConsumer implements Action1 {
	private final KeyManageFragment fragment;

	private KeyManageListConsumer(KeyManageFragment fragment) {
		this.fragment = fragment;
	}

	public static Action1 create(KeyManageFragment fragment) {
		return new KeyManageListConsumer(fragment);
	}

	@Override
	public void call(Object list) {
		// Raw cast, so element types are not checked here.
		fragment.onKeysLoaded( (ArrayList) list);
	}
}
