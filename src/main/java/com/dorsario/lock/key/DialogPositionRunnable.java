/*
 * Defers a call to the fragment's setExpandedGroup with a position fixed at creation, so the call
 * can be posted as a Runnable and run later.
 */
package com.dorsario.lock.key;

final class DialogPositionRunnable implements Runnable {
	private final KeyListDialogFragment fragment;
	/**
	 * Captured once, so every run uses the same position.
	 */
	private final int position;

	private DialogPositionRunnable(KeyListDialogFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}

	public static Runnable create(KeyListDialogFragment fragment, int position) {
		return new DialogPositionRunnable(fragment, position);
	}

	@Override
	public void run() {
		fragment.setExpandedGroup(position);
	}
}
