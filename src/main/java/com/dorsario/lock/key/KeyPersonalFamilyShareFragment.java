/*
 * Shows the permanent family shares made for one lock and lets the user take a share back. The
 * lock is the LockAuth stored in the fragment arguments under "extra.share_record_bean".
 * requestData and loadPage both fetch from offset 0 through getPersonalFamilyShareRecords with
 * that lock's lockCode, and setShareRecords passes a response's dataList to onPageLoaded.
 * PersonalFamilyShareAdapter binds each LockAuth into an item_share_record row, and the row's
 * revoke and remove buttons both call removeShare. After a successful take-back, onRevokeSuccess
 * closes swiped rows and sets the list refreshing.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.lock.key.bean.KeyShareBean;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.login.bean.LockAuth;
import com.dorsario.lock.network.service.ServiceManager;

public class KeyPersonalFamilyShareFragment extends KeyShareRecordBaseFragment<LockAuth> {

    private int page;
    private int removePosition = 0;

    @Override
    protected AdapterFactory createAdapter(Context context) {
        // buildAdapter also switches load-more off, so building the adapter leaves the list to be
        // filled by first-page loads.
        return buildAdapter(context);
    }


    /**
     * One holder is reused for every result. setShareRecords overwrites its sourceName and items
     * each time instead of appending to them.
     */
    private PagedList<LockAuth> pageData = new PagedList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     *  已发起分享记录
     */
    final void setShareRecords(KeyShareBean<LockAuth> response) {
        pageData.sourceName = KeyPersonalFamilyShareFragment.class.getName();
        // The response's dataList becomes the page as a whole, replacing the previous items.
        pageData.items = response.dataList;
        onPageLoaded(pageData);
    }


    /**
     * 创建Adapter
     */
    protected BaseListAdapter<LockAuth> buildAdapter(Context context) {
        setLoadMoreEnabled(false);
        return new PersonalFamilyShareAdapter();
    }

    @Override
    protected void requestData(int page) {
        // The page number is passed on as the request size, so requestData(20) sends offset 0 and
        // size 20.
        this.page = page;
        requestRecords(0, page);
    }

    /**
     * 请求分享记录列表
     */
    private void requestRecords(int offset, int size) {
        // The lock is read from the arguments on every request. The argument must hold a LockAuth,
        // because lockCode is read from it directly and a missing value throws
        // NullPointerException.
        LockAuth auth = getArguments().getParcelable("extra.share_record_bean");
        subscribe(ServiceManager.getInstance().getDeviceService().getPersonalFamilyShareRecords(offset, size, auth.lockCode),
                KeyPersonalFamilyShareSuccessAction.create(this),
                KeyPersonalFamilyShareErrorAction.create(this));
    }

    @Override
    public void setPageSize(int page) {
        super.setPageSize(page);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result from a started activity triggers a refresh, whatever its requestCode.
        if (resultCode == Activity.RESULT_OK) {
            setRefreshing(true);
        }
    }

    @Override
    protected void loadPage(String tag, int page, int pageSize) {
        // Only pageSize is used, as the size with offset 0. The tag and page number are not sent,
        // so every load asks for the first pageSize records.
        requestRecords(0, pageSize);
    }

    @Override
    public int onChangeSwipeMode(int position) {
        // Returns 0 for every position, so each row gets the same swipe mode whatever its state.
        return 0;
    }

    private void removeShare(LockAuth auth) {
        // As the visitor tab's revokeShare, with the take-back of a lock's permanent share. A row
        // shows Take back in states 0 (waiting) and 1 (accepted), so both send the request.
        if (auth.state == 0 || auth.state == 1) {
            showWaiting();
            // revokeForeverAuth takes the current account id first and the record id second. A
            // failure goes to handleError instead of onRevokeSuccess.
            subscribe(ServiceManager.getInstance().getDeviceService().revokeForeverAuth(UserSession.getAccountId(getContext()), auth.id),
                    this::onRevokeSuccess, this::handleError);
        }
    }

    /**
     * Called after revokeForeverAuth succeeds. It hides the indicator that removeShare showed,
     * closes any row left swiped open, then sets the list refreshing.
     */
    final void onRevokeSuccess(Object obj) {
        hideLoading();
        getSwipeListView().closeOpenedItems();
        setRefreshing(true);
    }


    /**
     * Binds LockAuth rows with the view-holder pattern. A new row is inflated and its views are
     * looked up once; a recycled row gets its holder back from the view tag.
     */
    private class PersonalFamilyShareAdapter extends BaseListAdapter<LockAuth> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PersonalFamilyShareHolder holder;

            if (convertView == null) {
                holder = new PersonalFamilyShareHolder();
                // Inflated with a null parent, so inflate does not apply layout parameters from
                // the root of item_share_record.
                convertView = LayoutInflater.from(KeyPersonalFamilyShareFragment.this.getContext()).inflate(R.layout.item_share_record, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.createTime = (TextView) convertView.findViewById(R.id.tv_create_time);
                holder.expireTime = (TextView) convertView.findViewById(R.id.tv_expire_time);
                holder.coverLayer = (ViewGroup) convertView.findViewById(R.id.rl_cover_layer);
                holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
                convertView.setTag(holder);

                convertView.findViewById(R.id.btn_revoke).setVisibility(View.VISIBLE);
                // The holder listens for clicks on both buttons. It reads mPosition at click time,
                // so a recycled row acts on the item it was last bound to.
                convertView.findViewById(R.id.btn_revoke).setOnClickListener(holder);
                convertView.findViewById(R.id.btn_remove).setOnClickListener(holder);
            } else {
                holder = (PersonalFamilyShareHolder) convertView.getTag();
            }
            LockAuth auth = getItem(position);

            // Always the bundled default avatar; no photo is loaded for these records.
            holder.avatar.setImageResource(R.drawable.default_avatar);

            holder.name.setText(auth.userToName);
            holder.phone.setText(KeyShortcutHelper.maskPhone(auth.userTo));
            // createTime is treated as seconds. For example, 1,600,000,000 times 1000L gives
            // 1,600,000,000,000 ms, and the long literal keeps the product out of int overflow.
            holder.createTime.setText(TimeUtils.formatDate(auth.createTime * 1000L));
            holder.expireTime.setText("永久钥匙");

            // State 2 shows the obsolete cover and state 3 shows the canceled cover, and both hide
            // revoke. Other states show revoke and hide the cover.
            switch (getRecordType(position)) {
                case 2:
                    convertView.findViewById(R.id.btn_revoke).setVisibility(View.GONE);
                    holder.coverLayer.setVisibility(View.VISIBLE);
                    holder.cover.setImageResource(R.drawable.ic_obsolete);
                    break;
                case 3:
                    convertView.findViewById(R.id.btn_revoke).setVisibility(View.GONE);
                    holder.coverLayer.setVisibility(View.VISIBLE);
                    holder.cover.setImageResource(R.drawable.ic_canceled);
                    break;
                // A recycled row may come from a state 2 or 3 row, so this branch has to restore
                // revoke and hide the cover explicitly.
                default:
                    convertView.findViewById(R.id.btn_revoke).setVisibility(View.VISIBLE);
                    holder.coverLayer.setVisibility(View.GONE);
                    break;
            }
            holder.mPosition = position;
            return convertView;
        }

        private class PersonalFamilyShareHolder implements View.OnClickListener {
            ImageView avatar;
            TextView name;
            TextView phone;
            TextView createTime;
            TextView expireTime;
            ViewGroup coverLayer;
            ImageView cover;
            int mPosition;

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_revoke:
                        KeyPersonalFamilyShareFragment.this.removeShare(getItem(mPosition));
                        break;
                    case R.id.btn_remove:
                        // The row is recorded before the same removeShare call that revoke uses,
                        // so both buttons send the same take-back request.
                        KeyPersonalFamilyShareFragment.this.removePosition = mPosition;
                        KeyPersonalFamilyShareFragment.this.removeShare(getItem(mPosition));
                        break;
                }
            }
        }
    }


    /**
     * 获取某条分享记录状态
     */
    @Override
    protected int getRecordType(int position) {
        // Reads the item through the fragment's list adapter and returns its state unchanged.
        // getView picks the cover and the revoke button from this value.
        LockAuth keyVisitorShareInfo = (LockAuth) getListAdapter().getItem(position);
        return keyVisitorShareInfo.state;
    }

}
