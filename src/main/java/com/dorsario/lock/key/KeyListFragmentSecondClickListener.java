/*
 * Routes a click to KeyListFragment's dismissKeyManagePopup with the clicked view;
 * KeyListFragmentFirstClickListener calls showKeyManagePopup instead.
 */
package com.dorsario.lock.key;

import android.view.View;

final class KeyListFragmentSecondClickListener implements View.OnClickListener {
	private final KeyListFragment fragment;

	private KeyListFragmentSecondClickListener(KeyListFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(KeyListFragment fragment) {
		return new KeyListFragmentSecondClickListener(fragment);
	}

	@Override
	public void onClick(View view) {
		// The view is passed unchanged, so the dismiss code gets the exact view that was clicked.
		fragment.dismissKeyManagePopup(view);
	}
}
