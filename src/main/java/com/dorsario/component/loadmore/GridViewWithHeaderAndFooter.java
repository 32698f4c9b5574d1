/*
 * Lets a GridView show full-width rows under its items by wrapping whatever adapter is set in a
 * FooterAdapter, which adds padding cells and footer rows after the inner adapter's positions. The
 * grid and the wrapper share the footers list. Adding or removing a footer notifies the wrapper,
 * which recomputes its count. Changes in the inner adapter reach the grid through the observer the
 * wrapper registers. Each footer row is drawn by a FullWidthLayout that measures to the grid's
 * inner width.
 */
package com.dorsario.component.loadmore;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that can show footer views under its items, each one a full row wide. Footers may be
 * added before or after setAdapter.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    /**
     * Each view appears at most once, and index order is the order of the rows under the items.
     */
    private final List<View> footers = new ArrayList<>();
    private FooterAdapter wrapper;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View view) {
        if (!footers.contains(view)) {
            footers.add(view);
            if (wrapper != null) {
                wrapper.notifyDataSetChanged();
            }
        }
    }

    public boolean removeFooterView(View view) {
        boolean removed = footers.remove(view);
        if (removed && wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
        return removed;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter clears the wrapper, so footer changes notify nothing until another
        // adapter is set.
        wrapper = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(wrapper);
    }

    private int columns() {
        int n = getNumColumns();
        // A non-positive column count is treated as one, so the divisions in FooterAdapter never
        // divide by zero.
        return n > 0 ? n : 1;
    }

    /**
     * Pads the items to whole rows, then gives each footer a row: the footer in the first cell,
     * measured to the grid's width, and empty cells after it.
     */
    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter inner;

        FooterAdapter(ListAdapter inner) {
            this.inner = inner;
            // Without this observer the wrapper would keep reporting the old count after the inner
            // data changes.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int paddedItemCount() {
            int n = columns();
            // Rounds the item count up to a whole row. 7 items in 3 columns give (7 + 2) / 3 * 3 =
            // 9, so positions 7 and 8 are blank and the first footer starts a fresh row.
            return (inner.getCount() + n - 1) / n * n;
        }

        @Override
        public int getCount() {
            // Each footer takes a whole row of cells. With 9 padded items, 3 columns and 2 footers
            // the count is 9 + 2 * 3 = 15.
            return paddedItemCount() + footers.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            return position < inner.getCount() ? inner.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < inner.getCount() ? inner.getItemId(position) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Padding and footer cells are never enabled, so taps on them do nothing.
            return position < inner.getCount() && inner.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the grid ask isEnabled for each position.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // One extra type for the blank padding cells, numbered right after the inner adapter's
            // types.
            return inner.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < inner.getCount()) {
                return inner.getItemViewType(position);
            }
            // Footer cells use IGNORE_ITEM_VIEW_TYPE so the grid never recycles them; getView
            // builds them fresh each time.
            return position < paddedItemCount() ? inner.getViewTypeCount() : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < inner.getCount()) {
                return inner.getView(position, convertView, parent);
            }
            if (position < paddedItemCount()) {
                View empty = convertView != null ? convertView : new View(parent.getContext());
                empty.setVisibility(INVISIBLE);
                return empty;
            }
            // Continuing the example, position 13 gives offset 4. That is footer 4 / 3 = 1 and
            // column 4 % 3 = 1, so the cell is a filler.
            int offset = position - paddedItemCount();
            View footer = footers.get(offset / columns());
            if (offset % columns() != 0) {
                // The rest of a footer row: as tall as the footer, drawn as nothing.
                View filler = new View(parent.getContext());
                // The footer's height is 0 until the footer has been laid out, so before then the
                // filler has no minimum height.
                filler.setMinimumHeight(footer.getHeight());
                filler.setVisibility(INVISIBLE);
                return filler;
            }
            FullWidthLayout holder = new FullWidthLayout(parent.getContext());
            // A view can have only one parent, so the footer is taken out of the holder it was
            // last given before it joins this one.
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            holder.addView(footer);
            return holder;
        }
    }

    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The cell is only one column wide, but the footer is measured to the whole width
            // inside the grid's padding. The height spec is passed through unchanged.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
