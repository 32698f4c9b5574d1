package com.dorsario.lock.databinding;

import android.databinding.d;
import android.databinding.m;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsario.lock.lite.R;

/**
 * Binds the item_gateway_user layout: root plus image, time and content views in four slots.
 */
public class ItemGatewayUserBinding extends m {

    private static final m.b sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final LinearLayout rootLayout;
    public final ImageView userImage;
    public final TextView messageContent;
    public final TextView messageTime;
    private long mDirtyFlags = -1;

    public ItemGatewayUserBinding(d bindingComponent, View root) {
        super(bindingComponent, root, 0);

        // Four slots: 0 is the root, 1 to 3 come from sViewsWithIds.
        Object[] bindings = a(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.userImage = (ImageView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Content is slot 3 and time is slot 2, as set in the static block, not in field order.
        this.messageContent = (TextView) bindings[3];
        this.messageTime = (TextView) bindings[2];
        b(root);
        invalidateAll();
    }

    static {
        // Keep these indexes in step with the casts in the constructor.
        sViewsWithIds.put(R.id.gateway_user_img, 1);
        sViewsWithIds.put(R.id.message_time, 2);
        sViewsWithIds.put(R.id.message_content, 3);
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

    public static ItemGatewayUserBinding bind(View view, d bindingComponent) {
        // A view whose tag is not exactly this layout tag is rejected with an exception.
        if (!"layout/item_gateway_user_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemGatewayUserBinding(bindingComponent, view);
    }
}
