/*
 * Binding for the my-gateway-add layout. It only locates the gateway number field, QR image,
 * password field and add button by id and exposes them as fields. It binds no variables and
 * attaches no listeners, so any click handling is set on these public fields from outside.
 */
package com.dorsario.lock.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.lite.R;

public class MyGatewayAddBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Each id maps to a slot from 1 to 4. mapBindings is given length 5 so that slot 0 holds the
     * root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final HaloButton addButton;
    public final EditText gatewayNoEdit;
    public final EditText pwdEdit;
    public final ImageView qrImage;
    private final LinearLayout rootView;
    /**
     * This flag never gates a view update; it only drives hasPendingBindings.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.et_gateway_no, 1);
        sViewsWithIds.put(R.id.iv_qr, 2);
        sViewsWithIds.put(R.id.et_pwd, 3);
        sViewsWithIds.put(R.id.btn_add, 4);
    }

    public MyGatewayAddBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each view is cast from its slot, so a layout whose ids belong to other view types fails
        // here with a ClassCastException.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.addButton = (HaloButton) bindings[4];
        this.gatewayNoEdit = (EditText) bindings[1];
        this.pwdEdit = (EditText) bindings[3];
        this.qrImage = (ImageView) bindings[2];
        // The four child views keep their tags because they were found by id; only the root's
        // layout tag is cleared.
        this.rootView = (LinearLayout) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // This binding has a single dirty bit and no variables, so executeBindings only clears it and binds
            // nothing.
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
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

    }

    public static MyGatewayAddBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged with this layout's tag is accepted. The exception message includes
        // the tag actually found, which may be null.
        if (!"layout/fragment_my_gateway_add_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new MyGatewayAddBinding(bindingComponent, view);
        }
    }
}
