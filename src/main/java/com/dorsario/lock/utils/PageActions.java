/*
 * perform maps an action code to a page. Only HOUSE_SERVICE is handled, opening the H5 base URL in
 * the web view; other codes, or a fragment with no activity, do nothing.
 */
package com.dorsario.lock.utils;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.webkit.WebViewFragment;

/**
 * Pages opened by an action code instead of a link.
 */
public final class PageActions {
    /** The house service pages (H5). */
    public static final int HOUSE_SERVICE = 1;

    private PageActions() {
    }

    public static void perform(BaseFragment fragment, int action) {
        if (action == HOUSE_SERVICE && fragment.getActivity() != null) {
            WebViewFragment.open(ServiceManager.h5BaseUrl, fragment.getActivity());
        }
    }
}
