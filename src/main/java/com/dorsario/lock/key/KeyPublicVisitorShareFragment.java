/*
 * Shows the visitor shares and one-time passwords recorded under one ShareRecordPublicBean, and
 * lets the user revoke an entry whose parsed state is 0. Each request reads the bean from
 * "extra.share_record_bean" and sends only its villageId; the list comes back through action
 * objects and reaches onPageLoaded via setShareRecordList. PublicVisitorShareAdapter shows a dated
 * expiry when isPassword is 0 and a fixed one-time-password label otherwise. onChangeSwipeMode
 * gives -1 only to rows in parsed state 0 that are not one-time passwords. onViewCreated stores
 * the current user's nickname and phone, and uses the init_name string when the nickname is empty.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.key.bean.ShareRecordPublicAsVisitorBean;
import com.dorsario.lock.key.bean.ShareRecordPublicBean;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class KeyPublicVisitorShareFragment extends KeyShareRecordBaseFragment<ShareRecordPublicAsVisitorBean> {
    private int page;
    private int removePosition = 0;
    /**
     * Set in onViewCreated from the current user, with R.string.init_name as the fallback for an
     * empty nickname.
     */
    private String userName;
    /**
     * Copied from the same user in onViewCreated, with no fallback.
     */
    private String userPhone;

    /**
     * One holder is reused for every result, and its items are replaced on each load.
     */
    private PagedList<ShareRecordPublicAsVisitorBean> pageData = new PagedList<>();

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return buildAdapter(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The returned user is read directly, so a current user has to exist when the view is
        // created.
        DBUser dbUser = UserSession.getCurrentUser(getActivity());
        userName = dbUser.getNickName();
        userPhone = dbUser.getPhone();
        // TextUtils.isEmpty treats both null and "" as empty, so either one gets the fallback
        // name.
        if (TextUtils.isEmpty(userName)) {
            userName = getString(R.string.init_name);
        }
    }

    final void setShareRecordList(List<ShareRecordPublicAsVisitorBean> list) {
        pageData.sourceName = KeyPublicVisitorShareFragment.class.getName();
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException.
        pageData.items = (ArrayList<ShareRecordPublicAsVisitorBean>) list;
        onPageLoaded(pageData);
    }


    /**
     * Binds ShareRecordPublicAsVisitorBean rows with the view-holder pattern. Views are looked up
     * once per inflated row, and a recycled row gets its holder back from the view tag.
     */
    private class PublicVisitorShareAdapter extends BaseListAdapter<ShareRecordPublicAsVisitorBean> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PublicVisitorShareHolder holder;

            if (convertView == null) {
                holder = new PublicVisitorShareHolder();
                convertView = LayoutInflater.from(KeyPublicVisitorShareFragment.this.getContext()).inflate(R.layout.item_share_record, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.createTime = (TextView) convertView.findViewById(R.id.tv_create_time);
                holder.expireTime = (TextView) convertView.findViewById(R.id.tv_expire_time);
                holder.coverLayer = (ViewGroup) convertView.findViewById(R.id.rl_cover_layer);
                holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
                convertView.setTag(holder);
                convertView.findViewById(R.id.btn_revoke).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.btn_revoke).setOnClickListener(holder);
                // The holder listens for clicks on both buttons and reads mPosition when clicked,
                // so it acts on the item last bound to that row.
                convertView.findViewById(R.id.btn_remove).setOnClickListener(holder);
            } else {
                holder = (PublicVisitorShareHolder) convertView.getTag();
            }
            ShareRecordPublicAsVisitorBean auth = getItem(position);

            // Glide loads photoUrl into the avatar, shows default_avatar while loading, and crops
            // the bitmap to a circle.
            Glide.with(KeyPublicVisitorShareFragment.this.getContext())
                    .load(auth.photoUrl)
                    .placeholder(R.drawable.default_avatar)
                    .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(KeyPublicVisitorShareFragment.this.getContext()))
                    .into(holder.avatar);
            holder.name.setText(auth.userToName);
            // The recipient's number comes from userToMobile and is masked before display.
            holder.phone.setText(KeyShortcutHelper.maskPhone(auth.userToMobile));
            // createTime is treated as seconds. For example, 1,600,000,000 times 1000L gives
            // 1,600,000,000,000 ms as a long.
            holder.createTime.setText(TimeUtils.formatDate(auth.createTime * 1000L));
            // Only isPassword 0 shows a date: an endTime of 1,700,000,000 becomes
            // 1,700,000,000,000 ms after the validity label. Any other value, such as 1, shows the
            // fixed one-time-password label.
            if (auth.isPassword == 0) {
                holder.expireTime.setText("有效期至" + TimeUtils.formatDate(auth.endTime * 1000L));
            } else {
                holder.expireTime.setText("一次性密码");
            }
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
                default:
                    // A recycled row may still carry a state 2 or 3 cover, so revoke is restored
                    // and the cover hidden here.
                    convertView.findViewById(R.id.btn_revoke).setVisibility(View.VISIBLE);
                    holder.coverLayer.setVisibility(View.GONE);
                    break;
            }
            // Refreshed on each bind so clicks follow the row's current position.
            holder.mPosition = position;
            return convertView;
        }

        private class PublicVisitorShareHolder implements View.OnClickListener {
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
                        KeyPublicVisitorShareFragment.this.revokeShare(getItem(mPosition));
                        break;
                    case R.id.btn_remove:
                        // The row is recorded before the same revokeShare call that revoke uses,
                        // so both buttons send the same request and only a parsed state of 0 sends
                        // anything.
                        KeyPublicVisitorShareFragment.this.removePosition = mPosition;
                        KeyPublicVisitorShareFragment.this.revokeShare(getItem(mPosition));
                        break;
                }
            }
        }
    }

    /**
     * 创建Adapter
     */
    protected BaseListAdapter<ShareRecordPublicAsVisitorBean> buildAdapter(Context context) {
        // Called from createAdapter, so load-more is switched off when the adapter is built.
        setLoadMoreEnabled(false);
        return new PublicVisitorShareAdapter();
    }

    @Override
    protected void requestData(int page) {
        this.page = page;
        // The page number is stored and passed on as a size, which requestRecords does not send.
        requestRecords(0, page);
    }

    /**
     * 请求分享记录列表
     */
    private void requestRecords(int offset, int size) {
        // The arguments are read on every request and must hold a ShareRecordPublicBean, because
        // its villageId is read directly.
        ShareRecordPublicBean villageBean = getArguments().getParcelable("extra.share_record_bean");
        // Only villageId is sent, so offset and size do not change what the service returns.
        sendRequest(ServiceManager.getInstance().getDeviceService().getPublicVisitorShareRecords(villageBean.villageId),
                KeyPublicVisitorShareListAction.create(this),
                KeyPublicVisitorShareErrorAction.create(this));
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
    protected void loadPage(String tag, int page, int pageSize) {
        // pageSize is passed along but has no effect on the request.
        requestRecords(0, pageSize);
    }

    private void revokeShare(ShareRecordPublicAsVisitorBean keyVisitorShareInfo) {
        // The waiting indicator is shown only when a request is sent. Only parsed state 0 sends
        // the request, which carries the record id and the current account id.
        if (parseIntOrDefault(keyVisitorShareInfo.state) == 0) {
            showWaiting();
            // revokePublicVisitorShare takes the record id first and the current account id
            // second.
            sendRequest(ServiceManager.getInstance().getDeviceService().revokePublicVisitorShare(keyVisitorShareInfo.id,UserSession.getAccountId(getContext())),
                    KeyPublicVisitorShareObjectAction.create(this),
                    KeyPublicVisitorShareThrowableAction.create(this));
        }
    }


    @Override
    protected int getRecordType(int position) {
        ShareRecordPublicAsVisitorBean keyVisitorShareInfo = (ShareRecordPublicAsVisitorBean) getListAdapter().getItem(position);
        // state is passed through parseIntOrDefault, so getView and revokeShare compare an int.
        return parseIntOrDefault(keyVisitorShareInfo.state);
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

    @Override
    public int onChangeSwipeMode(int position) {
        // Parsed state 0 with isPassword 0 returns -1. With isPassword 1, or with a parsed state
        // such as 2, it returns 0.
        ShareRecordPublicAsVisitorBean auth = (ShareRecordPublicAsVisitorBean) getListAdapter().getItem(position);
        return (parseIntOrDefault(auth.state) == 0 &&
                auth.isPassword != 1) ? -1 : 0;
    }

}
