/*
 * Binds the layout_lock_empty layout for Android data binding. It has no id'd views and no
 * variables, so the binding only holds the private root and tracks a dirty flag.
 */
package com.dorsario.lock.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

public class LayoutLockEmptyBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Null because the layout maps no ids, so mapBindings fills only the root slot.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private final RelativeLayout rootLayout;
    private long mDirtyFlags = -1;

    public LayoutLockEmptyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);

        // One slot, the root at index 0.
        Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // -1 becomes 1 here, leaving one pending pass that executeBindings clears.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1L ;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false ;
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

    /**
     * Nothing is written to views, and the pass only resets the flag so hasPendingBindings turns
     * false.
     */
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

    }

    public static LayoutLockEmptyBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a view tagged with this layout's marker string and otherwise throws a
        // RuntimeException naming the tag.
        if (!"layout/layout_lock_empty_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutLockEmptyBinding(bindingComponent, view);
    }
}
