package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.component.view.ViewHost;

/**
 * Holds only the ViewHost, not a fragment. Every click goes to the static onViewHostClick together
 * with the clicked view.
 */
final class KeyShareHouseViewClickListener implements View.OnClickListener {
    private final ViewHost arg$1;

    private KeyShareHouseViewClickListener(ViewHost viewHost) {
        this.arg$1 = viewHost;
    }

    public static View.OnClickListener lambdaFactory$(ViewHost viewHost) {
        return new KeyShareHouseViewClickListener(viewHost);
    }

    @Override
    public void onClick(View view) {
        KeyShareHouseFragment.onViewHostClick(this.arg$1, view);
    }
}
