/*
 * Adapts a View click for the remote key list fragment; it pairs with
 * KeyListRemoteSecondClickListener, which calls onExpiredClick instead.
 */
package com.dorsario.lock.key;

import android.view.View;

/**
 * Click routes to the remote fragment's onApplyClick.
 */
final class KeyListRemoteFirstClickListener implements View.OnClickListener {
	private final KeyListRemoteFragment fragment;

	private KeyListRemoteFirstClickListener(KeyListRemoteFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(KeyListRemoteFragment fragment) {
		return new KeyListRemoteFirstClickListener(fragment);
	}

	@Override
	public void onClick(View view) {
		// The view is forwarded unchanged, so onApplyClick receives the exact view that was
		// clicked.
		fragment.onApplyClick(view);
	}
}
