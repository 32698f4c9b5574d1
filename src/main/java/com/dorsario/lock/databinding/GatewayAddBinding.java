/*
 * Binding for the gateway-add layout. It exposes the device number field, three password fields,
 * an operation text, a scan image and an add button, and it wires one click listener onto the scan
 * image and the add button. Setters record a dirty bit and request a rebind. executeBindings later
 * snapshots and clears the bits under the lock, then reattaches the listener when a relevant bit
 * is set.
 */
package com.dorsario.lock.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.user.smartdoor.GateWayAddFragment;

public class GatewayAddBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final EditText deviceNoEdit;
    public final ImageView scanButton;
    public final EditText pwdEdit;
    public final EditText newPwdEdit;
    public final EditText renewPwdEdit;
    public final HaloButton addButton;
    public final TextView operationText;
    private final RelativeLayout rootView;
    private View.OnClickListener clickListener;
    /**
     * Dirty bitmask: 1 means the click listener changed and 4 is the full-invalidate bit. Setters
     * and executeBindings read and write it only inside synchronized(this).
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.divice_no, 3);
        sViewsWithIds.put(R.id.gw_pwd_et, 4);
        sViewsWithIds.put(R.id.gw_newpwd_et, 5);
        sViewsWithIds.put(R.id.gw_renewpwd_et, 6);
        sViewsWithIds.put(R.id.gw_operion_tv, 7);
    }

    public GatewayAddBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        // Slots 1 and 2 come from binding tags in the layout rather than ids, so their tags are
        // cleared after lookup; slots found through sViewsWithIds keep their tags.
        this.scanButton = (ImageView) bindings[1];
        this.scanButton.setTag(null);
        this.deviceNoEdit = (EditText) bindings[3];
        this.addButton = (HaloButton) bindings[2];
        this.addButton.setTag(null);
        this.newPwdEdit = (EditText) bindings[5];
        this.operationText = (TextView) bindings[7];
        this.pwdEdit = (EditText) bindings[4];
        this.renewPwdEdit = (EditText) bindings[6];
        this.rootView = (RelativeLayout) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 4 lies outside listener bit 1 but inside mask 5 tested by executeBindings, so the first pass
            // attaches the listener even when it is null.
            this.mDirtyFlags = 4;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0;
        }
    }

    /**
     * Stores nothing and sets no dirty bit, so passing a fragment through setVariable changes no
     * view.
     */
    public void setFragment(GateWayAddFragment fragment) {
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            this.mDirtyFlags |= 1L;
        }

        // Notifies property-change callbacks for id 1 before scheduling the rebind; the views
        // change only later, in executeBindings.
        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable ids follow the alphabetical BR order: 1 is clickListener, 3 is fragment.
        switch (variableId) {
            case 1:
                setClickListener((View.OnClickListener) variable);
                return true;
            case 3:
                setFragment((GateWayAddFragment) variable);
                return true;
            default:
                return false;
        }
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
        // Example: after the first pass the flags are 0. setClickListener makes them 1, and 1 & 5
        // is 1, so both views get the new listener. A null listener is attached the same way and
        // removes the previous one.
        if ((dirtyFlags & 5) != 0) {
            this.scanButton.setOnClickListener(clickListener);
            this.addButton.setOnClickListener(clickListener);
        }

    }

    public static GatewayAddBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any view whose root tag is not this layout's tag, before its children are cast.
        if (!"layout/fragment_gateway_add_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new GatewayAddBinding(bindingComponent, view);
        }
    }
}
