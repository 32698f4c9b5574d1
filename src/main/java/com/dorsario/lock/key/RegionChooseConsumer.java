/*
 * Passes each emitted PagedList to AvailableRegionChooseFragment's showRegions, adapting the
 * fragment to a raw RxJava Action1.
 */
package com.dorsario.lock.key;

import com.dorsario.component.ptr.adapter.PagedList;

import rx.functions.Action1;

final class RegionChooseConsumer implements Action1 {
	private final AvailableRegionChooseFragment fragment;

	private RegionChooseConsumer(AvailableRegionChooseFragment fragment) {
		this.fragment = fragment;
	}

	public static Action1 create(AvailableRegionChooseFragment fragment) {
		return new RegionChooseConsumer(fragment);
	}

	@Override
	public void call(Object data) {
		// Raw cast, so a value that is not a PagedList throws ClassCastException.
		fragment.showRegions((PagedList) data);
	}
}
