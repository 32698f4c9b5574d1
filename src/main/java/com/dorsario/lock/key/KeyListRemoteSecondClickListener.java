/*
 * Adapts a View click for the remote key list fragment; it pairs with
 * KeyListRemoteFirstClickListener, which calls onApplyClick instead.
 */
package com.dorsario.lock.key;

import android.view.View;

/**
 * Click routes to the remote fragment's onExpiredClick.
 */
final class KeyListRemoteSecondClickListener implements View.OnClickListener {
	private final KeyListRemoteFragment fragment;

	private KeyListRemoteSecondClickListener(KeyListRemoteFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(KeyListRemoteFragment fragment) {
		return new KeyListRemoteSecondClickListener(fragment);
	}

	@Override
	public void onClick(View view) {
		// The view is forwarded unchanged, so onExpiredClick receives the exact view that was
		// clicked.
		fragment.onExpiredClick(view);
	}
}
