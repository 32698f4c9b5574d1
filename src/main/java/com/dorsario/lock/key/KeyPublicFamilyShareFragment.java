/*
 * Shows the family shares recorded under one ShareRecordPublicBean and lets the user revoke a
 * share whose parsed state is 0. onViewCreated stores that bean from "extra.share_record_bean",
 * and every request sends only its villageId, so loads depend on the view having been created
 * first. The list returns through action objects created with this fragment, and
 * setShareRecordList hands it to onPageLoaded. PublicFamilyShareAdapter loads each avatar with
 * Glide, and it passes each record's state through parseIntOrDefault before choosing a cover.
 * Revokes go through the home service, and onRevokeSuccess closes swiped rows and sets the list
 * refreshing.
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

import com.bumptech.glide.Glide;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.lock.key.bean.ShareRecordPublicAsFamilyBean;
import com.dorsario.lock.key.bean.ShareRecordPublicBean;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class KeyPublicFamilyShareFragment extends KeyShareRecordBaseFragment<ShareRecordPublicAsFamilyBean> {

    private int page;
    private int removePosition = 0;
    /**
     * Set only in onViewCreated. requestRecords reads its villageId, so the field is null until
     * the view has been created.
     */
    private ShareRecordPublicBean shareRecord;

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return buildAdapter(context);
    }

    /**
     * One holder is reused for every result, and its items are replaced on each load.
     */
    private PagedList<ShareRecordPublicAsFamilyBean> pageData = new PagedList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This has to run before the first load, since requestRecords reads shareRecord.villageId.
        shareRecord = getArguments().getParcelable("extra.share_record_bean");
    }


    /**
     * 已发起分享记录
     */
    final void setShareRecordList(List<ShareRecordPublicAsFamilyBean> list) {
        pageData.sourceName = KeyPublicFamilyShareFragment.class.getName();
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        pageData.items = (ArrayList<ShareRecordPublicAsFamilyBean>) list;
        onPageLoaded(pageData);
    }


    /**
     * Binds ShareRecordPublicAsFamilyBean rows with the view-holder pattern. Views are looked up
     * once per inflated row, and a recycled row gets its holder back from the view tag.
     */
    private class PublicFamilyShareAdapter extends BaseListAdapter<ShareRecordPublicAsFamilyBean> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PublicFamilyShareHolder holder;

            if (convertView == null) {
                holder = new PublicFamilyShareHolder();
                convertView = LayoutInflater.from(KeyPublicFamilyShareFragment.this.getContext()).inflate(R.layout.item_share_record, null);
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
                holder = (PublicFamilyShareHolder) convertView.getTag();
            }
            ShareRecordPublicAsFamilyBean auth = getItem(position);

            // Glide loads photoUrl into the avatar, shows default_avatar while loading, and crops
            // the bitmap to a circle using the CropCircleTransformation library class.
            Glide.with(KeyPublicFamilyShareFragment.this.getContext())
                .load(auth.photoUrl)
                .placeholder(R.drawable.default_avatar)
                .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(KeyPublicFamilyShareFragment.this.getContext()))
                .into(holder.avatar);

            holder.name.setText(auth.userToName);
            // These records carry the number in userToMobile, which is masked before it is shown.
            holder.phone.setText(KeyShortcutHelper.maskPhone(auth.userToMobile));
            // createTime is treated as seconds. For example, 1,600,000,000 times 1000L gives
            // 1,600,000,000,000 ms as a long.
            holder.createTime.setText(TimeUtils.formatDate(auth.createTime * 1000L));
            // No end time is shown; every row gets the fixed permanent-key label.
            holder.expireTime.setText("永久钥匙");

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

        private class PublicFamilyShareHolder implements View.OnClickListener {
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
                        KeyPublicFamilyShareFragment.this.revokeShare(getItem(mPosition));
                        break;
                    case R.id.btn_remove:
                        KeyPublicFamilyShareFragment.this.removePosition = mPosition;
                        // The row is recorded before the same revokeShare call that revoke uses,
                        // so both buttons send the same request and only a parsed state of 0 sends
                        // anything.
                        KeyPublicFamilyShareFragment.this.revokeShare(getItem(mPosition));
                        break;
                }
            }
        }
    }

    /**
     * 创建Adapter
     */
    protected BaseListAdapter<ShareRecordPublicAsFamilyBean> buildAdapter(Context context) {
        // Called from createAdapter, so load-more is switched off when the adapter is built.
        setLoadMoreEnabled(false);
        return new PublicFamilyShareAdapter();
    }

    @Override
    protected void requestData(int page) {
        this.page = page;
        // The page number is stored and passed on as a size, but requestRecords does not send it.
        requestRecords(0, page);
    }

    /**
     * 请求分享记录列表
     */
    private void requestRecords(int offset, int size) {
        // Only villageId is sent. The offset and size arguments do not change the request, so
        // every load fetches whatever list the service returns for that id.
        sendRequest(ServiceManager.getInstance().getDeviceService().getPublicFamilyShareRecords(shareRecord.villageId),
                KeyPublicFamilyShareListAction.create(this),
                KeyPublicFamilyShareErrorAction.create(this));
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
        // The pageSize is passed along but has no effect on the request.
        requestRecords(0, pageSize);
    }

    private void revokeShare(ShareRecordPublicAsFamilyBean keyForeverShareInfo) {
        // Only records whose parsed state is 0 show the waiting indicator and send
        // the request.
        if (parseIntOrDefault(keyForeverShareInfo.state) == 0) {
            showWaiting();
            // This revoke goes through getHomeService and carries only the record id, with no
            // account id.
            sendRequest(ServiceManager.getInstance().getHomeService().revokePublicFamilyShare(keyForeverShareInfo.id),
                    KeyPublicFamilyShareObjectAction.create(this),
                    KeyPublicFamilyShareThrowableAction.create(this));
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


    /**
     * 获取某条物业分享记录状态
     */
    @Override
    protected int getRecordType(int position) {
        // state is passed through parseIntOrDefault before it is returned, so the switch in
        // getView and the check in revokeShare work on an int.
        ShareRecordPublicAsFamilyBean keyForeverShareInfo = (ShareRecordPublicAsFamilyBean) getListAdapter().getItem(position);
        return parseIntOrDefault(keyForeverShareInfo.state);
    }

}
