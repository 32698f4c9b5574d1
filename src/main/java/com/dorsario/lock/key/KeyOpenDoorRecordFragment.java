/*
 * Lists a lock's open-door records, fetched page by page over the lock connection. onViewCreated
 * reads the MAC address from the KeyBean argument, and every fetch and every connection cancel
 * uses it. requestData and loadPage both lead to loadRecords, which shows a cancelable loading
 * dialog and calls LockManager.getOpenRecords. The callback moves to the UI thread and either
 * turns the LogListData into a PagedList for onPageLoaded or shows an error. Cancelling the dialog
 * or destroying the fragment cancels the connection. RecordAdapter draws each LogItem as an icon,
 * a user-type name and a time.
 */
package com.dorsario.lock.key;

import android.app.Activity;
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

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.results.CancelResult;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.model.LogListData;
import com.dorsario.lock.library.response.OpenRecordHandler;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;

public class KeyOpenDoorRecordFragment extends PullToRefreshListFragment implements DialogInterface.OnCancelListener {
    @Override
    protected AbsListView createListView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The list is built through inflateListView below, so the page size is set whichever entry
        // point the base class uses.
        return inflateListView(inflater, savedInstanceState);
    }

    @Override
    protected ListView inflateListView(LayoutInflater inflater, Bundle savedInstanceState) {
        ListView listView = super.inflateListView(inflater, savedInstanceState);
        setPageSize(10);
        return listView;
    }

    private String macAddress;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The caller must supply a KeyBean under this key. Only its mac is kept, for the fetches
        // and for cancelConnection.
        KeyBean keyBean = getArguments().getParcelable("extra.share_record_bean");
        macAddress = keyBean.mac;
        ((ListView)getListView()).setDividerHeight(0);
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return new RecordAdapter(context);
    }

    @Override
    protected void requestData(int flag) {
        loadPage(null, 0, flag);
    }

    @Override
    protected void loadPage(String pageKey, int pageIndex, int pageSize) {
        // The incoming index is moved down by one and 0 stays 0. For example, index 1 asks the
        // lock for page 0 and index 3 asks for page 2. pageKey and pageSize are only logged.
        if (pageIndex > 0)
            --pageIndex;

        Log.i("BluetoothGatt", "pageKey=" + pageKey + ", pageIndex=" + pageIndex + ", pageSize=" + pageSize);
        loadRecords(pageIndex);
    }

    private void loadRecords(final int index) {
        // The dialog is cancelable with this fragment as its listener, so backing out of it runs
        // onCancel and drops the connection.
        showLoadingCancelable(getString(R.string.connecting), this);
        LockManager.getInstance(getContext()).getOpenRecords(macAddress, index, new LockCallback() {
            @Override
            public void onResponse(final LockResult result) {
                // Replies are ignored once the fragment has no activity. Otherwise the handling is
                // posted to the UI thread, where hideLoading and onPageLoaded run.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // The result is cast to OpenRecordHandler. Its items list and total
                            // are placed in a new PagedList, and the base class adds that page to
                            // the list.
                            LogListData logListData = ((OpenRecordHandler) result).getOpenRecordList();
                            PagedList pagedList = new PagedList();
                            pagedList.items = (ArrayList) logListData.items;
                            pagedList.total = logListData.total;
                            onPageLoaded(pagedList);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // Code 4001 gets the wrong-password dialog. Any other code shows the
                            // library's message for it, and confirming that alert leaves the
                            // screen through onBackPressed.
                            if (errorCode == 4001) {
                                showWrongPasswordDialog(getActivity());
                            } else {
                                showAlert(LockResult.getErrorMessage(getActivity(), errorCode), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().onBackPressed();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    private void showWrongPasswordDialog(Activity activity) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.alert);
        dialog.setMessageRes(R.string.admin_pwd_wrong);
        dialog.setNegativeVisible(false);
        dialog.setPositiveButton(0, view -> onWrongPasswordConfirm(dialog, view));
        dialog.show();
    }

    /**
     * Dismisses the dialog, then posts a CancelResult on the event bus for any subscriber to
     * handle. It uses no fragment state, so it is static.
     */
    static void onWrongPasswordConfirm(CustomDialog dialog, View view) {
        dialog.dismiss();
        EventBusHelper.getInstance().post(new CancelResult());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the loading dialog is cancelled. A toast confirms the cancel and the lock
        // connection for macAddress is dropped.
        ToastUtils.show("已取消", getContext());
        LockManager.getInstance(getActivity()).cancelConnection(macAddress);
    }

    @Override
    public void onDestroy() {
        // The connection is also cancelled before super.onDestroy, so it is released even when the
        // dialog was never cancelled.
        LockManager.getInstance(getActivity()).cancelConnection(macAddress);
        super.onDestroy();
    }

    /**
     * Binds LogItems to rows. Each row's RecordViewHolder is kept in its tag, so findViewById runs
     * only when a row is first inflated.
     */
    private class RecordAdapter extends BaseListAdapter<LogListData.LogItem> {
        private LayoutInflater mInflater;
        private Context mContext;

        public RecordAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_open_door_record_item, parent, false);
                holder = new RecordViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }

            LogListData.LogItem item = getItems().get(position);
            holder.icon.setImageResource(KeyShortcutHelper.getUserTypeIcon(item.type));
            holder.name.setText(KeyShortcutHelper.getUserTypeName(mContext, item.type));
            // item.timestamp is scaled by 1000 to the milliseconds formatTime takes, so
            // 1,500,000,000 becomes 1,500,000,000,000. The long literal makes the product a long,
            // which keeps it from overflowing int.
            String createTime = TimeUtils.formatTime(item.timestamp * 1000L);
            holder.createTime.setText(createTime);
            return convertView;
        }

        class RecordViewHolder {
            ImageView icon;
            TextView name;
            TextView createTime;

            public RecordViewHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.iv_avatar);
                name = (TextView) view.findViewById(R.id.tv_name);
                createTime = (TextView) view.findViewById(R.id.tv_create_time);
            }
        }
    }
}
