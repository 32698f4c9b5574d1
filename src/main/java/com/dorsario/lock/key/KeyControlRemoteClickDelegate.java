/*
 * Click listener forwarding each click to KeyControlRemoteFragment.onClick with the clicked view;
 * unlike KeyControlRemoteClickListener, it goes to onClick rather than onDeleteClick.
 */
package com.dorsario.lock.key;

import android.view.View;


final class KeyControlRemoteClickDelegate implements View.OnClickListener {
    private final KeyControlRemoteFragment arg$1;

    private KeyControlRemoteClickDelegate(KeyControlRemoteFragment keyControlRemoteFragment) {
        this.arg$1 = keyControlRemoteFragment;
    }

    public static View.OnClickListener lambdaFactory$(KeyControlRemoteFragment keyControlRemoteFragment) {
        return new KeyControlRemoteClickDelegate(keyControlRemoteFragment);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // No per-view state is kept, so the fragment must use the view to tell clicks apart.
        this.arg$1.onClick(view);
    }
}
