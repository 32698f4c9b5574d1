// Stand-in for kHRYSTAL CircleRecyclerView (a source module, never published to any registry):
// ItemViewMode, how a CircleRecyclerView places and scales each child for its position.
package me.khrystal.library.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ItemViewMode {
    void applyToView(View v, RecyclerView parent);
}
