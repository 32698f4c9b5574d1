/*
 * Routes a click to KeyListFragment's showKeyManagePopup with the clicked view;
 * KeyListFragmentSecondClickListener calls dismissKeyManagePopup instead.
 */
package com.dorsario.lock.key;

import android.view.View;

final class KeyListFragmentFirstClickListener implements View.OnClickListener {
	private final KeyListFragment fragment;

	private KeyListFragmentFirstClickListener(KeyListFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(KeyListFragment fragment) {
		return new KeyListFragmentFirstClickListener(fragment);
	}

	@Override
	public void onClick(View view) {
		// The view is passed unchanged, so the popup code gets the exact view that was clicked.
		fragment.showKeyManagePopup(view);
	}
}
