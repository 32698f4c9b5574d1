/*
 * Binds a KeyBean and a disable flag to a subscription, so each emitted result reaches
 * onKeyShowChanged together with them.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.KeyBean;

import rx.functions.Action1;

final class KeyManageBeanConsumer implements Action1 {
	private final KeyManageFragment fragment;
	private final KeyBean bean;
	/**
	 * Fixed at creation, so the same bean and flag go with every result.
	 */
	private final boolean isDisable;

	private KeyManageBeanConsumer(KeyManageFragment fragment, KeyBean bean, boolean isDisable) {
		this.fragment = fragment;
		this.bean = bean;
		this.isDisable = isDisable;
	}

	public static Action1 create(KeyManageFragment fragment, KeyBean bean, boolean isDisable) {
		return new KeyManageBeanConsumer(fragment, bean, isDisable);
	}

	@Override
	public void call(Object result) {
		// No cast is made, so a result of any type, including null, reaches onKeyShowChanged.
		fragment.onKeyShowChanged(bean, isDisable, result);
	}
}
