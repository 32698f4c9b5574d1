/*
 * Binds the item_device layout to typed view fields for Android data binding. The constructor
 * resolves the root and three id'd views into fixed slots, and since the layout has no variables,
 * a rebind only clears the dirty flag.
 */
package com.dorsario.lock.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsario.lock.lite.R;

public class ItemDeviceBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings fills, with slot 0 holding the
     * root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final LinearLayout llTextContainer;
    public final RelativeLayout rootLayout;
    public final ImageView viewRightIcon;
    public final TextView viewTitleText;
    /**
     * Starts at -1 so a freshly built binding reports pending bindings before its first execution.
     */
    private long mDirtyFlags = -1;

    public ItemDeviceBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);

        // The count 4 must equal the root plus the three mapped ids, or the slot indices below
        // fall outside the array.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.llTextContainer = (LinearLayout) bindings[1];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's tag, which held the layout marker checked in bind.
        this.rootLayout.setTag(null);
        this.viewRightIcon = (ImageView) bindings[3];
        this.viewTitleText = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.ll_text_container, 1);
        sViewsWithIds.put(R.id.view_title_text, 2);
        sViewsWithIds.put(R.id.view_right_icon, 3);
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

    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags under the lock keeps hasPendingBindings consistent, and
        // with no variables there is nothing else to apply.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

    }

    public static ItemDeviceBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's marker string, so a view from another
        // layout cannot be bound.
        if (!"layout/item_device_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemDeviceBinding(bindingComponent, view);
    }
}
