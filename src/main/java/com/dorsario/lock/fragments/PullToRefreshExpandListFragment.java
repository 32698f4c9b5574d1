/*
 * Backs the base list fragment with an ExpandableListView placed in a LoadMoreListViewContainer
 * and bound to the adapter cast to ExpandableListAdapter. When useSectionIndex returns true and
 * the activity content is a FrameLayout, a 24dp index strip is added at the right edge with its
 * overlay attached to the content view. Its labels are rebuilt from the group names after every
 * data change. Picking a label selects that group, and touching the strip blocks pull-to-refresh.
 */
package com.dorsario.lock.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.dorsario.component.helper.DensityUtils;
import com.dorsario.component.loadmore.LoadMoreContainerBase;
import com.dorsario.component.loadmore.LoadMoreListViewContainer;
import com.dorsario.component.ptr.PtrFrameLayout;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.views.SectionIndexView;
import com.dorsario.lock.adapter.ExpandableGroupAdapter;
import com.dorsario.lock.adapter.ItemGroup;
import com.dorsario.lock.lite.R;

import java.util.List;

public abstract class PullToRefreshExpandListFragment<T> extends PullToRefreshBaseListFragment implements SectionIndexView.SectionSelectListener {

    private SectionIndexView sectionIndexView;

    @Override
    protected AbsListView createListView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflateExpandableListView(inflater, savedInstanceState);
    }

    @Override
    protected void bindAdapter(AbsListView absListView, AdapterFactory adapterFactory) {
        bindExpandAdapter((ExpandableListView) absListView, adapterFactory);
    }

    /**
     * The adapter from createAdapter must implement ExpandableListAdapter, or this cast fails.
     */
    protected void bindExpandAdapter(ExpandableListView expandableListView, AdapterFactory adapterFactory) {
        expandableListView.setAdapter((ExpandableListAdapter) adapterFactory);
    }

    protected ExpandableListView inflateExpandableListView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated without a parent; the base class adds it with match-parent params. The id is
        // set so that ensureList can find it.
        ExpandableListView elv = (ExpandableListView) inflater.inflate(R.layout.common_expandable_listview, null);
        elv.setId(android.R.id.list);
        return elv;
    }

    @Override
    protected LoadMoreContainerBase createLoadMoreContainer(LayoutInflater inflater, Bundle savedInstanceState) {
        return new LoadMoreListViewContainer(getActivity());
    }

    public ExpandableListAdapter getExpandAdapter() {
        return (ExpandableListAdapter) adapter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (useSectionIndex()) {
            View content = getActivity().getWindow().findViewById(android.R.id.content);
            // The strip is added only when the window content is a FrameLayout, so the overlay can
            // be attached to it. The overlay starts with no labels until onDataChanged fills them.
            if (content != null && content instanceof FrameLayout) {
                sectionIndexView = new SectionIndexView(getActivity());
                sectionIndexView.setSelectListener(this);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        DensityUtils.dp2px(getActivity(), 24), ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.RIGHT;
                loadMoreContainer.addView(sectionIndexView, layoutParams);
                sectionIndexView.attachOverlay((ViewGroup) content, new String[0]
                        , getResources().getDimensionPixelSize(R.dimen.text_size_20));
            }
        }
    }

    /**
     * Labels are refreshed after the base class has updated the empty view; they may be null when
     * the adapter is not an ExpandableGroupAdapter.
     */
    @Override
    protected void onDataChanged() {
        super.onDataChanged();

        if (sectionIndexView != null) {
            sectionIndexView.setIndexers(getSectionNames());
        }
    }

    protected boolean useSectionIndex() {
        return false;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        if (sectionIndexView != null && sectionIndexView.isTouching()) {
            return false;
        }
        return super.checkCanDoRefresh(ptrFrameLayout, content, header);
    }

    /**
     * Returns null for any other adapter type, an empty array when there are no groups, and
     * otherwise one name per group in group order. Each group must be an ItemGroup.
     */
    protected String[] getSectionNames() {
        String[] rows = null;
        if (adapter instanceof ExpandableGroupAdapter) {
            List<?> groups = ((ExpandableGroupAdapter) adapter).getGroups();
            if (groups != null && groups.size() > 0) {
                rows = new String[groups.size()];
                for (int i = 0; i < groups.size(); i++) {
                    rows[i] = ((ItemGroup) groups.get(i)).getName();
                }
            } else {
                rows = new String[0];
            }
        }
        return rows;
    }

    /**
     * The label position is used directly as the group position, which holds because the labels
     * are built in group order.
     */
    @Override
    public void onSectionSelected(int position, String tag) {
        ((ExpandableListView) getListView()).setSelectedGroup(position);
    }
}
