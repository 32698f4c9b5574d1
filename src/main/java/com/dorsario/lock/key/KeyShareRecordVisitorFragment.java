/*
 * Shows the visitor invitations shared for one lock, identified by the "LockCode" argument, as a
 * pull-to-refresh swipe list with load-more turned off. Each refresh or page request calls
 * queryVisitors with type 0, and the result is copied into the reused pageData and handed to
 * onPageLoaded. Rows offer revoke or remove buttons depending on the invitation state. Remove and
 * revoke send their requests under a progress dialog. On success a removed row is dismissed from
 * the list, while a revoke shows a toast and refreshes the list. Tapping a row opens its detail
 * screen, and an OK result from there refreshes the list.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.lock.fragments.SwipePtrListFragment;
import com.dorsario.lock.key.bean.KeyInvitedVisitorBean;
import com.dorsario.lock.key.bean.KeyShareBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;

import rx.Observable;

public class KeyShareRecordVisitorFragment extends SwipePtrListFragment<KeyInvitedVisitorBean> {

    /**
     * Assigned in requestData to the page the base list asked for.
     */
    private int currentPage;

    /**
     * One instance reused for every load, so pageData.items always holds the most recent result,
     * and row taps index into it.
     */
    private PagedList<KeyInvitedVisitorBean> pageData = new PagedList<>();

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return buildAdapter(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Swiped rows open to leave 220 pixels of the front view visible; on a 1080-pixel-wide
        // screen the offset is 860.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getSwipeListView().setOffsetLeft(dm.widthPixels - 220f);
    }

    /**
     * Only replaces items with the server's dataList and does not append to them, which matches
     * load-more being disabled.
     */
    void onRecordsLoaded(KeyShareBean<KeyInvitedVisitorBean> keyShareBean) {
        pageData.sourceName = KeyShareRecordVisitorFragment.class.getName();
        pageData.items = keyShareBean.dataList;
        onPageLoaded(pageData);
    }


    /**
     * Turns off load-more as a side effect, so the list never asks for a second page by scrolling.
     */
    protected BaseListAdapter<KeyInvitedVisitorBean> buildAdapter(Context context) {
        setLoadMoreEnabled(false);
        return new RecordAdapter();
    }

    @Override
    protected void requestData(int page) {
        currentPage = page;
        requestRecords(0, page);
    }

    /**
     * Both request paths pass type 0, and the lock code is read from the arguments on every call,
     * so the fragment must be started with a "LockCode" argument.
     */
    private void requestRecords(int type ,int page) {
        String lockCode = getArguments().getString("LockCode");
        Observable<KeyShareBean<KeyInvitedVisitorBean>> newsCall = ServiceManager.getInstance().getDeviceService().queryVisitors(type, page,
                UserSession.getAccountId(getContext()),lockCode);
        // Results and errors come back through onRecordsLoaded and onRequestError.
        subscribe(newsCall, this::onRecordsLoaded, this::onRequestError);
    }

    @Override
    public void onClickFrontView(int position) {
        super.onClickFrontView(position);
        // request code 1; an OK result reloads the list in onActivityResult
        KeyShareRecordDetailFragment.startFromVisitor(this, 1, pageData.items.get(position));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result triggers a refresh, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            setRefreshing(true);
        }
    }

    @Override
    protected void loadPage(String requestId, int type ,int page) {
        requestRecords(0, page);
    }

    private class RecordAdapter extends BaseListAdapter<KeyInvitedVisitorBean> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KeyInvitedVisitorBean item = (KeyInvitedVisitorBean) getItem(position);
            RecordViewHolder holder;
            // Listeners and the holder are attached only when a row is first inflated; reused
            // views keep them, and only mPosition changes.
            if (convertView == null) {
                holder = new RecordViewHolder();
                convertView = LayoutInflater.from(KeyShareRecordVisitorFragment.this.getContext()).inflate(R.layout.item_inviting, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.view_title_text);
                convertView.setTag(holder);

                // The remove button is made visible here, and the state switch below then sets the
                // final visibility for each row.
                convertView.findViewById(R.id.btn_remove).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.btn_remove).setOnClickListener(holder);
                convertView.findViewById(R.id.btn_revoke).setOnClickListener(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }
            // Only state 0 shows revoke; states 1 to 3 show remove. Any other state leaves the
            // title and buttons as they were on a reused view. Case 0 passes memo before
            // userToName, while the other cases pass userToName first.
            switch (item.state) {
                case 0:
                    holder.titleText.setText(String.format(KeyShareRecordVisitorFragment.this.getString(R.string.key_share_local_forever_text), item.memo,item.userToName));
                    convertView.findViewById(R.id.btn_revoke).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.btn_remove).setVisibility(View.GONE);
                    break;
                case 1:
                    holder.titleText.setText(String.format(KeyShareRecordVisitorFragment.this.getString(R.string.village_share_forever_collect),
                            item.userToName, item.memo));
                    convertView.findViewById(R.id.btn_revoke).setVisibility(View.GONE);
                    convertView.findViewById(R.id.btn_remove).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.titleText.setText(String.format(KeyShareRecordVisitorFragment.this.getString(R.string.key_share_local_time_delete),item.userToName, item.memo));
                    convertView.findViewById(R.id.btn_revoke).setVisibility(View.GONE);
                    convertView.findViewById(R.id.btn_remove).setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.titleText.setText(String.format(KeyShareRecordVisitorFragment.this.getString(R.string.key_share_local_time_overdue), item.userToName, item.memo));
                    convertView.findViewById(R.id.btn_revoke).setVisibility(View.GONE);
                    convertView.findViewById(R.id.btn_remove).setVisibility(View.VISIBLE);
                    break;
            }
            // Updated on every bind so a reused view's buttons act on the row now shown in it.
            holder.mPosition = position;
            return convertView;
        }

        private class RecordViewHolder implements View.OnClickListener {
            TextView titleText;
            int mPosition;

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_remove:
                        // Recorded before the request so onDeleteSuccess knows which row to
                        // dismiss.
                        deletePosition = mPosition;
                        KeyInvitedVisitorBean bean = (KeyInvitedVisitorBean) getItem(mPosition);
                        deleteRecord(bean);
                        break;
                    case R.id.btn_revoke:
                        KeyInvitedVisitorBean item = (KeyInvitedVisitorBean) getItem(mPosition);
                        recoverKey(item);
                        break;
                }
            }
        }
    }

    private void recoverKey(KeyInvitedVisitorBean bean) {
        // The click handler calls this for any row, but only state 0 may be revoked; other states
        // get a toast and the swiped row is closed.
        int state = bean.state;
        if (state != 0) {
            ToastUtils.show(getString(R.string.state_not_recovered), getActivity());
            getSwipeListView().closeOpenedItems();
        } else {
            Observable revokeKeyObservable = ServiceManager.getInstance().getDeviceService()
                    .recoverVisitor(bean.id,UserSession.getAccountId(getContext()));
            showProgress(getString(R.string.recovereding));
            sendRequest(revokeKeyObservable, this::onRecoverSuccess, this::onRequestError);
        }
    }

    // row removed from the list once the delete request succeeds
    private int deletePosition = 0;

    /**
     * A second delete started before the first finishes overwrites deletePosition, so the first
     * success dismisses the later row.
     */
    private void deleteRecord(KeyInvitedVisitorBean bean) {
        Observable deleteRecordObservable = ServiceManager.getInstance().getDeviceService()
                .deleteVisitor(bean.id, UserSession.getAccountId(getContext()));
        showProgress(getString(R.string.pair_record_hint_deleting));
        sendRequest(deleteRecordObservable, this::onDeleteSuccess, this::onRequestError);
    }


    /**
     * Failures only close the progress dialog; the list and any swiped row stay as they were.
     */
    final void onRequestError(Throwable error) {
        dismissProgress();
    }

    final void onDeleteSuccess(Object avoid) {
        dismissProgress();
        // Removes the row locally through the swipe list, without reloading from the server.
        getSwipeListView().dismiss(deletePosition);
    }

    final void onRecoverSuccess(Object avoid) {
        dismissProgress();
        ToastUtils.show(getString(R.string.successful_operation), getActivity());
        getSwipeListView().closeOpenedItems();
        // Reloads the list so the revoked invitation shows its new state.
        setRefreshing(true);
    }
}
