/*
 * Base adapter for a pinned-header expandable list of named groups that stays fully expanded.
 * Subclasses create and bind the group and child views, and the same group factory and binder also
 * draw the pinned header. Pages arrive through setItems and appendItems. Each notifyDataSetChanged
 * expands every group again, and group clicks are consumed, so a tap never collapses a group.
 */
package com.dorsario.lock.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableGroupAdapter<T> extends BaseExpandableListAdapter
        implements ExpandableListView.OnGroupClickListener, AdapterFactory<ItemGroup<T>>,
        PinnedHeaderExpandableListView.OnHeaderUpdateListener {

    /**
     * Null until setItems runs. It is the list taken straight from the PagedList, so appendItems
     * changes that list in place.
     */
    protected ArrayList<ItemGroup<T>> groups;
    protected LayoutInflater mInflater;
    private final Context mContext;
    protected ExpandableListView expandableListView;

    public ExpandableGroupAdapter(PinnedHeaderExpandableListView expandableListView, Context mContext) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.expandableListView = expandableListView;
        // Registers itself as both the header and group-click listener, so every group view also
        // serves as a pinned header.
        expandableListView.setOnHeaderUpdateListener(this);
        expandableListView.setOnGroupClickListener(this, false);
    }

    public List<ItemGroup<T>> getGroups() {
        return groups;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Has no null check, unlike getGroupCount, so it relies on the list only asking for
        // positions that exist.
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions are used as ids, which fits hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled view is rebound every time, so bindGroupView must reset every field it shows.
        if (v == null) {
            v = createGroupView();
        }
        bindGroupView(v, groupPosition);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = createChildView(parent);
        }
        bindChildView(v, groupPosition, childPosition, isLastChild);
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the click, so the list never runs its default expand or
        // collapse.
        return true;
    }

    protected abstract View createGroupView();

    protected abstract void bindGroupView(View groupView, int groupPosition);

    protected abstract View createChildView(ViewGroup parent);

    protected abstract void bindChildView(View childView, int groupPosition, int childPosition, boolean isLastChild);

    @Override
    public View createHeaderView(int viewType) {
        return createGroupView();
    }

    @Override
    public void updateHeaderView(View headerView, int groupIndex) {
        // -1 means no group is at the top, so the header is hidden.
        if (groupIndex == -1) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            bindGroupView(headerView, groupIndex);
        }
    }

    @Override
    public void setItems(PagedList<ItemGroup<T>> items) {
        // Replaces all groups with the new page, then the overridden notifyDataSetChanged expands
        // them.
        groups = items.getList();
        notifyDataSetChanged();
    }

    @Override
    public void appendItems(PagedList<ItemGroup<T>> items) {
        // Does nothing until setItems has supplied a list. The incoming page must hold at least
        // one group, because get(0) is read.
        if (groups != null) {
            ItemGroup<T> firstGroup = items.getList().get(0);
            ItemGroup<T> lastGroup = groups.get(groups.size() - 1);
            // Merge group when change page.
            if (TextUtils.equals(firstGroup.getName(), lastGroup.getName())) {
                lastGroup.getItems().addAll(firstGroup.getItems());
                items.getList().remove(0);
            }
            groups.addAll(items.getList());
            notifyDataSetChanged();
        }
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public boolean isDataEmpty() {
        // A single group with no children also counts as empty.
        return groups == null || groups.size() == 0 || (groups.size() == 1 && getChildrenCount(0) == 0);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Expanding after every data change keeps groups that were added or merged open.
        expandAllGroups();
    }

    public void expandAllGroups() {
        for (int i = 0; i < getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    @Override
    public int getCount() {
        // The flat-list members below return fixed values, because ExpandableListView builds its
        // rows through getGroupView and getChildView.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 0;
    }

}
