/*
 * Binds the item_device_expand layout for Android data binding, resolving the root and five id'd
 * views into fixed slots of the mapBindings array. It declares no variables, so rebinding does
 * nothing beyond clearing the dirty flag.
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

public class ItemDeviceExpandBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps ids to slots for mapBindings, with the ids of leftIcon, titleText, rightIcon and
     * layoutLine filling slots 2 through 5.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final View layoutLine;
    public final RelativeLayout contentLayout;
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final TextView titleText;
    private final LinearLayout swipe;
    /**
     * -1 marks everything dirty until the first executeBindings run.
     */
    private long mDirtyFlags = -1;

    public ItemDeviceExpandBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);

        // Six slots: the root plus the five mapped ids.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.layoutLine = (View) bindings[5];
        // The root in slot 0 is kept in the private field swipe, while slot 1, the view with id
        // swipe, is cast to RelativeLayout and exposed as contentLayout.
        this.swipe = (LinearLayout) bindings[0];
        this.swipe.setTag(null);
        this.contentLayout = (RelativeLayout) bindings[1];
        this.leftIcon = (ImageView) bindings[2];
        this.rightIcon = (ImageView) bindings[4];
        this.titleText = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.swipe, 1);
        sViewsWithIds.put(R.id.view_left_icon, 2);
        sViewsWithIds.put(R.id.view_title_text, 3);
        sViewsWithIds.put(R.id.view_right_icon, 4);
        sViewsWithIds.put(R.id.layout_line, 5);
    }

    /**
     * Sets the flag and asks the framework to schedule a rebind, and hasPendingBindings stays true
     * until executeBindings clears it.
     */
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

    }

    public static ItemDeviceExpandBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view not tagged with this layout's marker throws a RuntimeException carrying the tag
        // it has.
        if (!"layout/item_device_expand_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemDeviceExpandBinding(bindingComponent, view);
    }
}
