package com.dorsario.component.ptr.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.dorsario.component.views.SwipeLayout;
import com.dorsario.lock.lite.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list adapter whose rows can be swiped open to show actions. Each row view holds a SwipeLayout
 * with the id from getSwipeLayoutId; the adapter remembers which rows are open so they can be
 * closed together.
 */
public abstract class SwipeRowListAdapter<T> extends BaseListAdapter<T> {
    private final Set<Integer> openPositions = new HashSet<>();

    public SwipeRowListAdapter() {
        super();
    }


    public abstract View createView(int position, ViewGroup parent);

    public abstract void bindView(int position, View view);

    /**
     * Id of the SwipeLayout inside the row at position.
     */
    public abstract int getSwipeLayoutId(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : createView(position, parent);
        SwipeLayout swipe = findSwipe(view, position);
        if (swipe != null) {
            // A reused row starts closed unless its new position was left open.
            if (openPositions.contains(position)) {
                swipe.setOpen(false);
            } else {
                swipe.setClosed(false);
            }
            swipe.setTag(R.id.swipe_position, position);
            swipe.setOnSwipeListener(new PositionSwipeListener(swipe));
        }
        bindView(position, view);
        return view;
    }

    private SwipeLayout findSwipe(View row, int position) {
        View view = row.findViewById(getSwipeLayoutId(position));
        return view instanceof SwipeLayout ? (SwipeLayout) view : null;
    }

    public List<T> getDataList() {
        return items;
    }

    public void closeItem(int position) {
        if (openPositions.remove(position)) {
            notifyDataSetChanged();
        }
    }

    public void closeAllItems() {
        if (!openPositions.isEmpty()) {
            openPositions.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Called after the row at position was removed: open states no longer match their rows, so
     * all rows close.
     */
    public void onItemRemoved(int position) {
        openPositions.clear();
        notifyDataSetChanged();
    }

    private class PositionSwipeListener implements SwipeLayout.SwipeListener {
        private final SwipeLayout swipe;

        PositionSwipeListener(SwipeLayout swipe) {
            this.swipe = swipe;
        }

        private int position() {
            return (Integer) swipe.getTag(R.id.swipe_position);
        }

        @Override
        public void onClosed(SwipeLayout view) {
            openPositions.remove(position());
        }

        @Override
        public void onOpened(SwipeLayout view) {
            openPositions.add(position());
        }

        @Override
        public void onSwipeStartedFromClosed(SwipeLayout swipeLayout) {
            // Only one row stays open: opening another closes the rest.
            if (!openPositions.isEmpty()) {
                openPositions.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public void onSwipeStartedFromOpened(SwipeLayout swipeLayout) {
        }
    }
}
