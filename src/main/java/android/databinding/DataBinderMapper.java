/*
 * Maps an inflated layout to its generated binding class in two steps: getLayoutId turns the tag
 * on a layout's root view into a layout id, and getDataBinder turns that id plus the view into a
 * binding by calling that binding class's bind. Both methods know the same ten layouts. An id or
 * tag outside them yields null or 0, so the caller gets no binding. convertBrIdToString turns a
 * variable id back into its name through BR_NAMES.
 */
package android.databinding;

import android.view.View;

import com.dorsario.lock.databinding.DeviceListBinding;
import com.dorsario.lock.databinding.GatewayAddBinding;
import com.dorsario.lock.databinding.GatewayDetailBinding;
import com.dorsario.lock.databinding.GatewayPwdBinding;
import com.dorsario.lock.databinding.ItemDeviceBinding;
import com.dorsario.lock.databinding.ItemDeviceExpandBinding;
import com.dorsario.lock.databinding.ItemGatewayUserBinding;
import com.dorsario.lock.databinding.LayoutDeviceEmptyBinding;
import com.dorsario.lock.databinding.LayoutLockEmptyBinding;
import com.dorsario.lock.databinding.MyGatewayAddBinding;
import com.dorsario.lock.lite.R;

/**
 * The layout-to-binding table the data-binding compiler generates for this app: DataBindingUtil
 * asks it which binding class belongs to an inflated layout.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 14;

    /** Variable names by id, in the alphabetical order the compiler gives them. */
    private static final String[] BR_NAMES = {"_all", "clickListener", "device", "fragment"};

    public DataBinderMapper() {
    }

    /**
     * Compares layoutId with each known layout in turn and binds the view with the matching class,
     * passing bindingComponent through; for example, R.layout.item_device yields an
     * ItemDeviceBinding. Any other id, including the 0 that getLayoutId returns for an unknown
     * tag, falls through to null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_device_list) {
            return DeviceListBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_gateway_add) {
            return GatewayAddBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_gateway_detail) {
            return GatewayDetailBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_gateway_pwd) {
            return GatewayPwdBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.item_device) {
            return ItemDeviceBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.item_device_expand) {
            return ItemDeviceExpandBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.item_gateway_user) {
            return ItemGatewayUserBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.layout_device_empty) {
            return LayoutDeviceEmptyBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.layout_lock_empty) {
            return LayoutLockEmptyBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_my_gateway_add) {
            return MyGatewayAddBinding.bind(view, bindingComponent);
        }
        // Null tells the caller that this layout has no binding here.
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // No layout of this app has a <merge> root, so none binds several root views.
        return null;
    }

    /**
     * Only exact tags of the form "layout/<name>_0" for the ten known layouts match. A null tag,
     * another suffix or an unknown name returns 0, which getDataBinder does not recognise.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/fragment_device_list_0":
                return R.layout.fragment_device_list;
            case "layout/fragment_gateway_add_0":
                return R.layout.fragment_gateway_add;
            case "layout/fragment_gateway_detail_0":
                return R.layout.fragment_gateway_detail;
            case "layout/fragment_gateway_pwd_0":
                return R.layout.fragment_gateway_pwd;
            case "layout/item_device_0":
                return R.layout.item_device;
            case "layout/item_device_expand_0":
                return R.layout.item_device_expand;
            case "layout/item_gateway_user_0":
                return R.layout.item_gateway_user;
            case "layout/layout_device_empty_0":
                return R.layout.layout_device_empty;
            case "layout/layout_lock_empty_0":
                return R.layout.layout_lock_empty;
            case "layout/fragment_my_gateway_add_0":
                return R.layout.fragment_my_gateway_add;
            default:
                return 0;
        }
    }

    String convertBrIdToString(int id) {
        // Bounds-checked index into BR_NAMES: id 0 gives "_all" and 3 gives "fragment", while -1
        // or 4 give null instead of throwing.
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
