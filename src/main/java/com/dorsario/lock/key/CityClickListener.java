/*
 * Per-row click listener that captures the adapter and one CityBean when created. A click reports
 * the city captured then, even if the list changes afterwards, and the clicked view is passed
 * along to onCityClick.
 */
package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.lock.key.bean.CityBean;

/**
 * Click on a city row: the city bound at creation is returned to the caller.
 */
final class CityClickListener implements View.OnClickListener {
    private final ChooseAvailableCityFragment.CityListAdapter adapter;
    private final CityBean cityBean;

    private CityClickListener(ChooseAvailableCityFragment.CityListAdapter adapter, CityBean cityBean) {
        this.adapter = adapter;
        this.cityBean = cityBean;
    }

    public static View.OnClickListener create(ChooseAvailableCityFragment.CityListAdapter adapter, CityBean cityBean) {
        return new CityClickListener(adapter, cityBean);
    }

    @Override
    public void onClick(View view) {
        adapter.onCityClick(cityBean, view);
    }
}
