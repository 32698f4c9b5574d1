/*
 * Forwards a click to the local fragment's onAddDeviceClick with the clicked view; sibling
 * listeners route clicks to onApplyClick and onScanClick.
 */
package com.dorsario.lock.key;

import android.view.View;

final class KeyListLocalFirstClickListener implements View.OnClickListener {
	private final KeyListLocalFragment fragment;

	private KeyListLocalFirstClickListener(KeyListLocalFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(KeyListLocalFragment fragment) {
		return new KeyListLocalFirstClickListener(fragment);
	}

	@Override
	public void onClick(View v) {
		// The view is passed unchanged.
		fragment.onAddDeviceClick( v);
	}
}
