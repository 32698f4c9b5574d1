/*
 * Binds the item_gateway_user layout for Android data binding. The user image, message time and
 * message content views are looked up once in the constructor and exposed as final fields, and
 * since there are no variables, a rebind only resets the dirty flag.
 */
package com.dorsario.lock.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsario.lock.lite.R;

public class ItemGatewayUserBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Slot numbers for mapBindings are image 1, time 2 and content 3, with slot 0 the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final LinearLayout rootLayout;
    public final ImageView userImage;
    public final TextView messageContent;
    public final TextView messageTime;
    private long mDirtyFlags = -1;

    public ItemGatewayUserBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);

        // Four slots, the root plus three ids. The casts below follow the static map, so slot 2 is
        // message_time and goes to messageTime.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.userImage = (ImageView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's layout marker tag after lookup.
        this.rootLayout.setTag(null);
        this.messageContent = (TextView) bindings[3];
        this.messageTime = (TextView) bindings[2];
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, so one pass is pending after
        // construction.
        invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.gateway_user_img, 1);
        sViewsWithIds.put(R.id.message_time, 2);
        sViewsWithIds.put(R.id.message_content, 3);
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
        // Takes and resets the flags under the same lock that hasPendingBindings uses, and no
        // views are written.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

    }

    public static ItemGatewayUserBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a view tagged with this layout's marker string.
        if (!"layout/item_gateway_user_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemGatewayUserBinding(bindingComponent, view);
    }
}
