package com.dorsario.lock.databinding;

import android.databinding.d;
import android.databinding.m;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.lite.R;

public class MyGatewayAddBinding extends m {

    private static final b sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final HaloButton addButton;
    public final EditText gatewayNoEdit;
    public final EditText pwdEdit;
    public final ImageView qrImage;
    private final LinearLayout rootView;
    private long mDirtyFlags = -1;

    static {
        // All four child views come from these ids (slots 1-4). Only the root in slot 0 has its
        // tag cleared.
        sViewsWithIds.put(R.id.et_gateway_no, 1);
        sViewsWithIds.put(R.id.iv_qr, 2);
        sViewsWithIds.put(R.id.et_pwd, 3);
        sViewsWithIds.put(R.id.btn_add, 4);
    }

    public MyGatewayAddBinding(d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 5 slots: the root plus the four mapped views.
        Object[] bindings = a(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        // This binding attaches no listener, so addButton and qrImage get none here.
        this.addButton = (HaloButton) bindings[4];
        this.gatewayNoEdit = (EditText) bindings[1];
        this.pwdEdit = (EditText) bindings[3];
        this.qrImage = (ImageView) bindings[2];
        this.rootView = (LinearLayout) bindings[0];
        this.rootView.setTag(null);
        b(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // This binding has a single dirty bit and no variables, so bT only clears it and binds
            // nothing.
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
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

    }

    public static MyGatewayAddBinding bind(View view, d bindingComponent) {
        // Throws RuntimeException unless the view's tag names this layout.
        if (!"layout/fragment_my_gateway_add_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new MyGatewayAddBinding(bindingComponent, view);
        }
    }
}
