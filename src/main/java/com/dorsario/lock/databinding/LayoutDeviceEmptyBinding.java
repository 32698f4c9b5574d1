/*
 * Binds the layout_device_empty layout for Android data binding and exposes only its add button.
 * The root is kept privately and no variables exist, so rebinding just clears the dirty flag.
 */
package com.dorsario.lock.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.lite.R;

public class LayoutDeviceEmptyBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * The only mapped id is btn_add, in slot 1.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final HaloButton addButton;
    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1;

    public LayoutDeviceEmptyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);

        // Two slots: the root at 0 and the add button at 1, cast to HaloButton.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.addButton = (HaloButton) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves one pending pass after construction, as mDirtyFlags goes from -1 to 1.
        invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.btn_add, 1);
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1L ;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction or invalidateAll until executeBindings resets the flag to 0.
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

    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

    }

    public static LayoutDeviceEmptyBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws when the view's tag is not this layout's marker, including a view with no tag.
        if (!"layout/layout_device_empty_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutDeviceEmptyBinding(bindingComponent, view);
    }
}
