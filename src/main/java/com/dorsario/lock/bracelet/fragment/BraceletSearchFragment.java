/*
 * Runs a Bluetooth LE search through the shared BleScanner and fills two parallel lists: devices
 * holds the LsDeviceInfo objects and the adapter holds their display text at the same positions.
 * Each scan callback is passed to the UI thread through BraceletViewUtils.runOnUi as a
 * DeviceFoundTask, and onDeviceFound drops repeats there. A tap stops the scan, stores the chosen
 * device through BraceletPrefs and finishes the activity with RESULT_OK. The scan ends when the
 * timeout fires, when a device is tapped, or in onDestroyView.
 */
package com.dorsario.lock.bracelet.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.bracelet.helper.BraceletManager;
import com.dorsario.lock.bracelet.helper.BraceletViewUtils;
import com.dorsario.lock.bracelet.prefs.BraceletPrefs;
import com.dorsario.lock.key.BleScanner;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds wristbands nearby over Bluetooth LE and binds the one the user taps. The info screen that
 * opened this one closes itself if the user leaves without binding.
 */
public class BraceletSearchFragment extends BaseFragment {

    /**
     * How long a search runs before stopScanRunnable ends it, in milliseconds.
     */
    private static final long SCAN_MILLIS = 10000L;

    /**
     * Must stay index-aligned with the adapter rows, because onDeviceClick reads
     * devices.get(position).
     */
    private final List<LsDeviceInfo> devices = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> adapter;
    private TextView stateText;
    private View searchButton;

    private final BleScanner.ScanListener scanListener = new BleScanner.ScanListener() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Advertisers without a name are skipped and never reach the list.
            if (TextUtils.isEmpty(device.getName())) {
                return;
            }
            LsDeviceInfo info = new LsDeviceInfo(device.getAddress(), device.getName(), null);
            BraceletViewUtils.runOnUi(getActivity(), DeviceFoundTask.create(BraceletSearchFragment.this, info));
        }
    };

    /**
     * One fixed instance, so removeCallbacks cancels exactly the timeout that was posted.
     */
    private final Runnable stopScanRunnable = this::stopScan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bracelet_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateText = (TextView) view.findViewById(R.id.tv_search_state);
        searchButton = view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(SearchClickListener.create(this));
        view.findViewById(R.id.tv_exit).setOnClickListener(SearchSecondClickListener.create(this));
        ListView listView = (ListView) view.findViewById(R.id.lv_bracelet);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onDeviceClick);
        // The first search starts as soon as the view exists, without waiting for a tap.
        onSearchClick(searchButton);
    }

    final void onSearchClick(View view) {
        // Both lists are cleared together to keep their positions matched.
        devices.clear();
        adapter.clear();
        // When startScan returns false, only a toast is shown: the button stays enabled and no
        // timeout is posted.
        if (!BleScanner.getInstance(getContext()).startScan(scanListener)) {
            ToastUtils.show(getString(R.string.bracelet_bluetooth_off), getContext());
            return;
        }
        searchButton.setEnabled(false);
        stateText.setText(R.string.bracelet_searching);
        // Cancelling any pending timeout first gives each new search the full SCAN_MILLIS.
        handler.removeCallbacks(stopScanRunnable);
        handler.postDelayed(stopScanRunnable, SCAN_MILLIS);
    }

    final void onExitClick(View view) {
        getActivity().finish();
    }

    /**
     * A band advertised; each one is listed once.
     */
    final void onDeviceFound(LsDeviceInfo info) {
        // adapter is null until onViewCreated, so results that arrive before that are dropped;
        // repeats are judged by BraceletManager.containsDevice from the name and MAC address.
        if (adapter == null || BraceletManager.getInstance(getContext())
                .containsDevice(devices, info.getDeviceName(), info.getMacAddress())) {
            return;
        }
        devices.add(info);
        adapter.add(info.getDeviceName() + "\n" + info.getMacAddress());
    }

    private void onDeviceClick(AdapterView<?> parent, View view, int position, long id) {
        // The scan is stopped before the activity closes, so no more results are posted.
        stopScan();
        BraceletPrefs.saveBoundDevice(getContext(), devices.get(position));
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private void stopScan() {
        handler.removeCallbacks(stopScanRunnable);
        BleScanner.getInstance(getContext()).stopScan();
        // searchButton is nulled in onDestroyView, so after that the views are left alone while
        // the scanner is still stopped.
        if (searchButton != null) {
            searchButton.setEnabled(true);
            stateText.setText(getString(devices.isEmpty() ? R.string.bracelet_search_none : R.string.bracelet_search_done));
        }
    }

    @Override
    public void onDestroyView() {
        // Stopping here also removes the pending timeout, which would otherwise call stopScan
        // after the view is gone.
        stopScan();
        searchButton = null;
        super.onDestroyView();
    }
}
