/*
 * Stateless RxJava error handler, shared as one instance, that hands each error to
 * KeyListDialogFragment's static logError.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class DialogErrorConsumer implements Action1 {
	/**
	 * One shared instance serves every subscription because the consumer holds no fields.
	 */
	private static final DialogErrorConsumer INSTANCE = new DialogErrorConsumer();

	private DialogErrorConsumer() {}

	public static Action1 getInstance() {
		return INSTANCE;
	}

	@Override
	public void call(Object error) {
		KeyListDialogFragment.logError( (Throwable) error);
	}
}
