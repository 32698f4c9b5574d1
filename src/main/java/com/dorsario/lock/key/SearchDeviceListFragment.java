/*
 * Shows the same Bluetooth lock search as a sorted list instead of a radar, reusing the parent's
 * scanner, bond handling, handler messages and pairing flow. It swaps in its own view and
 * initViews, and overrides onDeviceFound so accepted devices go into deviceList2, which is
 * re-sorted and handed to the adapter on every addition. Tapping a row stops the scan and opens
 * the pair dialog, while the refresh button empties the list and starts a new scan.
 */
package com.dorsario.lock.key;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.helper.PermissionHelper;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.DeviceBean;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class SearchDeviceListFragment extends SearchDeviceFragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Opened for result with request code 101; the radar screen's onActivityResult closes itself
     * too when this returns RESULT_OK.
     */
    public static void launchAddDevice(SearchDeviceFragment fragment) {
        fragment.startActivityForResult(TitleBarFragmentActivity.createIntent(fragment.getContext(), fragment.getContext().getString(R.string.key_empty_btn_add), null, SearchDeviceListFragment.class), 101);
    }

    private DeviceListAdapter adapter;
    private ListView mList;
    /**
     * Separate from the parent's paused field: it is set after the parent's onPause, cleared after
     * its onResume, and only onDeviceFound here reads it.
     */
    private boolean paused = false;
    private List<DeviceBean> deviceList2 = new ArrayList<>();
    /**
     * Addresses already listed; unlike the parent's map, it is not cleared when a new scan starts,
     * only by refresh and onDestroy.
     */
    private Map<String, BluetoothDevice> addressToDevice2 = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getContext());
        mList.setBackgroundResource(R.color.white);
        mList.setDividerHeight(0);
        return mList;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onDestroy() {
        deviceList2.clear();
        addressToDevice2.clear();
        adapter.clear();
        deviceList2 = null;
        addressToDevice2 = null;
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs the parent's onViewCreated, which calls this class's initViews to set up the
        // list, then subscribes to key events and checks GPS.
        super.onViewCreated(view, savedInstanceState);
        AppTitleBar bar = getTitleBar();
        bar.setLeftText(getString(R.string.search_device_left_title_menu), this::onBackClick2);
        ImageButton ib = new ImageButton(getContext());
        ib.setImageResource(R.drawable.ic_search_device_refresh);
        ib.setBackgroundResource(android.R.color.transparent);
        ib.setColorFilter(0xFF000000);
        bar.setRightView(ib, this::onRefreshClick);
        PermissionHelper.requestPermission(this, 101, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    final void onBackClick2(View v) {
        getActivity().onBackPressed();
    }

    /**
     * Clearing addressToDevice2 lets devices already listed be found and listed again by the new
     * scan.
     */
    final void onRefreshClick(View v) {
        stopSearch();
        deviceList2.clear();
        addressToDevice2.clear();
        adapter.clear();
        startSearch();
    }

    @Override
    protected void initViews(View view) {
        mList.setOnItemClickListener(this::onItemClick);
        adapter = new DeviceListAdapter();
        mList.setAdapter(adapter);
    }

    /**
     * position indexes deviceList2, the sorted list last handed to the adapter.
     */
    final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        stopSearch();
        DeviceBean bean = deviceList2.get(position);
        KeyPairDialog.showPairDialog(getActivity().getFragmentManager(), bean, false);
    }

    @Override
    protected void onDeviceFound(BluetoothDevice device, int rssi) {
        if (!paused && !addressToDevice2.containsKey(device.getAddress())) {
            addressToDevice2.put(device.getAddress(), device);
            runAsync(() -> isDeviceAllowed(device), result -> addDeviceToList(rssi, device, result), SearchDeviceListFragment::ignoreError);
        }
    }

    final Boolean isDeviceAllowed(BluetoothDevice device) {
        return isDeviceValid(device);
    }

    /**
     * rssi is stored as a positive number (-85 becomes 85). The list is then re-sorted by
     * DeviceBean's own ordering and given to the adapter.
     */
    void addDeviceToList(int rssi, BluetoothDevice device, Boolean isPlainLock) {
        if (isPlainLock) {
            rssi = Math.abs(rssi);
            boolean isBonded = LockKeyDatabase.getInstance().findTerminusKeyByMac(device.getAddress()) != null;
            DeviceBean deviceBean = new DeviceBean(device, rssi, isBonded);
            deviceList2.add(deviceBean);
            Collections.sort(deviceList2);
            adapter.setData(deviceList2);
        }
    }

    /**
     * Discards errors from the validity check; that device is then not listed until a refresh
     * clears its address.
     */
    static void ignoreError(Throwable error) {
    }

    private class DeviceListAdapter extends BaseListAdapter<DeviceBean> {
        class ViewHolder {
            CommonListItemView deviceItemView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SearchDeviceListFragment.this.getContext()).inflate(R.layout.item_bluetooth_device, null);
                holder.deviceItemView = (CommonListItemView) convertView.findViewById(R.id.cv_device);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DeviceBean bean = (DeviceBean) getItem(position);
            holder.deviceItemView.setText(bean.bluetoothName);
            if (bean.isBounded) {
                holder.deviceItemView.setRightText(SearchDeviceListFragment.this.getString(R.string.device_paired), "#333333");
            } else {
                holder.deviceItemView.setRightText("");
            }
            // Picks the left icon by device type; any type not listed gets the generic icon.
            if (bean.deviceType == DeviceBean.KeyType.COMPANY) {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_gate);
            } else if (bean.deviceType == DeviceBean.KeyType.FAMILY) {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_home);
            } else if (bean.deviceType == DeviceBean.KeyType.VILLAGE) {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_village);
            } else if (bean.deviceType == DeviceBean.KeyType.DISUO) {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_cate_garage);
            } else if (bean.deviceType == DeviceBean.KeyType.VILLAGE_PUBLIC) {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_gate);
            } else if (bean.deviceType == DeviceBean.KeyType.HOTEL) {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_hotel);
            } else if (bean.deviceType == DeviceBean.KeyType.ELEVATOR_IN) {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_elevator);
            } else if (bean.deviceType == DeviceBean.KeyType.TAlk) {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_talk);
            } else {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_other);
            }
            // Signal icon from the absolute rssi: below 80 high, 80 to 94 middle, 95 to 109 low,
            // 110 or more none. For example, 85 shows middle.
            if (bean.rssi < 80) {
                holder.deviceItemView.setRightIconResource(R.drawable.ic_rssi_high);
            } else if (bean.rssi < 95) {
                holder.deviceItemView.setRightIconResource(R.drawable.ic_rssi_middle);
            } else if (bean.rssi < 110) {
                holder.deviceItemView.setRightIconResource(R.drawable.ic_rssi_low);
            } else {
                holder.deviceItemView.setRightIconResource(R.drawable.ic_rssi_none);
            }

            return convertView;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Some permissions have been granted
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        CustomDialog.showSettingsDialog(getActivity(), "请开启定位相关的权限，否则无法使用设备配对功能");
    }


}
