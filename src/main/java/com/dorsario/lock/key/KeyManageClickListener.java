/*
 * Adapts View clicks into calls on KeyManageFragment's own onClick, so one fragment method
 * receives every view this listener is set on.
 */
package com.dorsario.lock.key;

import android.view.View;

/**
 * Click routes to the manage fragment's onClick.
 */
final class KeyManageClickListener implements View.OnClickListener {
	private final KeyManageFragment fragment;

	private KeyManageClickListener(KeyManageFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(KeyManageFragment fragment) {
		return new KeyManageClickListener(fragment);
	}

	@Override
	public void onClick(View view) {
		// The clicked view is passed unchanged.
		fragment.onClick(view);
	}
}
