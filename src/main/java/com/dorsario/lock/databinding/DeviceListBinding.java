/*
 * Data binding class for the device list layout. It finds the pull-to-refresh frame, the load-more
 * container and the pinned-header list by view id and exposes them as fields. The layout declares
 * no variables, so after construction the only binding pass just clears the dirty flag.
 */
package com.dorsario.lock.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorsario.component.loadmore.LoadMoreListViewContainer;
import com.dorsario.component.ptr.PtrClassicFrameLayout;
import com.dorsario.component.views.PinnedHeaderExpandableListView;
import com.dorsario.lock.lite.R;

public class DeviceListBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is the root, and
     * the length passed to mapBindings must cover the highest slot, 3 here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final PinnedHeaderExpandableListView deviceList;
    public final LoadMoreListViewContainer loadMoreView;
    private final RelativeLayout rootView;
    public final PtrClassicFrameLayout refreshView;
    /**
     * Starts with all bits set, so hasPendingBindings is true until the constructor's call to
     * invalidateAll overwrites it.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.pullrefreshview, 1);
        sViewsWithIds.put(R.id.loadmoreview, 2);
        sViewsWithIds.put(android.R.id.list, 3);
    }

    public DeviceListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.deviceList = (PinnedHeaderExpandableListView) bindings[3];
        this.loadMoreView = (LoadMoreListViewContainer) bindings[2];
        this.rootView = (RelativeLayout) bindings[0];
        // Clears the layout tag on the root now that it has been checked; setRootTag then records
        // this binding on the root view.
        this.rootView.setTag(null);
        this.refreshView = (PtrClassicFrameLayout) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // This binding has only one dirty bit. hasPendingBindings reports pending work while the bit is
            // nonzero.
            this.mDirtyFlags = 1;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No bound variable is an Observable, so no field change needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    public static DeviceListBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root's tag names the layout it was inflated from. A different or missing tag means
        // the view is not this layout, so it is rejected before any field casts run.
        if (!"layout/fragment_device_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new DeviceListBinding(bindingComponent, view);
        }
    }
}
