/*
 * Lists the permanent authorizations shared from one lock code, each row naming the key and the
 * recipient in shortened form. Records come from getForeverShareRecords, and a null response
 * becomes an empty list. Tapping a row opens KeyShareRecordDetailFragment for that LockAuth with
 * request code 11.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.key.bean.KeyShareBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.bean.LockAuth;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.ArrayList;

import rx.Observable;

public class KeyShareRecordForeverFragment extends PullToRefreshListFragment {

    private PagedList<LockAuth> dataSet = new PagedList<>();
    /**
     * Scratch fields that getView reuses for each row's shortened texts.
     */
    private String shortUserTo;
    private String shortUserToName;
    private String shortAlias;

    @Override
    public void onItemClick3(AbsListView listView, View view, int position, long id) {
        // Routes the list's click to onListItemClick, which runs the base onItemClick3 and then
        // opens the detail screen.
        onListItemClick((ListView) listView, view, position, id);
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return buildAdapter(context);
    }

    void onRecordsLoaded(KeyShareBean<LockAuth> records) {
        dataSet.sourceName = KeyShareRecordForeverFragment.class.getName();
        // A null response yields an empty page, so the list shows no rows.
        if (null == records) {
            dataSet.items = new ArrayList<>();
        }else {
            dataSet.items = records.dataList;
        }
        onPageLoaded(dataSet);
    }

    protected BaseListAdapter<LockAuth> buildAdapter(Context context) {
        setLoadMoreEnabled(false);
        return new ForeverRecordAdapter();
    }

    @Override
    protected void requestData(int pageNumber) {
        // A refresh fetches page 0 with pageNumber as the size, while loadPage passes page and
        // size through unchanged.
        loadRecords(0, pageNumber);
    }

    /**
     * 读取分享的forever数据记录
     * @param page 页
     * @param size 每页大小
     */
    private void loadRecords(int page, int size) {

        String lock_code_id = getArguments().getString("LockCode");
        Observable<KeyShareBean<LockAuth>> observable = ServiceManager
                .getInstance()
                .getDeviceService()
                .getForeverShareRecords(page, size, lock_code_id);

        subscribeWithError(observable,
                KeyShareForeverRecordCallback.create(this),
                KeyShareForeverErrorCallback.create(this)
                );
    }

    @Override
    protected void loadPage(String type, int page, int size) {
        loadRecords(page, size);
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onItemClick3(l, v, position, id);
        //显示详情
        KeyShareRecordDetailFragment.startFromAuth(this, 11, dataSet.items.get(position));
    }

    private class ForeverRecordAdapter extends BaseListAdapter<LockAuth>{
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = new CommonListItemView(getContext());
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getContext().getResources().getDimensionPixelSize(R.dimen.item_list_row_height)));
            }

            LockAuth model = (LockAuth) getItem(position);
            // Texts longer than 6 characters become their first 5 plus "...", so "ABCDEFG" becomes
            // "ABCDE..." while a 6-character text stays whole; userTo, userToName and alias must
            // be non-null, since length() is called on each.
            if(model.userTo.length() > 6) {
                shortUserTo = model.userTo.substring(0, 5) + "...";
            } else {
                shortUserTo = model.userTo;
            }
            if(model.userToName.length() > 6){
                shortUserToName = model.userToName.substring(0, 5) + "...";
            } else {
                shortUserToName = model.userToName;
            }
            shortAlias = model.alias;
            if(model.alias.length() > 6) {
                shortAlias = model.alias.substring(0, 5) + "...";
            } else {
                shortAlias = model.alias;
            }
            // The recipient's name is shown when it is not empty; otherwise the shortened phone
            // number is shown.
            String tmpText = String.format(getString(R.string.key_share_local_forever_text),
                    shortAlias,
                    TextUtils.isEmpty(shortUserToName)?shortUserTo:shortUserToName);
            ((CommonListItemView)convertView).setText(tmpText);
            return convertView;
        }
    }

}
