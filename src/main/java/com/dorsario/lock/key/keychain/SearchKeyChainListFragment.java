/*
 * Scans for Bluetooth devices whose names start with "KEY", checks each one asynchronously, and
 * lists the valid ones in sorted order. The user taps a device and chooses reset or add. The
 * fragment then returns RESULT_OK carrying "EXTRA.DEVICE" and "EXTRA.RESET". Scans use the
 * inherited scanner with a 10-second timeout, and scanCallback forwards found devices and turns
 * the loading image into a retry prompt when scanning stops. devicesByAddress stops one address
 * from being checked twice per scan, while devices holds the checked beans shown by the adapter.
 */
package com.dorsario.lock.key.keychain;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.dialog2.ListDialog;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.SearchDeviceFragment;
import com.dorsario.lock.key.TerminusBluetoothScanner;
import com.dorsario.lock.key.bean.DeviceBean;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchKeyChainListFragment extends SearchDeviceFragment {

    private ListView mList;

    private DeviceBean selectedDevice;

    /**
     * Created on the first disabled-Bluetooth failure and reused after that.
     */
    CustomDialog bluetoothDialog;

    private Animation loadingAnimation;

    ImageView loadingImage;

    TextView hintText;

    TextView timeoutText;

    /**
     * Set between onPause and onResume; while true, searches are not started and found devices are
     * ignored.
     */
    private boolean paused = false;

    SearchKeyChainAdapter adapter;

    /**
     * Only devices that passed the check. onDeviceSelected indexes it by list position, so this
     * relies on the adapter showing them in this same order.
     */
    private List<DeviceBean> devices = new ArrayList<>();
    /**
     * Addresses already sent for checking. Repeated scan results are dropped, and the map is
     * emptied when a new search starts.
     */
    private Map<String, BluetoothDevice> devicesByAddress = new HashMap<>();
    private TerminusBluetoothScanner.ScanCallback scanCallback = new TerminusBluetoothScanner.ScanCallback() {

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi) {
            if (null != device) {
                SearchKeyChainListFragment.this.onDeviceFound(device, rssi);
            }
        }

        @Override
        public void onScanStopped() {
            if (getActivity() == null) {
                return;
            }
            // The scan may have stopped by timeout; if the scanner still reports scanning,
            // stopSearch also clears the animation.
            if (scanner != null && scanner.isScanning()) {
                stopSearch();
            }
            loadingImage.clearAnimation();
            hintText.setText(R.string.open_door_hint_retry);
            loadingImage.setColorFilter(getResources().getColor(R.color.dark_gray));
            loadingImage.setImageResource(R.drawable.ic_open_device_refresh);
            // The timeout hint appears only when the scan produced no valid device.
            if (adapter.getCount() == 0) {
                timeoutText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScanStarted() {

        }

        @Override
        public void onScanFailed(TerminusBluetoothScanner.ScanFailType type) {
            // Only the disabled-Bluetooth failure is handled; other failure types are ignored.
            if (type == TerminusBluetoothScanner.ScanFailType.BLUETOOTH_DISENABLE) {
                if (bluetoothDialog == null) {
                    bluetoothDialog = new CustomDialog(getActivity());
                    bluetoothDialog.setTitle(getString(R.string.bluetooth_enable));
                    bluetoothDialog.setPositiveButton(R.string.setting_bluetooth,
                            this::openBluetoothSettings);
                    bluetoothDialog.setNegativeButton(R.string.cancel,
                            this::ignoreClick);
                    bluetoothDialog.setCanceledOnTouchOutside(false);
                }
                // Dismissing before showing makes a repeat failure show the dialog afresh.
                if (bluetoothDialog.isShowing()) {
                    bluetoothDialog.dismiss();
                }
                bluetoothDialog.show();
            }
        }

        void openBluetoothSettings(View view) {
            Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
            getActivity().startActivity(intent);
        }

        void ignoreClick(View view) {

        }
    };

    public static void start(BaseFragment fragment, int requestCode) {
        fragment.startActivityForResult(TitleBarFragmentActivity.createIntent(fragment.getContext(),
                fragment.getContext().getString(R.string.key_chain_search_title), null,
                SearchKeyChainListFragment.class), requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_key_chain, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadingImage = (ImageView) view.findViewById(R.id.search_iv_loading);
        timeoutText = (TextView) view.findViewById(R.id.search_tv_hint_timeout);
        hintText = (TextView) view.findViewById(R.id.search_tv_hint);
        hintText.setOnClickListener(SearchHintClickListener.create(this));
        loadingImage.setOnClickListener(SearchLoadingClickListener.create(this));
        mList = (ListView) view.findViewById(R.id.search_list_view);
        mList.setOnItemClickListener(SearchItemClickListener.create(this));
        adapter = new SearchKeyChainAdapter();
        mList.setAdapter(adapter);

        loadingAnimation = createLoadingAnimation();
    }

    final void onHintClick(View view) {
        // Tapping the hint or the image starts a new search only when no scan is running.
        if (!scanner.isScanning()) {
            startSearch();
        }
    }

    final void onLoadingClick(View view) {
        if (!scanner.isScanning()) {
            startSearch();
        }
    }

    /**
     * The scan stops before the choice dialog, so no new results change the list meanwhile.
     */
    final void onDeviceSelected(AdapterView<?> parent, View view, int position, long id) {
        DeviceBean device = devices.get(position);
        stopSearch();
        selectedDevice = device;
        showModelDialog();
    }

    private void finishWithDevice(boolean reset) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA.DEVICE", selectedDevice);
        intent.putExtra("EXTRA.RESET", reset);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().onBackPressed();
    }

    private void showModelDialog() {
        List<String> types = new ArrayList<>();
        types.add(getString(R.string.key_chain_product_model_reset));
        types.add(getString(R.string.key_chain_product_model_add));
        ListDialog selectDialog = new ListDialog(getContext(), null, types,
                SearchDialogClickListener.create(this));
        selectDialog.show();
    }

    /**
     * Items 0 and 1 follow the order in showModelDialog: reset, then add. BUTTON_POSITIVE restarts
     * the search.
     */
    final void onDialogClick(DialogInterface dialog, int which) {
        if (which == 0) {
            finishWithDevice(true);
        } else if (which == 1) {
            finishWithDevice(false);
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            startSearch();
        }
    }

    @Override
    protected void startSearch() {
        // connecting is inherited state; no search starts while it or paused is set.
        if (paused || connecting) {
            return;
        }

        // Results from the last scan are dropped, so devices seen before can be found and listed
        // again.
        if (scanner != null && !scanner.isScanning()) {
            devicesByAddress.clear();
            devices.clear();
            adapter.clearData();

            // 10000 ms is a 10-second scan, after which onScanStopped runs.
            scanner.startScanWithTimeout(scanCallback, 10000L);

            loadingImage.setImageResource(R.drawable.ic_loading_gray);
            loadingImage.startAnimation(loadingAnimation);
            loadingImage.setColorFilter(null);
            hintText.setText(R.string.key_chain_search_title);
            timeoutText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void stopSearch() {
        super.stopSearch();
        loadingImage.clearAnimation();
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

    /**
     * Empties and releases the collections and the adapter before the base class tears down.
     */
    @Override
    public void onDestroy() {
        selectedDevice = null;
        devices.clear();
        devicesByAddress.clear();
        adapter.clearData();

        devices = null;
        devicesByAddress = null;
        adapter = null;
        super.onDestroy();
    }

    @Override
    protected void onDeviceFound(BluetoothDevice device, int rssi) {
        // Skips results while paused and addresses already being checked in this scan.
        if (paused || devicesByAddress.containsKey(device.getAddress())) {
            return;
        }

        // Devices without a name are rejected before the "KEY" prefix test, which needs a name.
        if (TextUtils.isEmpty(device.getName())) {
            return;
        }

        if (!device.getName().startsWith("KEY")) {
            return;
        }

        // The address is recorded before the async check, so repeat results that arrive during the
        // check are skipped too.
        devicesByAddress.put(device.getAddress(), device);
        executeAsync(SearchDeviceCallable.create(this, device),
                DeviceConnectAction.create(this, rssi, device),
                ThrowableLogAction.getInstance());

    }

    /**
     * Wraps the inherited isDeviceValid check so it can run through executeAsync.
     */
    final Boolean filterDevice(BluetoothDevice device) {
        return isDeviceValid(device);
    }

    /**
     * Example: a valid device at rssi -60 is stored with 60. known is true when the database
     * already has a Terminus key with this MAC. The whole list is re-sorted and pushed to the
     * adapter after each addition.
     */
    final void onDeviceChecked(int rssi, BluetoothDevice device, Boolean valid) {
        if (valid) {
            rssi = Math.abs(rssi);

            LockKeyDatabase database = LockKeyDatabase.getInstance();
            boolean known = database.findTerminusKeyByMac(device.getAddress()) != null;
            DeviceBean bean = new DeviceBean(device, rssi, known);

            //add
            devices.add(bean);
            Collections.sort(devices);
            adapter.setData(devices);
        }
    }

    static void ignoreError(Throwable throwable) {

    }

    private Animation createLoadingAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.one_key_loading);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        // Each run of the loading spin lasts 500 ms at constant speed.
        animation.setDuration(500);
        return animation;
    }

    /**
     * Shows only each device's Bluetooth name, in the same row layout as the copy list.
     */
    class SearchKeyChainAdapter extends BaseListAdapter<DeviceBean> {
        private SearchKeyChainAdapter() {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchKeyChainViewHolder lider = null;
            if (null == convertView) {
                lider = new SearchKeyChainViewHolder();
                convertView = LayoutInflater.from(SearchKeyChainListFragment.this.getContext())
                        .inflate(R.layout.item_key_product, null);
                lider.nameView = (TextView) convertView.findViewById(R.id.key_chain_tv_name);

                convertView.setTag(lider);
            } else {
                lider = (SearchKeyChainViewHolder) convertView.getTag();
            }
            DeviceBean device = (DeviceBean) getItem(position);
            lider.nameView.setText(device.bluetoothName);

            return convertView;
        }

        class SearchKeyChainViewHolder {
            TextView nameView;
        }
    }
}
