package com.dorsario.lock.key;

import com.dorsario.lock.message.event.UnreadCountEvent;

import rx.functions.Action1;

/**
 * Casts each delivered event to UnreadCountEvent and gives it to the fragment; any other type throws
 * ClassCastException.
 */
final class KeyListFragmentEntryConsumer implements Action1 {
	private final KeyListFragment fragment;

	private KeyListFragmentEntryConsumer(KeyListFragment fragment) {
		this.fragment = fragment;
	}

	public static Action1 create(KeyListFragment fragment) {
		return new KeyListFragmentEntryConsumer(fragment);
	}

	@Override
	public void call(Object event) {
		fragment.onMessageEvent((UnreadCountEvent) event);
	}
}
