package com.dorsario.lock.key;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * The flag is captured at creation and passed with each delivered ArrayList to
 * onHousesLoaded.
 */
final class KeyListRemoteListConsumer implements Action1 {
	private final KeyListRemoteFragment fragment;
	private final boolean flag;

	private KeyListRemoteListConsumer(KeyListRemoteFragment fragment, boolean flag) {
		this.fragment = fragment;
		this.flag = flag;
	}

	public static Action1 create(KeyListRemoteFragment fragment, boolean flag) {
		return new KeyListRemoteListConsumer(fragment, flag);
	}

	@Override
	public void call(Object data) {
		fragment.onHousesLoaded(flag, (ArrayList) data);
	}
}
