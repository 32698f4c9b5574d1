/*
 * Shows one lock's time-limited share records in a list and lets the user act on each record.
 * requestData and loadPage both fetch records of type 0 for the lock code in the arguments, with a
 * success callback built from this fragment; setPageData turns a returned list into a PagedList
 * page. Each row shows a sentence chosen by the record's state and a button that recovers an
 * active record or deletes any other. onRevokeSuccess closes opened rows and refreshes. Tapping a
 * row opens the record detail, and a RESULT_OK return triggers another refresh.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.fragments.SwipePtrListFragment;
import com.dorsario.lock.key.bean.KeyShareBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.login.bean.LockAuth;
import com.dorsario.lock.network.service.ServiceManager;

/**
 * 共享记录-临时授权
 */
public class KeyShareRecordTimeFragment extends SwipePtrListFragment<LockAuth> {

    /**
     * Holds the last loaded page. onClickFrontView indexes into its items, so they must be in the same
     * order as the adapter's list.
     */
    private PagedList<LockAuth> pageData = new PagedList<>();

    /**
     * Holds the last page number passed to requestData; the request itself uses the argument.
     */
    private int page;

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return createRecordAdapter(context);
    }
    /**
     * pageData is reused, so each call replaces the items onClickFrontView reads; the source name
     * is set to this class's name before the page goes to onPageLoaded.
     */
    void setPageData(KeyShareBean<LockAuth> data) {
        pageData.sourceName = KeyShareRecordTimeFragment.class.getName();
        pageData.items = data.dataList;
        onPageLoaded(pageData);
    }
    /**
     * Load-more is switched off as a side effect of building the adapter, which createAdapter
     * calls.
     */
    protected BaseListAdapter<LockAuth> createRecordAdapter(Context context) {
        setLoadMoreEnabled(false);
        return new TimeRecordAdapter();
    }

    @Override
    protected void requestData(int page) {
        // The record type sent is always 0 for this page.
        this.page = page;
        loadRecords(0, page);
    }

    /**
     * The lock code comes from the arguments set by KeyShareRecordFragment's pager.
     */
    private void loadRecords(int type, int page) {
        String lockCode = getArguments().getString("LockCode");
        subscribeRequest(ServiceManager.getInstance().getDeviceService().getTimeShareRecords(type, page, lockCode),
                KeyShareTimeRecordCallback.create(this),
                KeyShareTimeErrorCallback.create(this));
    }



    //点击记录
    @Override
    public void onClickFrontView(int index) {
        super.onClickFrontView(index);
        // index is used as a position in pageData.items, so it fails with
        // IndexOutOfBoundsException if the list shows rows beyond the last loaded page.
        // onActivityResult does not check the request code and refreshes on any RESULT_OK.
        KeyShareRecordDetailFragment.startFromAuth(this, 11, pageData.items.get(index));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Refreshes when the detail screen returns RESULT_OK.
            setRefreshing(true);
        }
    }

    @Override
    protected void loadPage(String id, int direction, int size) {
        // Forwards size as the page argument of the same type-0 request that requestData makes.
        loadRecords(0, size);
    }

    private class TimeRecordAdapter extends BaseListAdapter<LockAuth> {

        @Override
        public View getView(int mPosition, View convertView, ViewGroup parent) {
            TimeItemHolder holder;
            if (convertView == null) {
                holder = new TimeItemHolder();
                convertView = LayoutInflater.from(KeyShareRecordTimeFragment.this.getContext()).inflate(R.layout.item_key_shared, null);
                holder.itemView = (CommonListItemView) convertView.findViewById(R.id.rl_item_key);
                holder.removeButton = (Button) convertView.findViewById(R.id.btn_remove);
                holder.removeButton.setOnClickListener(holder);
                convertView.setTag(holder);
            } else {
                holder = (TimeItemHolder) convertView.getTag();
            }
            LockAuth item = (LockAuth) getItem(mPosition);
            String receiverName;
            // Falls back to userTo when there is no display name, e.g. an empty userToName shows
            // userTo instead.
            if (TextUtils.isEmpty(item.userToName)){
                receiverName = item.userTo;
            }
            else {
                receiverName = item.userToName;
            }
            //item.state: 0,有效 1,收回 2,失效 3,过期
            if (item.state == 0) {
                // State 0 uses the forever-share text with alias first and receiver second; states
                // 1 to 3 put the receiver first.
                holder.itemView.setText(String.format(KeyShareRecordTimeFragment.this.getString(R.string.key_share_local_forever_text), item.alias, receiverName));
                // Only an active record offers the recover action; states 1 to 3 offer delete.
                holder.removeButton.setText(R.string.key_receiving_key_recovery);

            } else if (item.state == 1) {
                holder.itemView.setText(String.format(KeyShareRecordTimeFragment.this.getString(R.string.key_share_local_time_collect), receiverName, item.alias));
                holder.removeButton.setText(R.string.delete);
            } else if (item.state == 2) {
                holder.itemView.setText(String.format(KeyShareRecordTimeFragment.this.getString(R.string.key_share_local_time_delete), receiverName, item.alias));
                holder.removeButton.setText(R.string.delete);
            } else if(item.state==3){
                holder.itemView.setText(String.format(KeyShareRecordTimeFragment.this.getString(R.string.key_share_local_time_overdue), receiverName, item.alias));
                holder.removeButton.setText(R.string.delete);
            }
            // The position is saved on every bind so the holder's click acts on the row's current
            // item. A state outside 0 to 3 sets neither text nor label, so a reused row keeps what
            // it showed before.
            holder.mPosition = mPosition;
            return convertView;
        }

        /**
         * Acts as its own button listener; removeButton is wired to it once, when the row is
         * inflated.
         */
        private class TimeItemHolder implements View.OnClickListener {
            CommonListItemView itemView;
            Button removeButton;
            int mPosition;

            @Override
            public void onClick(View v) {
                LockAuth item = (LockAuth) TimeRecordAdapter.this.getItem(mPosition);
                revokeKey(item);
            }
        }
    }

    private void revokeKey(LockAuth item) {
        showWaiting();
        // State 0 is recovered and any other state is deleted, matching the button label chosen in
        // getView.
        if (item.state==0) {//永久授权撤销
            subscribeRequest(ServiceManager.getInstance().getDeviceService().recoverShareKey(item.id, UserSession.getAccountId(getContext())),
                    KeyShareTimeStringCallback.create(this),
                    KeyShareTimeFailureCallback.create(this));
        } else {
            subscribeRequest(ServiceManager.getInstance().getDeviceService().deleteShareKey(item.id, UserSession.getAccountId(getContext())),
                    KeyShareTimeTextCallback.create(this),
                    RecordTimeErrorAction.create(this));
        }

    }

    /**
     * The response is not inspected; opened rows are closed before the list refreshes.
     */
    final void onRevokeSuccess(Object response) {
        hideLoading();
        getSwipeListView().closeOpenedItems();
        setRefreshing(true);
    }
}
