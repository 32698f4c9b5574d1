package com.dorsario.lock.databinding;

import android.databinding.d;
import android.databinding.m;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorsario.lock.lite.R;

public class GatewayPwdBinding extends m {

    private static final b sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final EditText oldKeyEdit;
    public final EditText pwdKeyEdit;
    public final EditText newKeyEdit;
    public final EditText renewKeyEdit;
    private final LinearLayout rootView;
    private View.OnClickListener clickListener;
    private long mDirtyFlags = -1;

    static {
        // Slots 2-4 come from these ids. Slot 1 (oldKeyEdit) is not mapped here, and the
        // constructor clears its tag.
        sViewsWithIds.put(R.id.device_pwd_key, 2);
        sViewsWithIds.put(R.id.device_pwd_newkey, 3);
        sViewsWithIds.put(R.id.device_pwd_renewkey, 4);
    }

    public GatewayPwdBinding(d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 5 slots: the root, oldKeyEdit and the three id-mapped edits.
        Object[] bindings = a(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.oldKeyEdit = (EditText) bindings[1];
        this.oldKeyEdit.setTag(null);
        this.pwdKeyEdit = (EditText) bindings[2];
        this.newKeyEdit = (EditText) bindings[3];
        this.renewKeyEdit = (EditText) bindings[4];
        this.rootView = (LinearLayout) bindings[0];
        this.rootView.setTag(null);
        b(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 2 lies outside listener bit 1 but inside mask 3 used by bT, so the first pass
            // attaches the listener even when it is null.
            this.mDirtyFlags = 2;
        }

        this.bX();
    }

    @Override
    public boolean bU() {
        synchronized(this) {
            return this.mDirtyFlags != 0;
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            // Bit 1 marks the listener as changed.
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(1);
        super.bX();
    }

    @Override
    protected void bT() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        View.OnClickListener clickListener = this.clickListener;
        // Only oldKeyEdit receives the listener; the other three edits are never bound here.
        if ((dirtyFlags & 3) != 0) {
            this.oldKeyEdit.setOnClickListener(clickListener);
        }

    }

    public static GatewayPwdBinding bind(View view, d bindingComponent) {
        if (!"layout/fragment_gateway_pwd_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new GatewayPwdBinding(bindingComponent, view);
        }
    }
}
