/*
 * Ties one KeyBean to a row's click, so the adapter's onItemAction receives that bean together
 * with the clicked view.
 */
package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.lock.key.bean.KeyBean;

final class KeyListLocalItemClickListener implements View.OnClickListener {
	private final KeyListLocalFragment.KeyListAdapter adapter;
	/**
	 * The bean is fixed at creation, so if a row view is reused for another bean, a new listener
	 * must be set or clicks still act on this bean.
	 */
	private final KeyBean bean;

	private KeyListLocalItemClickListener(KeyListLocalFragment.KeyListAdapter adapter, KeyBean bean) {
		this.adapter = adapter;
		this.bean = bean;
	}

	public static View.OnClickListener create(KeyListLocalFragment.KeyListAdapter adapter, KeyBean bean) {
		return new KeyListLocalItemClickListener(adapter, bean);
	}

	@Override
	public void onClick(View view) {
		adapter.onItemAction(bean, view);
	}
}
