package com.dorsario.lock.key;

import android.view.View;

/**
 * Forwards clicks on a region view to the chooser fragment's openSearch.
 */
final class RegionClickListener implements View.OnClickListener {
	private final AvailableRegionChooseFragment fragment;

	private RegionClickListener(AvailableRegionChooseFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(AvailableRegionChooseFragment fragment) {
		return new RegionClickListener(fragment);
	}

	@Override
	public void onClick(View view) {
		fragment.openSearch( view);
	}
}
