/*
 * Adapts a View click into a call on KeyListDialogFragment's onRootClick, with no state beyond the
 * fragment reference.
 */
package com.dorsario.lock.key;

import android.view.View;

final class DialogClickListener implements View.OnClickListener {
	private final KeyListDialogFragment fragment;

	private DialogClickListener(KeyListDialogFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(KeyListDialogFragment fragment) {
		return new DialogClickListener(fragment);
	}

	@Override
	public void onClick(View view) {
		// The clicked view is forwarded unchanged, with no filtering.
		fragment.onRootClick(view);
	}
}
