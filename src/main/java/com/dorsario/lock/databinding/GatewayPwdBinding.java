/*
 * Binding for the gateway password layout, which has four edit fields. Only the old-key field,
 * found by a binding tag, receives the click listener; the other three are found by id.
 * setClickListener marks bit 1 and requests a rebind. executeBindings attaches the current
 * listener when bit 1 or the invalidate bit 2 is set.
 */
package com.dorsario.lock.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorsario.lock.lite.R;

public class GatewayPwdBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final EditText oldKeyEdit;
    public final EditText pwdKeyEdit;
    public final EditText newKeyEdit;
    public final EditText renewKeyEdit;
    private final LinearLayout rootView;
    private View.OnClickListener clickListener;
    /**
     * Starts at -1 so a binding is pending from construction; invalidateAll then narrows it to 2.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.device_pwd_key, 2);
        sViewsWithIds.put(R.id.device_pwd_newkey, 3);
        sViewsWithIds.put(R.id.device_pwd_renewkey, 4);
    }

    public GatewayPwdBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.oldKeyEdit = (EditText) bindings[1];
        // Slot 1 is tagged in the layout, so its tag is cleared after lookup; slots 2 to 4 come
        // from ids.
        this.oldKeyEdit.setTag(null);
        this.pwdKeyEdit = (EditText) bindings[2];
        this.newKeyEdit = (EditText) bindings[3];
        this.renewKeyEdit = (EditText) bindings[4];
        this.rootView = (LinearLayout) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 2 lies outside listener bit 1 but inside mask 3 used by executeBindings, so the first pass
            // attaches the listener even when it is null.
            this.mDirtyFlags = 2;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0;
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            this.mDirtyFlags |= 1L;
        }

        // Tells property-change callbacks that variable 1 changed; the view itself is updated in
        // the next executeBindings.
        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 1 is the click listener (BR.clickListener).
        if (variableId == 1) {
            setClickListener((View.OnClickListener) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No bound variable is an Observable, so no field change needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        View.OnClickListener clickListener = this.clickListener;
        // Example: on the first pass the flags are 2, and 2 & 3 is 2, so the listener is attached
        // even if null. After setClickListener the flags are 1, and 1 & 3 is 1, so the new
        // listener replaces the old one on oldKeyEdit.
        if ((dirtyFlags & 3) != 0) {
            this.oldKeyEdit.setOnClickListener(clickListener);
        }

    }

    public static GatewayPwdBinding bind(View view, DataBindingComponent bindingComponent) {
        // Guards the cast-based constructor against a view from another layout.
        if (!"layout/fragment_gateway_pwd_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new GatewayPwdBinding(bindingComponent, view);
        }
    }
}
