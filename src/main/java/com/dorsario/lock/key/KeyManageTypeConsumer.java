/*
 * Adapts an RxJava emission into KeyManageFragment's onAnnouncementRefresh, so the fragment does
 * not have to implement Action1 itself.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.results.VillageListResult;

import rx.functions.Action1;

/**
 * Each value must be a VillageListResult, passed to onAnnouncementRefresh.
 */
final class KeyManageTypeConsumer implements Action1 {
	private final KeyManageFragment fragment;

	private KeyManageTypeConsumer(KeyManageFragment fragment) {
		this.fragment = fragment;
	}

	public static Action1 create(KeyManageFragment fragment) {
		return new KeyManageTypeConsumer(fragment);
	}

	@Override
	public void call(Object result) {
		// A value that is not a VillageListResult throws ClassCastException, and null is passed
		// on.
		fragment.onAnnouncementRefresh((VillageListResult) result);
	}
}
