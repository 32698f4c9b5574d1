/*
 * Adapts KeyListDialogFragment to ExpandableListView group clicks, passing the list, the group's
 * view, its position and its id through unchanged.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.widget.ExpandableListView;


final class KeyListGroupClickListener implements ExpandableListView.OnGroupClickListener {
    /**
     * The fragment is the only state, so one instance can be set on the list and serve every
     * group.
     */
    private final KeyListDialogFragment arg$1;

    private KeyListGroupClickListener(KeyListDialogFragment keyListDialogFragment) {
        this.arg$1 = keyListDialogFragment;
    }

    /**
     * The constructor is private, so this static factory is the only way to build an instance.
     */
    public static ExpandableListView.OnGroupClickListener lambdaFactory$(KeyListDialogFragment keyListDialogFragment) {
        return new KeyListGroupClickListener(keyListDialogFragment);
    }

    @Override // android.widget.ExpandableListView.OnGroupClickListener
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long j) {
        // When onGroupClick returns true, the list does not run its own expand or collapse.
        return this.arg$1.onGroupClick(expandableListView, view, i, j);
    }
}
