/*
 * Lists the users paired with one key and lets each one be removed, disabled or enabled over
 * Bluetooth. The key is looked up in KeyDatabase from the key argument. The list loads through
 * getPairedList only after onForegroundResume has set isForeground. Every LockManager request uses
 * this fragment as its callback, so handleOperationResult tells the replies apart by response
 * type. selectedPosition says which row a reply belongs to, and refreshOnResult decides whether an
 * error replaces the list or only shows a toast.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.key.opendoor.OpenDoorChecker;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.domain.PairedUser;
import com.dorsario.lock.library.response.ChainedSuccessResponse;
import com.dorsario.lock.library.response.DoubleSuccessResponse;
import com.dorsario.lock.library.response.DualSuccessResponse;
import com.dorsario.lock.library.response.PairedListResponse;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.response.SuccessPairResponse;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;
import java.util.List;

public class KeyPairRecordFragment extends PullToRefreshListFragment<PairedUser> implements LockCallback {

    /**
     * Set by the row holder after its request starts, and read by the response handler to find the
     * row to change.
     */
    private int selectedPosition;
    /**
     * Static, so every instance shares it, and each onCreateView replaces it with the key for its
     * own argument.
     */
    private static PairLockResponse pairedKey;
    /**
     * Stays false until the first onForegroundResume; requestData does nothing while it is false.
     */
    public boolean isForeground = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String keyId = bundle.getString("key");
        pairedKey = KeyDatabase.getInstance(getContext()).findById(keyId);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Wraps the whole list as one page; load-more is disabled in createAdapter, so no further
     * pages are requested.
     */
    private void showRecordList(ArrayList<PairedUser> list) {
        PagedList<PairedUser> pagedList = new PagedList<>();
        pagedList.items = list;
        pagedList.sourceName = KeyListLocalFragment.class.getName();
        onPageLoaded(pagedList);
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        setLoadMoreEnabled(false);
        return new RecordAdapter();
    }

    /**
     * Only the first call starts a refresh, because nothing here sets isForeground back to false.
     */
    public void onForegroundResume() {
        if (!isForeground) {
            isForeground = true;
            setRefreshing(true);
        }
    }

    // 为 true 时表示当前是刷新列表的请求
    private boolean refreshOnResult = true;

    @Override
    protected void loadPage(String requestParam, int maxPage, int targetPage) {

    }

    /**
     * targetPage is ignored: each refresh asks the lock for the full paired list, and with
     * Bluetooth off only the dialog is shown.
     */
    @Override
    protected void requestData(int targetPage) {
        if (isForeground) {
            if (!OpenDoorChecker.isBluetoothEnabled()) {
                OpenDoorChecker.showBluetoothDialog(getActivity());
            } else {
                // Marks the pending reply as a list load, so a failure replaces the list with the
                // error text.
                refreshOnResult = true;
                LockManager.getInstance(getContext()).getPairedList(pairedKey.getKeyId(), this);
            }
        }
    }

    private void showToast(int message) {
        if (getContext() != null) {
            ToastUtils.show(getString(message), getContext());
        }
    }

    @Override
    public void onResponse(final LockResult result) {
        // Replies may arrive off the UI thread; a detached fragment drops them.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> handleOperationResult(result));
        }
    }

    /**
     * Replies map by type: DoubleSuccessResponse closes the screen after a delete toast, and
     * ChainedSuccessResponse removes the selected row. SuccessPairResponse and DualSuccessResponse
     * set that row's status to 0 and 1. Any other reply is cast to PairedListResponse, and the
     * cast throws ClassCastException for other types.
     */
    void handleOperationResult(LockResult result) {
        hideLoading();
        if (result instanceof DoubleSuccessResponse) {
            showToast(R.string.pair_record_hint_delete_success);

            getActivity().onBackPressed();
            getListAdapter().notifyDataSetChanged();
        } else if (result instanceof ChainedSuccessResponse) {
            ((RecordAdapter) getListAdapter()).removeItem(selectedPosition);
            showToast(R.string.pair_record_hint_delete_success);
        } else if (result instanceof SuccessPairResponse) {
            PairedUser item = ((RecordAdapter) getListAdapter()).getItem(selectedPosition);
            item.setStatus("0");
            getListAdapter().notifyDataSetChanged();
        } else if (result instanceof DualSuccessResponse) {
            PairedUser item = ((RecordAdapter) getListAdapter()).getItem(selectedPosition);
            item.setStatus("1");
            getListAdapter().notifyDataSetChanged();
        } else {
            List<PairedUser> data = ((PairedListResponse) result).getPairedList();
            // Copied into an ArrayList because showRecordList takes that type.
            showRecordList(new ArrayList<>(data));
        }
    }

    @Override
    public void onError(final int code) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onLoadError(code));
        }
    }

    /**
     * finishLoading ends the refresh in both cases. After a list load the old rows are cleared and
     * the error becomes the empty text; after a row action the list stays and only a toast
     * appears.
     */
    final void onLoadError(int errorCode) {
        hideLoading();
        finishLoading(true);
        getEmptyView().showEmptyText();
        if (refreshOnResult) {
            ((BaseListAdapter) getListAdapter()).clearData();
            getEmptyView().setEmptyText(LockResult.getErrorMessage(getContext(), errorCode));
        } else {
            showToast(R.string.key_error_send_data);
        }
    }

    /**
     * Each row's holder is the click listener for its three buttons, and getView rewrites its
     * position and item every time, so a recycled view acts on the row it now shows.
     */
    private class RecordAdapter extends BaseListAdapter<PairedUser> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(KeyPairRecordFragment.this.getContext())
                        .inflate(R.layout.item_key_user, null);
                holder.nameView = convertView.findViewById(R.id.key_user_cv_name);
                convertView.findViewById(R.id.btn_remove).setOnClickListener(holder);
                convertView.findViewById(R.id.btn_disable).setOnClickListener(holder);
                convertView.findViewById(R.id.btn_enable).setOnClickListener(holder);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            PairedUser items = getItem(position);
            holder.nameView.setText(items.getName());
            holder.mPosition = position;
            holder.item = items;
            return convertView;
        }

        private class ItemHolder implements View.OnClickListener {
            CommonListItemView nameView;
            PairedUser item;
            int mPosition;

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_remove:
                        deleteRecord(item);
                        break;
                    case R.id.btn_disable:
                        disableRecord(item);
                        break;
                    case R.id.btn_enable:
                        enableRecord(item);
                        break;
                }

                // Assigned after the request starts, whichever button was tapped.
                selectedPosition = mPosition;
            }
        }
    }

    /**
     * All three row actions share this shape: check Bluetooth, mark the reply as a row action,
     * show loading, then call LockManager with the key id and the row's user id.
     */
    private void deleteRecord(PairedUser item) {
        if (!OpenDoorChecker.isBluetoothEnabled()) {
            OpenDoorChecker.showBluetoothDialog(getActivity());
        } else {
            refreshOnResult = false;
            showLoading(getString(R.string.pair_record_hint_deleting));
            LockManager.getInstance(getContext()).deleteUser(pairedKey.getKeyId(), item.getUserId(), this);
        }
    }

    private void disableRecord(PairedUser item) {
        if (!OpenDoorChecker.isBluetoothEnabled()) {
            OpenDoorChecker.showBluetoothDialog(getActivity());
        } else {
            refreshOnResult = false;
            showLoading(getString(R.string.pair_record_hint_disabling));
            LockManager.getInstance(getContext()).getOpenRecords(pairedKey.getKeyId(), item.getUserId(), this);
        }
    }

    private void enableRecord(PairedUser item) {
        if (!OpenDoorChecker.isBluetoothEnabled()) {
            OpenDoorChecker.showBluetoothDialog(getActivity());
        } else {
            refreshOnResult = false;
            showLoading(getString(R.string.pair_record_hint_enabling));
            LockManager.getInstance(getContext()).getUserList(pairedKey.getKeyId(), item.getUserId(), this);
        }
    }
}
