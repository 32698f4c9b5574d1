package com.dorsario.lock.databinding;

import android.databinding.d;
import android.databinding.m;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Binds layout_lock_empty, which exposes only its root view.
 */
public class LayoutLockEmptyBinding extends m {

    private static final m.b sIncludes = null;
    /**
     * No ids are mapped, so the root at slot 0 is the single binding.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private final RelativeLayout rootLayout;
    private long mDirtyFlags = -1;

    public LayoutLockEmptyBinding(d bindingComponent, View root) {
        super(bindingComponent, root, 0);

        // One slot, the root, matching the null id map.
        Object[] bindings = a(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        b(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1L ;
        }
        bX();
    }

    @Override
    public boolean bU() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false ;
    }

    protected void bT() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

    }

    public static LayoutLockEmptyBinding bind(View view, d bindingComponent) {
        // The tag must match this layout exactly, otherwise binding throws.
        if (!"layout/layout_lock_empty_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutLockEmptyBinding(bindingComponent, view);
    }
}
