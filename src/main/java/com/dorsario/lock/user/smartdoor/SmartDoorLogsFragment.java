/*
 * Shows a pull-to-refresh list of a smart door's open logs for one chosen day. start passes the
 * door id in the Bundle, and onViewCreated reads it back and sets the day to today. The title-bar
 * calendar button opens a date picker, and a pick updates the day and sets the list refreshing.
 * Each page load asks the API for logs from the start of that day in UTC+8 to one second before
 * the next day begins.
 */
package com.dorsario.lock.user.smartdoor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.pickerview.PickerItem;
import com.dorsario.component.pickerview.data.Type;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.smartdoor.adapter.DeviceListAdapter;
import com.dorsario.lock.user.smartdoor.bean.SmartDoorDeviceLog;

import java.util.Date;

public class SmartDoorLogsFragment extends PullToRefreshListFragment<SmartDoorDeviceLog> {

    public static void start(Context from, String id) {
        Bundle extras = new Bundle();
        // The key must match the one onViewCreated reads back with getString.
        extras.putString("extra_data", id);
        from.startActivity(TitleBarFragmentActivity.createIntent(from, from.getString(R.string.smart_door_open_log),
                extras, SmartDoorLogsFragment.class));
    }

    private String doorId;

    private long selectedTime;

    private Date logDate;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleBar().setRightImageButton(R.drawable.gateway_nav_calendar, LogsClickListener.create(this));
        setEmptyText(getString(R.string.system_message_empty));
        ListView listView = (ListView) getListView();
        listView.setDivider(null);
        // Defaults to the current time, so the first load covers today.
        selectedTime = System.currentTimeMillis();
        logDate = new Date(selectedTime);
        doorId = getArguments().getString("extra_data");
    }

    final void onCalendarClick(View v) {
        showDatePicker();
    }

    private void showDatePicker() {
        PickerItem.Builder builder = new PickerItem.Builder(getActivity());
        // The maximum is now, so future days cannot be picked. The picker always opens on today
        // rather than on the previous pick, and only a day is chosen; any time of day in the
        // returned value is dropped by getStartTime.
        builder.setOnSelectListener(LogsPickerListener.create(this))
                .setCyclic(false)
                .setMaxMillis(System.currentTimeMillis())
                .setCurrentMillis(System.currentTimeMillis())
                .setType(Type.YEAR_MONTH_DAY)
                .build().show();
    }

    final void onDateSelected(PickerItem picker, long time) {
        // Updated before setRefreshing, so any reload that call starts reads the new day.
        selectedTime = time;
        logDate = new Date(selectedTime);
        setRefreshing(true);
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return new DeviceListAdapter(this, context);
    }

    @Override
    protected void requestData(int page) {
        loadPage(null, 0, page);
    }

    @Override
    protected void loadPage(String keyword, int pageSize, int page) {
        // The window runs from the start of the selected day to the last second of that day, both
        // in seconds, so a day picked from the picker is covered whole.
        subscribe(ServiceManager.getInstance().getApiService()
                .getSmartDoorLogs(doorId, getStartTime(), getStartTime() + 24 * 3600L - 1, page, pageSize),
                LogsRefreshAction.create(this), LogsErrorAction.create(this));
    }

    // Start of the selected day in UTC+8, in seconds
    private long getStartTime() {
        long base = selectedTime / 1000L;
        // Example: selectedTime 86400000 ms gives base 86400; (86400 + 28800) % 86400 = 28800
        // seconds into the UTC+8 day, so the result is 86400 - 28800 = 57600.
        return base - (base + 8 * 3600L) % (24 * 3600L);
    }
}
