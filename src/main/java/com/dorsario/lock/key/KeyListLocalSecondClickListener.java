/*
 * Forwards a click to the local fragment's onApplyClick with the clicked view; sibling listeners
 * handle the add-device and scan clicks.
 */
package com.dorsario.lock.key;

import android.view.View;

final class KeyListLocalSecondClickListener implements View.OnClickListener {
	private final KeyListLocalFragment fragment;

	private KeyListLocalSecondClickListener(KeyListLocalFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(KeyListLocalFragment fragment) {
		return new KeyListLocalSecondClickListener(fragment);
	}

	@Override
	public void onClick(View v) {
		// The view is passed unchanged.
		fragment.onApplyClick( v);
	}
}
