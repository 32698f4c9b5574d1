package com.dorsario.lock.community.visitor;

import android.view.View;

import com.dorsario.lock.community.visitor.bean.CountryCodeBean;

/**
 * Binds one country bean to a view's click, so each row reports the bean it was created with, not
 * a lookup by position.
 */
final class BeanClickListener implements View.OnClickListener {
    private final CountryCodeFragment.CountryClickHandler handler;
    private final CountryCodeBean bean;

    private BeanClickListener(CountryCodeFragment.CountryClickHandler handler, CountryCodeBean bean) {
        this.handler = handler;
        this.bean = bean;
    }

    public static View.OnClickListener create(CountryCodeFragment.CountryClickHandler handler, CountryCodeBean bean) {
        return new BeanClickListener(handler, bean);
    }

    @Override
    public void onClick(View v) {
        handler.selectCountry(bean, v);
    }

}
