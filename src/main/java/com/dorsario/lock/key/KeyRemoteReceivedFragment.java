/*
 * Shows the remote key authorizations the current user has already received, one row per log
 * entry. Pages are fetched from the device service through requestPage, and the bean and error
 * action objects carry the response back. onLoadSuccess hands each response to the base class as a
 * page, and ReceivingLogAdapter renders it. Tapping a row opens one of two detail screens, chosen
 * by the entry's recodeType.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.key.bean.KeyReceivingLogBean;
import com.dorsario.lock.key.bean.KeyShareBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;

/**
 * 远程授权视图：已领取
 */

public class KeyRemoteReceivedFragment extends PullToRefreshListFragment {

    /**
     * Row adapter that stores a ViewHolder as each inflated row's tag, so findViewById runs only
     * once per row view.
     */
    private class ReceivingLogAdapter extends BaseListAdapter<KeyReceivingLogBean> {
        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_keyremote_receiving, null);
                holder.itemView = (CommonListItemView)convertView.findViewById(R.id.rl_item_receving);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            KeyReceivingLogBean bean = getItem(position);
            // recodeType 2 or 3 uses the family text with only the sender. Every other type uses
            // the village text, which also takes houseName as a second format argument.
            if (bean.recodeType == 2 || bean.recodeType == 3) {
                // The sender's name falls back to the mobile number when the name is null or
                // empty.
                String name = TextUtils.isEmpty(bean.userFromName) ? bean.userFromMobile : bean.userFromName;
                holder.itemView.setText(String.format(getString(R.string.receive_item_family_forever), name));
            } else {
                String name = TextUtils.isEmpty(bean.userFromName) ? bean.userFromMobile : bean.userFromName;
                holder.itemView.setText(String.format(getString(R.string.receive_item_village_forever), name, bean.houseName));
            }
            return convertView;
        }

        private class ViewHolder {
            public CommonListItemView itemView;
        }
    }

    @Override
    public void onItemClick3(AbsListView l, View v, int position, long id) {
        // Casts the AbsListView to a ListView. onListItemClick calls super.onItemClick3, so this
        // forwarding does not loop back here.
        onListItemClick((ListView) l, v, position, id);
    }

    protected AdapterFactory onCreateAdapter(Context context) {
        return createAdapter(context);
    }

    @Override
    protected void requestData(int page) {
        // Always starts at offset 0 and passes page as the count, so page 20 asks for the first 20
        // entries.
        requestPage(0, page);
    }

    protected BaseListAdapter<KeyReceivingLogBean> createAdapter(Context context) {
        // Pull-to-refresh is turned off whenever the adapter is created.
        setRefreshEnabled(false);
        return new ReceivingLogAdapter();
    }

    private void requestPage(int offset, int count) {
        // Sends the current user's phone from UserSession along with the true flag. The result
        // goes to the bean action and failures go to the error action.
        sendRequest(ServiceManager.getInstance().getDeviceService()
                .getReceivingLogs(offset, count, UserSession.getCurrentPhone(getContext()),true),
                KeyRemoteReceivedBeanAction.create(this), KeyRemoteReceivedErrorAction.create(this));
    }

    /**
     * Wraps the response list as a page. The pager id is the class name, so every page belongs to
     * one pager; loadPage receives this id back.
     */
    final void onLoadSuccess(KeyShareBean<KeyReceivingLogBean> bean) {
        PagedList<KeyReceivingLogBean> pagedList = new PagedList<>();
        pagedList.sourceName = KeyRemoteReceivedFragment.class.getName();
        pagedList.items = bean.dataList;
        onPageLoaded(pagedList);
    }

    @Override
    protected void loadPage(String pagerId, int offset, int count) {
        // Later pages use the offset and count chosen by the base class.
        requestPage(offset, count);
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onItemClick3(l, v, position, id);

        KeyReceivingLogBean logBean = (KeyReceivingLogBean) getListAdapter().getItem(position);
        // Uses the same type split as the row text: 2 or 3 opens the personal detail, and other
        // types open the common detail for a result with request code 11.
        if (logBean.recodeType == 2 || logBean.recodeType == 3) {
            KeyRemotePersonalDetailFragment.launch(getContext(), logBean);
        } else {
            //直接打开详情
            KeyRemoteCommonDetailFragment.launchForResult(this, 11, logBean);
        }

    }
}
