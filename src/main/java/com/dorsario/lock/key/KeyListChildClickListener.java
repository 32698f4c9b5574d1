/*
 * Adapts KeyListDialogFragment to ExpandableListView child clicks, passing the list, child view,
 * group position, child position and row id through unchanged and returning the fragment's answer.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.widget.ExpandableListView;


final class KeyListChildClickListener implements ExpandableListView.OnChildClickListener {
    private final KeyListDialogFragment arg$1;

    private KeyListChildClickListener(KeyListDialogFragment keyListDialogFragment) {
        this.arg$1 = keyListDialogFragment;
    }

    public static ExpandableListView.OnChildClickListener lambdaFactory$(KeyListDialogFragment keyListDialogFragment) {
        return new KeyListChildClickListener(keyListDialogFragment);
    }

    @Override // android.widget.ExpandableListView.OnChildClickListener
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i2, long j) {
        // The list treats a true result as the click having been handled.
        return this.arg$1.onChildClick(expandableListView, view, i, i2, j);
    }
}
