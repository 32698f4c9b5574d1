/*
 * Stateless click listener kept as one shared instance; every click is passed to the static
 * SearchDeviceFragment$1.onDefaultClick.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.view.View.OnClickListener;

final class SearchDeviceDefaultClickListener implements OnClickListener {
    /**
     * Created eagerly at class load; instance() always returns this same object.
     */
    private static final SearchDeviceDefaultClickListener instance = new SearchDeviceDefaultClickListener();

    private SearchDeviceDefaultClickListener() {
    }

    public static OnClickListener instance() {
        return instance;
    }

    @Override
    public void onClick(View view) {
        SearchDeviceFragment$1.onDefaultClick(view);
    }
}
