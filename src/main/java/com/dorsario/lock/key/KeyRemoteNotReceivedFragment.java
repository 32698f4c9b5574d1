/*
 * Lists the shared keys that the current phone has not yet received, in a pull-to-refresh list.
 * loadPage asks getReceivingLogs for one page, keyed by the session's phone number, and
 * onShareBeanLoaded turns the reply into a PagedList for onPageLoaded. A tap opens a CustomDialog
 * whose buttons call accept or refuse. Both choose the family or lock-share endpoint through
 * isFamilyKey, and onDataResult reloads the list after a success.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.key.bean.KeyReceivingLogBean;
import com.dorsario.lock.key.bean.KeyShareBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.LockService;
import com.dorsario.lock.network.service.ServiceManager;

/**
 * 远程授权视图：未领取。A tap on a shared key asks whether to accept or refuse it; family keys
 * (types 2 and 3) go through the family invitation, the others through the lock share.
 */
public class KeyRemoteNotReceivedFragment extends PullToRefreshListFragment<KeyReceivingLogBean> {

    private ReceivingLogAdapter adapter;

    @Override
    protected AdapterFactory createAdapter(Context context) {
        adapter = new ReceivingLogAdapter();
        return adapter;
    }

    @Override
    protected void requestData(int pageSize) {
        // A full refresh always starts again from page 1 with no start key.
        loadPage(null, 1, pageSize);
    }

    @Override
    protected void loadPage(String startKey, int pageNumber, int pageSize) {
        sendRequest(ServiceManager.getInstance().getDeviceService()
                        .getReceivingLogs(pageNumber, pageSize, UserSession.getCurrentPhone(getContext()), false),
                KeyRemoteNotReceivedBeanAction.create(this), KeyRemoteNotReceivedFailAction.create(this));
    }

    /**
     * Only a non-null reply with a non-null dataList replaces the items. total is the number of
     * rows in this reply alone, so 7 rows give a total of 7.
     */
    final void onShareBeanLoaded(KeyShareBean<KeyReceivingLogBean> bean) {
        PagedList<KeyReceivingLogBean> pagedList = new PagedList<>();
        if (bean != null && bean.dataList != null) {
            pagedList.items = bean.dataList;
        }
        pagedList.total = pagedList.items.size();
        onPageLoaded(pagedList);
    }

    @Override
    public void onItemClick3(AbsListView l, View v, int position, long id) {
        // The bean is captured as final so that both dialog buttons act on the row that was
        // tapped, even if the list reloads while the dialog is open.
        final KeyReceivingLogBean bean = adapter.getItem(position);
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(getString(R.string.receive_dialog_title));
        dialog.setMessage(itemText(bean));
        dialog.setPositiveButton(R.string.receive_accept, view -> {
            dialog.dismiss();
            accept(bean);
        });
        dialog.setNegativeButton(R.string.receive_refuse, view -> {
            dialog.dismiss();
            refuse(bean);
        });
        dialog.show();
    }

    /**
     * A recodeType of 2 or 3 marks a family key; every other value, 0 included, is handled as a
     * lock share.
     */
    private static boolean isFamilyKey(KeyReceivingLogBean bean) {
        return bean.recodeType == 2 || bean.recodeType == 3;
    }

    private void accept(KeyReceivingLogBean bean) {
        showWaiting();
        LockService service = ServiceManager.getInstance().getDeviceService();
        // For example, recodeType 3 sends acceptFamily(bean.id), while recodeType 1 sends
        // acceptLockShare(bean.id).
        sendRequest(isFamilyKey(bean) ? service.acceptFamily(bean.id) : service.acceptLockShare(bean.id),
                KeyRemoteNotReceivedDataAction.create(this), KeyRemoteNotReceivedErrorAction.create(this));
    }

    private void refuse(KeyReceivingLogBean bean) {
        showWaiting();
        LockService service = ServiceManager.getInstance().getDeviceService();
        sendRequest(isFamilyKey(bean) ? service.refuseFamily(bean.id) : service.refuseLockShare(bean.id),
                KeyRemoteNotReceivedResultAction.create(this), KeyRemoteNotReceivedThrowableAction.create(this));
    }

    /**
     * The key was accepted or refused: it leaves this list, so the list is loaded again.
     */
    final void onDataResult(Object result) {
        hideLoading();
        ToastUtils.show(getString(R.string.operation_success), getContext());
        setRefreshing(true);
    }

    @Override
    public void onLoadError(Throwable err) {
        // hideLoading runs first so that no waiting indicator is left on screen when an error is
        // reported through this path.
        hideLoading();
        super.onLoadError(err);
    }

    private String itemText(KeyReceivingLogBean bean) {
        // A null or empty sender name falls back to the phone number. Family rows fill one
        // placeholder with the name; other rows fill two, with the name and the house name.
        String name = TextUtils.isEmpty(bean.userFromName) ? bean.userFromMobile : bean.userFromName;
        return isFamilyKey(bean)
                ? String.format(getString(R.string.receive_item_family_forever), name)
                : String.format(getString(R.string.receive_item_village_forever), name, bean.houseName);
    }

    private class ReceivingLogAdapter extends BaseListAdapter<KeyReceivingLogBean> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a layout is inflated only when convertView is missing, and the
            // text is set on every call so that a reused row never shows the previous item.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_keyremote_receiving, parent, false);
            }
            CommonListItemView itemView = (CommonListItemView) convertView.findViewById(R.id.rl_item_receving);
            itemView.setText(itemText(getItem(position)));
            return convertView;
        }
    }
}
