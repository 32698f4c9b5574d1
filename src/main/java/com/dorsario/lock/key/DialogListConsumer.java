/*
 * Binds a dialog fragment and a view so each list emitted by an RxJava stream reaches showKeys
 * together with that view.
 */
package com.dorsario.lock.key;

import android.view.View;

import java.util.ArrayList;

import rx.functions.Action1;

final class DialogListConsumer implements Action1 {
	private final KeyListDialogFragment fragment;
	private final View view;

	private DialogListConsumer(KeyListDialogFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	public static Action1 create(KeyListDialogFragment fragment, View view) {
		return new DialogListConsumer(fragment, view);
	}

	@Override
	public void call(Object list) {
		// Raw ArrayList cast, so element types are not checked here; a non-list value throws
		// ClassCastException.
		fragment.showKeys(view, (ArrayList) list);
	}
}
