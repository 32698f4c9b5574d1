package com.dorsario.lock.key;

import com.dorsario.lock.key.listeners.KeyDialogHost;
import com.dorsario.lock.user.UserInfo;

import rx.functions.Action1;

/**
 * Holds a KeyDialogHost rather than a fragment; hands each delivered UserInfo to the static
 * dismissDialog, which closes that host.
 */
final class DialogUserConsumer implements Action1 {
	private final KeyDialogHost target;

	private DialogUserConsumer(KeyDialogHost target) {
		this.target = target;
	}

	public static Action1 create(KeyDialogHost target) {
		return new DialogUserConsumer(target);
	}

	@Override
	public void call(Object user) {
		KeyListDialogFragment.dismissDialog(target, (UserInfo) user);
	}
}
