/*
 * Lists the permanent family shares for one lock code and lets the user revoke or delete each one
 * from a swiped row. Both requestData and loadPage fetch from page 0, and onRecordsLoaded puts the
 * returned list into dataSet for the base list fragment. Each row's holder tracks its position.
 * Revoke is allowed only for states 0 and 1, and delete records the row in pendingPosition so that
 * onDeleteSuccess can dismiss it. Tapping a row opens KeyShareRecordDetailFragment, and a
 * RESULT_OK coming back from it, like a successful revoke, triggers a refresh.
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
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.lock.fragments.SwipePtrListFragment;
import com.dorsario.lock.key.bean.KeyInvitedEmployFamilyBean;
import com.dorsario.lock.key.bean.KeyShareBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;

import rx.Observable;

public class KeyShareRecordEmployeeOrFamilyFragment extends SwipePtrListFragment<KeyInvitedEmployFamilyBean>{
    /**
     * The page handed to onPageLoaded; each load replaces its items wholesale, and
     * onClickFrontView indexes these items by list position.
     */
    private PagedList<KeyInvitedEmployFamilyBean> dataSet = new PagedList<>();
    /**
     * Row index of the last delete button pressed; onDeleteSuccess dismisses that row, so a second
     * delete before the first one returns overwrites it.
     */
    private int pendingPosition = 0;

    private int pageNumber;

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return buildAdapter(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The swipe offset is the screen width minus 220 px, so a 1080 px wide screen gives 860.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getSwipeListView().setOffsetLeft(dm.widthPixels - 220.0F);
    }

    /**
     * Replaces the whole item list with the server's dataList and tags the page with this class
     * name as its source.
     */
    void onRecordsLoaded(KeyShareBean<KeyInvitedEmployFamilyBean> records) {

        dataSet.sourceName = KeyShareRecordEmployeeOrFamilyFragment.class.getName();
        dataSet.items = records.dataList;

        onPageLoaded(dataSet);
    }

    protected BaseListAdapter<KeyInvitedEmployFamilyBean> buildAdapter(Context context) {

        // Load-more is switched off as the adapter is built, and both load paths request page 0.
        setLoadMoreEnabled(false);
        return new EmployeeRecordAdapter();

    }

    @Override
    protected void requestData(int pageNumber) {
        // The requested page number is kept and passed as the size argument, with page fixed at 0;
        // a request for page 2 fetches at most 2 records from page 0.
        this.pageNumber = pageNumber;
        loadRecords(0, pageNumber);
    }

    /**
     * 读取分享记录
     * @param page
     * @param size
     */
    private void loadRecords(int page, int size) {

        // The lock code id comes from the fragment arguments under "LockCode" and is sent along
        // with page and size.
        String lockCodeId = getArguments().getString("LockCode");
        Observable<KeyShareBean<KeyInvitedEmployFamilyBean>> observable = ServiceManager
                .getInstance()
                .getDeviceService()
                .getFamilyShareRecords(page, size, lockCodeId);

        subscribeWithError(observable,
                KeyShareEmployeeRecordCallback.create(this),
                KeyShareEmployeeErrorCallback.create(this)
        );
    }

    @Override
    public void onClickFrontView(int position) {
        // Opens the detail screen with request code 101; position indexes dataSet.items directly.
        super.onClickFrontView(position);
        //显示详情
        KeyShareRecordDetailFragment.startFromFamily(
                this, 101, dataSet.items.get(position));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK refreshes the list, whatever the request code; the detail screen sets it
        // only in onTakeSuccess.
        if (resultCode == Activity.RESULT_OK) {
            //刷新列表
            setRefreshing(true);
        }

    }

    @Override
    protected void loadPage(String type, int page, int size) {
        // The page argument is not used: page 0 is fetched with the given size.
        loadRecords(0, size);
    }

    private void onRevokeClick(KeyInvitedEmployFamilyBean bean) {
        // Only pending (0) and accepted (1) shares can be revoked; any other state shows a toast
        // and closes the swiped row without sending a request.
        if (bean.state != 0 && bean.state != 1) {
            ToastUtils.show(getString(R.string.state_not_recovered), getActivity());
            getSwipeListView().closeOpenedItems();
            return;
        }
        // Revoking sends only the share id; onRevokeSuccess refreshes the whole list rather than
        // editing the row.
        Observable observable = ServiceManager.getInstance()
                .getDeviceService()
                .revokeFamilyShare(bean.id);
        //提交
        showLoading(getString(R.string.being_revoked));
        subscribeWithError(observable, KeyShareEmployeeStringCallback.create(this), KeyShareEmployeeFailureCallback.create(this));
    }

    /**
     * Unlike revoke, no state check is made here; the adapter shows the remove button only for
     * states 2 and 3.
     */
    private void onDeleteClick(KeyInvitedEmployFamilyBean bean) {
        Observable observable = ServiceManager.getInstance()
                .getDeviceService()
                .deleteFamilyShare(bean.id);
        //提交
        showLoading(getString(R.string.pair_record_hint_deleting));
        subscribeWithError(observable, KeyShareEmployeeTextCallback.create(this), KeyShareEmployeeRefreshErrorCallback.create(this));

    }

    final void onRevokeSuccess(Object result) {
        // Closes the swiped row and then refreshes, so the row shows its new state as the server
        // reports it.
        getSwipeListView().closeOpenedItems();
        hideLoading();
        ToastUtils.show(getString(R.string.successful_operation), getActivity());
        setRefreshing(true);
    }

    final void onDeleteSuccess(Object result) {
        hideLoading();
        // Removes the row at pendingPosition from the swipe list instead of reloading it.
        getSwipeListView().dismiss(pendingPosition);
    }

    private class EmployeeRecordAdapter extends BaseListAdapter<KeyInvitedEmployFamilyBean>{

        @Override
        public View getView(final int mPosition, View convertView, ViewGroup parent) {

            //forever数据
            KeyInvitedEmployFamilyBean bean = (KeyInvitedEmployFamilyBean) getItem(mPosition);
            // Views are recycled: the holder and the button listeners are set only on first
            // inflation, so each handled state below sets both button visibilities again.
            EmployeeItemHolder itemHolder;
            if (null == convertView) {
                itemHolder = new EmployeeItemHolder();
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_inviting, null);
                itemHolder.titleText = (TextView) convertView.findViewById(R.id.view_title_text);
                convertView.setTag(itemHolder);
                convertView.findViewById(R.id.btn_revoke).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.btn_revoke).setOnClickListener(itemHolder);
                convertView.findViewById(R.id.btn_remove).setOnClickListener(itemHolder);
            } else {
                itemHolder = (EmployeeItemHolder) convertView.getTag();
            }

            // State 0 and 1 rows offer revoke only, and states 2 and 3 offer remove only. Any other
            // state leaves the text and buttons as the recycled view had them.
            switch (bean.state) {
                case 0:
                    //待接受状态
                    itemHolder.titleText.setText(String.format(
                            getString(R.string.village_share_forever_normal),
                                    bean.targetUserName,
                                    bean.houseName
                            ));

                    convertView.findViewById(R.id.btn_revoke).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.btn_remove).setVisibility(View.GONE);
                    break;
                case 1:
                    //已接受
                    itemHolder.titleText.setText(String.format(
                            getString(R.string.village_share_forever_received),
                            bean.targetUserName,
                            bean.houseName
                    ));

                    convertView.findViewById(R.id.btn_revoke).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.btn_remove).setVisibility(View.GONE);
                    break;
                case 2:
                    //拒绝
                    itemHolder.titleText.setText(String.format(
                            getString(R.string.village_share_forever_reject),
                            bean.targetUserName,
                            bean.houseName
                    ));

                    convertView.findViewById(R.id.btn_revoke).setVisibility(View.GONE);
                    convertView.findViewById(R.id.btn_remove).setVisibility(View.VISIBLE);
                    break;
                case 3:
                    //已收回
                    itemHolder.titleText.setText(String.format(
                            getString(R.string.village_share_forever_collect),
                            bean.targetUserName,
                            bean.houseName
                    ));

                    convertView.findViewById(R.id.btn_revoke).setVisibility(View.GONE);
                    convertView.findViewById(R.id.btn_remove).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // The position is updated on every bind, since a recycled view and its holder may now
            // show a different row.
            itemHolder.mPosition = mPosition;
            return convertView;
        }

        /**
         * Holds the title view and the current row position, and handles both buttons of its row.
         */
        private class EmployeeItemHolder implements View.OnClickListener {

            TextView titleText;
            int mPosition;

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_remove:
                        // Stored before the request so that onDeleteSuccess dismisses this same
                        // row.
                        pendingPosition = mPosition;
                        onDeleteClick((KeyInvitedEmployFamilyBean) getItem(mPosition));
                        break;
                    case R.id.btn_revoke:
                        onRevokeClick((KeyInvitedEmployFamilyBean) getItem(mPosition));
                        break;
                }
            }
        }
    }
}
