/*
 * Delivers each emitted result to KeyManageFragment's onKeyShowChanged with the KeyBean and
 * disable flag captured at creation; its fields and call match KeyManageBeanConsumer exactly.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.KeyBean;

import rx.functions.Action1;

/**
 * Like KeyManageBeanConsumer, but calls onKeyShowChanged too; bean and disable choice are fixed
 * at creation.
 */
final class KeyManageBeanResultConsumer implements Action1 {
	private final KeyManageFragment fragment;
	private final KeyBean bean;
	private final boolean isDisable;

	private KeyManageBeanResultConsumer(KeyManageFragment fragment, KeyBean bean, boolean isDisable) {
		this.fragment = fragment;
		this.bean = bean;
		this.isDisable = isDisable;
	}

	public static Action1 create(KeyManageFragment fragment, KeyBean bean, boolean isDisable) {
		return new KeyManageBeanResultConsumer(fragment, bean, isDisable);
	}

	@Override
	public void call(Object result) {
		// The result keeps whatever type the stream emitted, since no cast is made.
		fragment.onKeyShowChanged(bean, isDisable, result);
	}
}
