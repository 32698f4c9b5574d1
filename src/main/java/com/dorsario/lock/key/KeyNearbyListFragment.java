/*
 * Lists nearby lock devices found by the Bluetooth search inherited from KeyNearbyBaseFragment, in
 * a ListView built in code. onDeviceFound records each new address in foundDevices, then checks it
 * through runAsync. Devices that pass the check become DeviceBeans, which are added to devices,
 * sorted and pushed into the adapter. Tapping a row stops the search and opens either
 * KeyExistFragment or KeyNearbyPairFragment, depending on whether the key database already holds a
 * key for that MAC. The title bar's refresh button clears everything and searches again, and the
 * search runs only between onResume and onPause.
 */
package com.dorsario.lock.key;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.DeviceBean;
import com.dorsario.lock.lite.R;

import java.util.Collections;

public class KeyNearbyListFragment extends KeyNearbyBaseFragment {

    private ListView mList;
    private boolean discoveryClosed = false;
    private DeviceAdapter deviceAdapter;

    /**
     * No argument Bundle is needed because this page reads nothing from its arguments.
     */
    public static void startListPage(Context context) {
        context.startActivity(TitleBarFragmentActivity.createIntent(context
                , context.getString(R.string.key_empty_btn_add)
                , null
                , KeyNearbyListFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole content is this ListView, with a white background and no dividers. onInitView
        // later attaches the adapter and click listener to this same instance.
        mList = new ListView(getContext());
        mList.setBackgroundResource(R.color.white);
        mList.setDividerHeight(0);
        return mList;
    }

    @Override
    protected void onInitView(View v) {
        AppTitleBar titleBar = getTitleBar();
        titleBar.setLeftText(getString(R.string.search_device_left_title_menu)
                , this::onBackClick);
        ImageButton rightView = new ImageButton(getContext());
        rightView.setImageResource(R.drawable.ic_search_device_refresh);
        rightView.setBackgroundResource(android.R.color.transparent);
        // The refresh icon is tinted black on a transparent background, so only the glyph shows in
        // the title bar.
        rightView.setColorFilter(Color.BLACK);

        titleBar.setRightView(rightView, this::onRefreshClick);

        mList.setOnItemClickListener(this::onDeviceItemClick);

        deviceAdapter = new DeviceAdapter();
        mList.setAdapter(deviceAdapter);
    }

    final void onBackClick(View v) {
        getActivity().onBackPressed();
    }

    /**
     * foundDevices is cleared along with devices so that addresses already seen are reported and
     * checked again after the restart. The adapter is emptied so the list stays blank until new
     * results arrive.
     */
    final void onRefreshClick(View v) {
        stopSearch();
        devices.clear();
        foundDevices.clear();
        deviceAdapter.clearData();
        startSearch();
    }

    /**
     * The search stops first so results do not change while the next page opens. position indexes
     * devices, the same list last handed to the adapter.
     */
    final void onDeviceItemClick(AdapterView<?> parent, View view, int position, long id) {
        stopSearch();
        DeviceBean deviceBean = this.devices.get(position);

        LockKeyDatabase lockKeyDB = LockKeyDatabase.getInstance();
        if (lockKeyDB.findTerminusKeyByMac(deviceBean.device.getAddress()) != null) {
            //弹出钥匙存在的插页
            KeyExistFragment.start(getActivity(), deviceBean);
        } else {
            KeyNearbyPairFragment.launch(getActivity(), deviceBean);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopSearch();
    }

    @Override
    public void onResume() {
        super.onResume();
        startSearch();
    }

    @Override
    public void onDestroy() {
        // The adapter's data is cleared and its reference dropped when the fragment is destroyed.
        deviceAdapter.clearData();
        deviceAdapter = null;
        super.onDestroy();
    }

    @Override
    protected void onDeviceFound(BluetoothDevice device, int rssi) {
        // While discoveryClosed is true, every scan result is ignored.
        if (discoveryClosed) return;

        // The address is recorded before the check starts, so repeated scan results from the same
        // device while the check is pending do not start a second check.
        if (!foundDevices.containsKey(device.getAddress())) {
            foundDevices.put(device.getAddress(), device);
            this.runAsync(() -> checkDevicePaired(device)
                    , result -> addFoundDevice(rssi, device, result)
                    , KeyNearbyListFragment::onSearchError);
        }
    }

    /**
     * Failures from the check are dropped. The address stays in foundDevices, so that device is
     * not checked again until a refresh clears the map.
     */
    static void onSearchError(Throwable t) {
    }

    final Boolean checkDevicePaired(BluetoothDevice device) {
        return isValidDevice(device);
    }

    /**
     * existKey carries the result of checkDevicePaired, that is isValidDevice. Only devices for
     * which that result is true are added.
     */
    void addFoundDevice(int rssi, BluetoothDevice device, Boolean existKey) {
        if (existKey) {
            // The stored rssi is the magnitude of the reading, so a larger value means a weaker
            // signal: a reading of -70 is stored as 70.
            rssi = Math.abs(rssi);
            LockKeyDatabase lockKeyDB = LockKeyDatabase.getInstance();
            boolean isBounded = lockKeyDB.findTerminusKeyByMac(device.getAddress()) != null;
            DeviceBean deviceBean = new DeviceBean(device
                    , rssi
                    , isBounded);
            devices.add(deviceBean);
            // Sorting uses DeviceBean's natural ordering, and the whole list is handed to the
            // adapter again after each addition.
            Collections.sort(devices);
            deviceAdapter.setData(devices);
        }
    }

    private class DeviceAdapter extends BaseListAdapter<DeviceBean> {

        class ViewHolder {
            CommonListItemView deviceItemView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused. The ViewHolder kept in the tag avoids
            // repeating findViewById on reuse.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(KeyNearbyListFragment.this.getContext()).inflate(R.layout.item_bluetooth_device, null);
                holder.deviceItemView = (CommonListItemView) convertView.findViewById(R.id.cv_device);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DeviceBean deviceBean = (DeviceBean) getItem(position);
            holder.deviceItemView.setText(deviceBean.bluetoothName);
            // isBounded was set when the bean was created, from whether the key database already
            // held a key for the MAC.
            if (deviceBean.isBounded) {
                holder.deviceItemView.setRightText(KeyNearbyListFragment.this.getString(R.string.device_paired), "#333333");
            } else {
                holder.deviceItemView.setRightText("");
            }

            // COMPANY and VILLAGE_PUBLIC share the gate icon, and any type not listed falls back
            // to the generic device icon.
            if (deviceBean.deviceType == DeviceBean.KeyType.COMPANY) {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_gate);
            } else if (deviceBean.deviceType == DeviceBean.KeyType.FAMILY) {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_home);
            } else if (deviceBean.deviceType == DeviceBean.KeyType.VILLAGE) {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_village);
            } else if (deviceBean.deviceType == DeviceBean.KeyType.DISUO) {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_cate_garage);
            }else if (deviceBean.deviceType == DeviceBean.KeyType.VILLAGE_PUBLIC) {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_gate);
            }else if (deviceBean.deviceType == DeviceBean.KeyType.HOTEL) {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_hotel);
            }else if (deviceBean.deviceType == DeviceBean.KeyType.ELEVATOR_IN) {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_elevator);
            }else if (deviceBean.deviceType == DeviceBean.KeyType.TAlk){
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_talk);
            } else {
                holder.deviceItemView.setLeftIconResource(R.drawable.ic_device_other);
            }

            // The thresholds apply to the positive rssi: 70 shows high, 85 middle, 100 low, and
            // 110 or more shows none.
            if (deviceBean.rssi < 80) {
                holder.deviceItemView.setRightIconResource(R.drawable.ic_rssi_high);
            } else if (deviceBean.rssi < 95) {
                holder.deviceItemView.setRightIconResource(R.drawable.ic_rssi_middle);
            } else if (deviceBean.rssi < 110) {
                holder.deviceItemView.setRightIconResource(R.drawable.ic_rssi_low);
            } else {
                holder.deviceItemView.setRightIconResource(R.drawable.ic_rssi_none);
            }

            return convertView;
        }
    }
}
