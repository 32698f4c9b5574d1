package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.lock.key.results.KeyErrorResult;

import rx.functions.Action1;

/**
 * Binds a fragment and view so the fragment's onKeysChanged gets the view along with each delivered
 * KeyErrorResult.
 */
final class DialogEntryConsumer implements Action1 {
	private final KeyListDialogFragment fragment;
	private final View view;

	private DialogEntryConsumer(KeyListDialogFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	public static Action1 create(KeyListDialogFragment fragment, View view) {
		return new DialogEntryConsumer(fragment, view);
	}

	@Override
	public void call(Object result) {
		fragment.onKeysChanged(view, (KeyErrorResult) result);
	}
}
