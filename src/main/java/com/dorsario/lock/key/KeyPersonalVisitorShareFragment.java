/*
 * Shows the visitor shares made for one lock and lets the user revoke a share that is still in
 * state 0. The LockAuth under "extra.share_record_bean" supplies the lockCode for
 * getVisitorShareRecords. requestData and loadPage both call it from offset 0, and setShareRecords
 * passes a response's dataList to onPageLoaded. PersonalVisitorShareAdapter binds each record with
 * its expiry date and a cover for states 2 and 3, and the row's revoke and remove buttons both
 * call revokeShare. Results come back through action objects created with this fragment, and
 * onRevokeSuccess closes swiped rows and sets the list refreshing.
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

public class KeyPersonalVisitorShareFragment extends KeyShareRecordBaseFragment<LockAuth> {
    private int page;
    private int removePosition = 0;

    @Override
    protected AdapterFactory createAdapter(Context context) {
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
    final void setShareRecords(KeyShareBean<LockAuth> lockShareBeanLockVisitorShareResult) {
        pageData.sourceName = KeyPersonalVisitorShareFragment.class.getName();
        // The response's dataList replaces the previous items as a whole.
        pageData.items = lockShareBeanLockVisitorShareResult.dataList;
        onPageLoaded(pageData);
    }


    /**
     * Binds LockAuth visitor rows with the view-holder pattern. Views are looked up once when a
     * row is inflated, and a recycled row gets its holder back from the view tag.
     */
    private class PersonalVisitorShareAdapter extends BaseListAdapter<LockAuth> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PersonalVisitorShareHolder holder;

            if (convertView == null) {
                holder = new PersonalVisitorShareHolder();
                // Inflated with a null parent, so inflate does not apply the layout root's
                // parameters.
                convertView = LayoutInflater.from(KeyPersonalVisitorShareFragment.this.getContext()).inflate(R.layout.item_share_record, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.createTime = (TextView) convertView.findViewById(R.id.tv_create_time);
                holder.expireTime = (TextView) convertView.findViewById(R.id.tv_expire_time);
                holder.coverLayer = (ViewGroup) convertView.findViewById(R.id.rl_cover_layer);
                holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
                holder.swipeBack = (ViewGroup) convertView.findViewById(R.id.swipe_back);
                convertView.setTag(holder);
                convertView.findViewById(R.id.btn_revoke).setVisibility(View.VISIBLE);
                // The holder listens for clicks on both buttons and reads mPosition when clicked,
                // so it acts on the item last bound to that row.
                convertView.findViewById(R.id.btn_revoke).setOnClickListener(holder);
                convertView.findViewById(R.id.btn_remove).setOnClickListener(holder);
            } else {
                holder = (PersonalVisitorShareHolder) convertView.getTag();
            }
            LockAuth auth = getItem(position);
            // Every row gets the bundled default avatar.
            holder.avatar.setImageResource(R.drawable.default_avatar);
            holder.name.setText(auth.userToName);
            holder.phone.setText(KeyShortcutHelper.maskPhone(auth.userTo));
            // createTime is treated as seconds and scaled to milliseconds as a long. For example,
            // 1,600,000,000 becomes 1,600,000,000,000.
            holder.createTime.setText(TimeUtils.formatDate(auth.createTime * 1000L));
            // 访客过期时间作为最终显示时间
            holder.expireTime.setText("有效期至" + TimeUtils.formatDate(auth.endTime * 1000L));

            // States 2 and 3 hide revoke and show a cover, either obsolete or canceled. Other
            // states show revoke and hide the cover.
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
                // A recycled row may still carry a cover from a state 2 or 3 row, so this branch
                // has to restore revoke and hide the cover.
                default:
                    convertView.findViewById(R.id.btn_revoke).setVisibility(View.VISIBLE);
                    holder.coverLayer.setVisibility(View.GONE);
                    break;
            }
            // Refreshed on each bind, so clicks follow the row's current position.
            holder.mPosition = position;
            return convertView;
        }

        private class PersonalVisitorShareHolder implements View.OnClickListener {
            ImageView avatar;
            TextView name;
            TextView phone;
            TextView createTime;
            TextView expireTime;
            ViewGroup coverLayer;
            ImageView cover;
            ViewGroup swipeBack;
            int mPosition;

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_revoke:
                        KeyPersonalVisitorShareFragment.this.revokeShare(getItem(mPosition));
                        break;
                    case R.id.btn_remove:
                        // The row is recorded before the same revokeShare call that revoke uses,
                        // so both buttons behave alike and a record not in state 0 sends nothing.
                        KeyPersonalVisitorShareFragment.this.removePosition = mPosition;
                        KeyPersonalVisitorShareFragment.this.revokeShare(getItem(mPosition));
                        break;
                }
            }
        }
    }

    /**
     * 创建Adapter
     */
    protected BaseListAdapter<LockAuth> buildAdapter(Context context) {
        // Called from createAdapter, so load-more is switched off when the adapter is built.
        setLoadMoreEnabled(false);
        return new PersonalVisitorShareAdapter();
    }

    @Override
    protected void requestData(int page) {
        // The page number becomes the request size. For example, requestData(10) sends offset 0
        // and size 10.
        this.page = page;
        requestRecords(0, page);
    }

    /**
     * 请求分享记录列表
     */
    private void requestRecords(int offset, int size) {
        // The arguments must hold a LockAuth, because its lockCode is read directly on every
        // request.
        LockAuth auth = getArguments().getParcelable("extra.share_record_bean");
        sendRequest(ServiceManager.getInstance().getDeviceService().getVisitorShareRecords(offset, size, auth.lockCode),
                KeyPersonalVisitorShareSuccessAction.create(this),
                KeyPersonalVisitorShareErrorAction.create(this));
    }

    @Override
    public void setPageSize(int page) {
        super.setPageSize(page);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result refreshes the list, whatever the requestCode.
        if (resultCode == Activity.RESULT_OK) {
            setRefreshing(true);
        }
    }

    @Override
    protected int getRecordType(int position)  {
        // Returns the raw state of the adapter item. getView and the cover choice depend on it.
        LockAuth auth = (LockAuth) getListAdapter().getItem(position);
        return auth.state;
    }

    @Override
    protected void loadPage(String tag, int page, int pageSize) {
        // Only pageSize is sent, with offset 0, so each load asks for the first pageSize records.
        requestRecords(0, pageSize);
    }

    /**
     * 撤回分享
     */
    private void revokeShare(LockAuth auth) {
        // The waiting indicator is shown only when a request is sent. Only state 0 records send
        // the request, which carries the record id and the current account id.
        if (auth.state == 0) {
            showWaiting();
            // revokeVisitorShare takes the record id first and the account id second.
            sendRequest(ServiceManager.getInstance().getDeviceService().revokeVisitorShare(auth.id, UserSession.getAccountId(getContext())),
            KeyPersonalVisitorShareStringAction.create(this),
            KeyPersonalVisitorShareThrowableAction.create(this));
        }
    }

    /**
     * Hides the indicator that revokeShare showed, closes any swiped-open row, and sets the list
     * refreshing.
     */
    final void onRevokeSuccess(Object obj) {
        hideLoading();
        getSwipeListView().closeOpenedItems();
        setRefreshing(true);
    }
}
