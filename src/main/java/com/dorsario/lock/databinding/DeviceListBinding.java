package com.dorsario.lock.databinding;

import android.databinding.d;
import android.databinding.m;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorsario.component.loadmore.LoadMoreListViewContainer;
import com.dorsario.component.ptr.PtrClassicFrameLayout;
import com.dorsario.component.views.PinnedHeaderExpandableListView;
import com.dorsario.lock.lite.R;

public class DeviceListBinding extends m {

    private static final b sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array. The constructor reads slots 1-3 from these
     * entries and takes the root from slot 0.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final PinnedHeaderExpandableListView deviceList;
    public final LoadMoreListViewContainer loadMoreView;
    private final RelativeLayout rootView;
    public final PtrClassicFrameLayout refreshView;
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.pullrefreshview, 1);
        sViewsWithIds.put(R.id.loadmoreview, 2);
        sViewsWithIds.put(android.R.id.list, 3);
    }

    public DeviceListBinding(d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 4 slots: the root plus the three ids above.
        Object[] bindings = a(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.deviceList = (PinnedHeaderExpandableListView) bindings[3];
        this.loadMoreView = (LoadMoreListViewContainer) bindings[2];
        this.rootView = (RelativeLayout) bindings[0];
        this.rootView.setTag(null);
        this.refreshView = (PtrClassicFrameLayout) bindings[1];
        b(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // This binding has only one dirty bit. bU reports pending work while the bit is
            // nonzero.
            this.mDirtyFlags = 1;
        }

        this.bX();
    }

    @Override
    public boolean bU() {
        synchronized(this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    protected void bT() {
        synchronized(this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    public static DeviceListBinding bind(View view, d bindingComponent) {
        // Accepts only a view whose tag names this layout; any other tag throws RuntimeException.
        if (!"layout/fragment_device_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new DeviceListBinding(bindingComponent, view);
        }
    }
}
