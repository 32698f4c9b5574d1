/*
 * Binding for the gateway detail layout. It shows a device's name, type name, id and hardware
 * version, and it attaches one click listener to the password layout and to the name, password and
 * lock items. setDevice and setClickListener each set their own dirty bit, so a later pass
 * refreshes only the texts or only the listeners, while invalidateAll refreshes both. The type
 * name is not read from the device directly; it is looked up by the device's type string in
 * DeviceTypeNames.deviceTypeNames.
 */
package com.dorsario.lock.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.user.smartdoor.bean.DeviceDetailBean;
import com.dorsario.lock.utils.DeviceTypeNames;

import java.util.Map;

public class GatewayDetailBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final LinearLayout passwordLayout;
    public final CommonListItemView areaSwitchItem;
    public final CommonListItemView nameItem;
    public final LinearLayout onlineLayout;
    public final LinearLayout outlineLayout;
    public final CommonListItemView passwordItem;
    public final CommonListItemView lockItem;
    private final RelativeLayout rootView;
    private final LinearLayout mainLayout;
    private final CommonListItemView typeItem;
    private final CommonListItemView idItem;
    public final TextView statusText;
    public final TextView titleText;
    private DeviceDetailBean device;
    private View.OnClickListener clickListener;
    /**
     * Bits: 1 means the device changed, 2 means the listener changed, and 4 is a full invalidate.
     * The mask is read and reset only under synchronized(this).
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.view_title_text, 9);
        sViewsWithIds.put(R.id.gateway_outline, 10);
        sViewsWithIds.put(R.id.gateway_online, 11);
        sViewsWithIds.put(R.id.gateway_area_switch, 12);
    }

    public GatewayDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        // Views at slots reached through binding tags have their tags cleared; slots 9 to 12 come
        // from ids and keep theirs.
        this.passwordLayout = (LinearLayout) bindings[5];
        this.passwordLayout.setTag(null);
        this.areaSwitchItem = (CommonListItemView) bindings[12];
        this.nameItem = (CommonListItemView) bindings[2];
        this.nameItem.setTag(null);
        this.onlineLayout = (LinearLayout) bindings[11];
        this.outlineLayout = (LinearLayout) bindings[10];
        this.passwordItem = (CommonListItemView) bindings[7];
        this.passwordItem.setTag(null);
        this.lockItem = (CommonListItemView) bindings[8];
        this.lockItem.setTag(null);
        this.rootView = (RelativeLayout) bindings[0];
        this.rootView.setTag(null);
        this.mainLayout = (LinearLayout) bindings[1];
        this.mainLayout.setTag(null);
        this.typeItem = (CommonListItemView) bindings[3];
        this.typeItem.setTag(null);
        this.idItem = (CommonListItemView) bindings[6];
        this.idItem.setTag(null);
        this.statusText = (TextView) bindings[4];
        this.statusText.setTag(null);
        this.titleText = (TextView) bindings[9];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 4 is neither device bit 1 nor listener bit 2, but it falls inside both masks 5 and 6
            // used by executeBindings, so the first pass binds texts and listeners.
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
     * Id 1 maps to the listener and 2 to the device. Any other id returns false, telling the
     * caller the variable does not belong to this layout.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            case 1:
                this.setClickListener((View.OnClickListener)variable);
                return true;
            case 2:
                this.setDevice((DeviceDetailBean)variable);
                return true;
            default:
                return false;
        }
    }

    /**
     * Keeps the given reference. The bean is not observed, so edits made to it later reach the
     * views only after another setDevice or invalidateAll triggers a pass.
     */
    public void setDevice(DeviceDetailBean Device) {
        this.device = Device;
        synchronized(this) {
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            this.mDirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(1);
        super.requestRebind();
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

        DeviceDetailBean device = this.device;
        String deviceStatus = null;
        View.OnClickListener clickListener = this.clickListener;
        String deviceTypeName = null;
        String deviceNoString = null;
        String deviceName = null;
        // Mask 5 is the device bit plus the invalidate bit. Example: setDevice after the first
        // pass leaves the flags at 1; 1 & 5 is 1 but 1 & 6 is 0, so the texts are recomputed and
        // the listeners are left alone. With a null device, the name, id and status stay null and
        // the type lookup uses a null key.
        if ((dirtyFlags & 5) != 0) {
            Map<String, String> deviceTypeNamesDeviceTypeNamesgetondeviceTypeandrefer = DeviceTypeNames.deviceTypeNames;
            String deviceTypedevice = null;
            if (device != null) {
                // statusText is filled from the hardware version.
                deviceStatus = device.getHardwareVersion();
                deviceTypedevice = device.getType();
                deviceNoString = device.getDeviceId();
                deviceName = device.getName();
            }

            // If the shared map is null, the type name stays null and no lookup is attempted.
            if (deviceTypeNamesDeviceTypeNamesgetondeviceTypeandrefer != null) {
                deviceTypeName = deviceTypeNamesDeviceTypeNamesgetondeviceTypeandrefer.get(deviceTypedevice);
            }
        }

        // Mask 6 is the listener bit plus the invalidate bit. typeItem, idItem and statusText
        // never get the listener.
        if ((dirtyFlags & 6) != 0) {
            this.passwordLayout.setOnClickListener(clickListener);
            this.nameItem.setOnClickListener(clickListener);
            this.passwordItem.setOnClickListener(clickListener);
            this.lockItem.setOnClickListener(clickListener);
        }

        if ((dirtyFlags & 5) != 0) {
            this.nameItem.setRightText(deviceName);
            this.typeItem.setRightText(deviceTypeName);
            this.idItem.setRightText(deviceNoString);
            // Sets the status text through the data binding text adapter rather than calling
            // setText directly.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, deviceStatus);
        }

    }

    public static GatewayDetailBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view inflated from another layout, or one with no tag, is rejected here before any
        // cast.
        if (!"layout/fragment_gateway_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new GatewayDetailBinding(bindingComponent, view);
        }
    }
}
