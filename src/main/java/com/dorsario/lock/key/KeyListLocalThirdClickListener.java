/*
 * Forwards a click to the local fragment's onScanClick with the clicked view; sibling listeners
 * handle the add-device and apply clicks.
 */
package com.dorsario.lock.key;

import android.view.View;

final class KeyListLocalThirdClickListener implements View.OnClickListener {
	private final KeyListLocalFragment fragment;

	private KeyListLocalThirdClickListener(KeyListLocalFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(KeyListLocalFragment fragment) {
		return new KeyListLocalThirdClickListener(fragment);
	}

	@Override
	public void onClick(View view) {
		// The view is passed unchanged.
		fragment.onScanClick( view);
	}
}
