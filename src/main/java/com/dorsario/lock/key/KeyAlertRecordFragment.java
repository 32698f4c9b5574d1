/*
 * Shows a paged pull-to-refresh list of lock log items, each row with a user-type icon, the uid
 * and a formatted time. The base list fragment drives loading: requestData and loadPage both end
 * in loadRecords, which hands a PagedList to onPageLoaded after 200 ms. The page is filled from a
 * newly constructed LogListData, so it holds whatever that constructor leaves in items and total.
 * The lock MAC address is read from the KeyBean argument and is used to cancel the lock
 * connection, both when a dialog is cancelled and when the fragment is destroyed.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.model.LogListData;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;

public class KeyAlertRecordFragment extends PullToRefreshListFragment
        implements DialogInterface.OnCancelListener {

    /**
     * Row adapter that uses the view-holder pattern, so recycled rows skip the findViewById
     * lookups.
     */
    private class RecordAdapter extends BaseListAdapter<LogListData.LogItem> {
        private Context mContext;
        private LayoutInflater mInflater;

        public RecordAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A null view means a fresh row: it is inflated without attaching to the parent and
            // tagged with its holder. Recycled rows take their holder back from the tag.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_open_door_record_item, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            LogListData.LogItem item = getItems().get(i);
            viewHolder.avatarView.setImageResource(KeyShortcutHelper.getUserTypeIcon(item.type));
            // String concatenation makes the argument a String, so the CharSequence overload of
            // setText is used whatever the type of uid.
            viewHolder.nameView.setText(item.uid + " ");

            // The value is converted from seconds to milliseconds: 1,500,000,000 becomes
            // 1,500,000,000,000. The L suffix makes the multiplication long, so the product cannot
            // overflow int.
            viewHolder.createTimeView.setText(TimeUtils.formatTime(item.timestamp * 1000L));
            return view;
        }

        class ViewHolder {
            public ViewHolder(View view) {
                avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
                nameView = (TextView) view.findViewById(R.id.tv_name);
                createTimeView = (TextView) view.findViewById(R.id.tv_create_time);
            }

            ImageView avatarView;
            TextView nameView;
            TextView createTimeView;
        }
    }

    private String macAddress;

    @Override
    protected AbsListView createListView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflateListView(inflater, savedInstanceState);
    }

    @Override
    protected ListView inflateListView(LayoutInflater inflater, Bundle savedInstanceState) {
        ListView listView = super.inflateListView(inflater, savedInstanceState);
        // Page size is fixed at 10 before the list is handed back to the base class.
        setPageSize(10);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires a KeyBean argument under "extra.share_record_bean"; without one this throws
        // before any MAC address is stored.
        macAddress = ((KeyBean) getArguments().getParcelable("extra.share_record_bean")).mac;
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return new RecordAdapter(context);
    }

    @Override
    protected void requestData(int pageSize) {
        loadPage(null, 0, pageSize);
    }

    @Override
    protected void loadPage(String pageKey, int pageIndex, int pageSize) {
        // Shifts indices down by one except at zero: 0 stays 0, 1 becomes 0 and 2 becomes 1, so
        // the first two indices both load page 0.
        if (pageIndex > 0) {
            pageIndex--;
        }
        Log.i("BluetoothGatt", "pageKey=" + pageKey + ", pageIndex="
                + pageIndex + ", pageSize="
                + pageSize);

        loadRecords(pageIndex);

    }

    private void loadRecords(final int pageIndex) {
        // Posting on the list view makes onPageLoaded run on the UI thread after a 200 ms delay.
        getListView().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogListData data = new LogListData();
                PagedList<LogListData.LogItem> result = new PagedList<>();

                // The cast requires data.items to be an ArrayList at runtime; any other List type
                // throws ClassCastException here.
                result.items = (ArrayList<LogListData.LogItem>) data.items;
                result.total = data.total;

                onPageLoaded(result);
            }
        }, 200);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ToastUtils.showToast("已取消", getContext());
        LockManager.getInstance(getActivity()).cancelConnection(macAddress);
    }

    @Override
    public void onDestroy() {
        // The connection is cancelled before super.onDestroy, so this happens even when no dialog
        // was cancelled.
        LockManager.getInstance(getActivity()).cancelConnection(macAddress);
        super.onDestroy();
    }
}
