/*
 * Shows the keys from the local key database as a swipeable list with pull-to-refresh and no
 * paging. Loads go through requestData, whose firstLoad and pendingReload flags decide whether to
 * read the database at once or to post a ProgressResult and wait for a KeyErrorResult event to
 * finish the refresh. Tapping a row opens a key control screen, and a swipe delete may call the
 * device service before the key is removed from the local databases. The empty view offers add
 * device, apply and QR scan, and onActivityResult handles the scan and login results.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.analytics.AnalyticsEvents;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.component.bean.TaskException;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.ptr.adapter.SwipeListAdapter;
import com.dorsario.component.qrcode.QrcodeScannerActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.activities.LauncherActivity;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.key.results.ProgressResult;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 本地密钥列表
 */
public class KeyListLocalFragment extends PullToRefreshListFragment{
    /**
     * Set when a KeyErrorResult without error arrives while no load is running; the next
     * requestData then reads the database directly instead of posting ProgressResult.
     */
    private boolean pendingReload = false;
    /**
     * True only until the first requestData call.
     */
    private boolean firstLoad = true;

    @Override
    public void onItemClick3(AbsListView listView, View view, int position, long id){
        onListItemClick((ListView)listView, view, position, id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setLoadMoreEnabled(false);
        setupEmptyView();
        registerEvent(KeyErrorResult.class, this::onKeyErrorResult);
    }

    /**
     * Ends a refresh that is waiting on this event. With no error, the database is read and shown
     * even if empty; with an error, the load is failed after 100 ms. Outside a load, a success
     * only marks the list for reload.
     */
    void onKeyErrorResult(KeyErrorResult event) {
        if (isLoading()) {
            if (event.error == null) {
                loadKeys(false, true);
            } else
                // end the running load with a failure after a short delay
                subscribe(rx.Observable.timer(100L, TimeUnit.MILLISECONDS),
                        this::onTimerTick,
                        KeyListLocalFragment::ignoreError);
        } else if (event.error == null) {
            pendingReload = true;
            setRefreshing(false);
        }
    }

    final void onTimerTick(Long l) {
        // A TaskException with code 0 and an empty message ends the running load through the
        // list's error path.
        onLoadError(new TaskException(0, ""));
    }

    static void ignoreError(Throwable error) {
        // ignore
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return new KeyListAdapter();
    }

    /**
     * Load more is turned off in onViewCreated, and all data arrives through requestData.
     */
    @Override
    protected void loadPage(String s, int i, int i1) {
        // do nothing
    }

    @Override
    protected void requestData(int i) {
        // The first load reads the database at once. When signed in, keys are shown only if at
        // least one exists, so an empty result leaves the load open until a KeyErrorResult
        // arrives. When signed out, the result is shown even if empty.
        if (firstLoad) {
            firstLoad = false;
            if (UserSession.isLoggedIn(getContext()))
                loadKeys(true, false);
            else
                loadKeys(true, true);
        } else if (!pendingReload) {
            // Later refreshes while signed in post ProgressResult and depend on a KeyErrorResult
            // to end the load; signed out, the database is read and shown directly.
            if (UserSession.isLoggedIn(getContext())) {
                EventBusHelper.getDefault().post(new ProgressResult());
            } else {
                loadKeys(false, true);
            }
        } else {
            // Cleared before reloading so that only one refresh skips the ProgressResult step.
            pendingReload = false;
            loadKeys(false, true);
        }
    }

    final ArrayList getKeyList() {
        return loadLocalKeys();
    }

    private void loadKeys(final boolean fromServer, final boolean fromLocal) {
        // The query runs through RequestHelper, and its result goes to showKeys with fromLocal as
        // the ok flag.
        subscribe(RequestHelper.create(
                this::getKeyList),
                keys -> showKeys(fromLocal, keys),
                null);
    }

    void showKeys(boolean ok, ArrayList<KeyBean> serverKeys) {
        // ok lets an empty or null result through, so the list can show its empty view. Without
        // it, an empty result leaves the current load running; for example, ok false with zero
        // keys shows nothing.
        if (ok || (serverKeys != null && serverKeys.size() > 0)) {
            PagedList<KeyBean> keys = new PagedList<>();
            keys.items = serverKeys;
            onPageLoaded(keys);
        }
    }

    private void setupEmptyView() {
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_key_list_empty, null);
        // In the empty state, only the add, apply and QR scan buttons are offered.
        emptyView.findViewById(R.id.key_list_btn_repired).setVisibility(View.GONE);
        emptyView.findViewById(R.id.key_list_btn_add).setOnClickListener(this::onAddDeviceClick);
        emptyView.findViewById(R.id.key_list_btn_apply).setOnClickListener(this::onApplyClick);
        emptyView.findViewById(R.id.key_list_btn_qrcode).setOnClickListener(this::onScanClick);
        getEmptyView().setCustomEmptyView(emptyView);
    }

    final void onAddDeviceClick(View v) {
        SearchDeviceFragment.start(getContext());
        Analytics.onEvent(TerminusApplication.getInstance(), "Click_Key_Management", "设备配对");
    }

    final void onApplyClick(View v) {
        if (UserSession.isLoggedIn(getContext())) {
            KeyApplyFragment.start(getContext());
            Analytics.onEvent(getActivity(), "Click_Applyfor_Key", "申请钥匙");
        } else {
            LoginFragment.startLogin(getContext());
        }
    }

    final void onScanClick(View v) {
        QrcodeScannerActivity.startForResult(this, 8);
        Analytics.onEvent(getContext(), AnalyticsEvents.SCAN_EVENT_ID, AnalyticsEvents.SCAN_EVENT_LABEL);
    }

    /**
     * getKeyList calls this on every load; it returns the normal keys held by LockKeyDatabase.
     */
    protected ArrayList<KeyBean> loadLocalKeys() {
        return LockKeyDatabase.getInstance().findNormalKeys();
    }

    class KeyListAdapter extends SwipeListAdapter<KeyBean> {

        /**
         * Index of the row whose delete dialog was last opened; deleteKey reads it after the
         * dialog and after any network call.
         */
        private int selectedPosition;

        @Override
        public View generateView(int mPosition, ViewGroup parent) {
            KeyItemHolder holder = new KeyItemHolder();
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_key, parent, false);
            holder.itemView = (CommonListItemView) view.findViewById(R.id.rl_item_key);
            view.setTag(holder);
            return view;
        }

        @Override
        public void fillValues(int mPosition, View view) {
            KeyItemHolder holder = (KeyItemHolder) view.getTag();
            // Rows are recycled, so the holder's position is refreshed on every bind, and the
            // remove button uses the holder as its listener.
            view.findViewById(R.id.btn_remove).setOnClickListener(holder);
            KeyBean item = getItem(mPosition);
            holder.itemView.setText(item.name);
            holder.mPosition = mPosition;
        }

        @Override
        public int getSwipeLayoutResourceId(int mPosition) {
            return R.id.swipe;
        }

        private void showDeleteDialog(int position) {
            selectedPosition = position;
            final KeyBean keyBean = (KeyBean) getListAdapter().getItem(selectedPosition);
            CustomDialog dialog = new CustomDialog(getContext());
            dialog.setTitle(R.string.key_hint_delete);
            dialog.setPositiveButton(0, v -> onItemAction(keyBean, v));
            dialog.setNegativeButton(0, null);
            dialog.show();
        }

        final void onItemAction(KeyBean keyBean, View v) {
            // Terminus keys, signed-out users and keys with authType 3 are removed only locally.
            // Other keys are deleted on the server first, by key id alone when type is above 95
            // and otherwise by key id and account id, and deleteKey runs when the request
            // succeeds.
            if (keyBean.isTerminusKey || !UserSession.isLoggedIn(getContext())
                    || keyBean.authType == 3) {
                deleteKey(null);
            } else {
                showWaiting();
                if (keyBean.type > 95)
                    request(ServiceManager.getInstance().getDeviceService()
                                    .deleteKeyById(keyBean.id),
                        this::deleteKey);
                else
                    request(ServiceManager.getInstance().getDeviceService()
                            .deleteUserKey(keyBean.id,
                                    UserSession.getAccountId(getContext())),
                            this::deleteKey);
            }
        }

        final void deleteKey(Object o) {
            SwipeListAdapter<KeyBean> adapater = (SwipeListAdapter<KeyBean>) getListAdapter();
            // The list may have changed while waiting, so the stored index is checked against the
            // current count before anything is removed.
            if (adapater.getCount() > selectedPosition) {
                hideLoading();
                // The row is read again by index rather than taken from the key captured in the
                // dialog.
                KeyBean keyBean=adapater.getItem(selectedPosition);
                // Terminus keys are also stored in KeyDatabase by MAC address, so they are removed
                // there as well as from LockKeyDatabase by id.
                if (keyBean.isTerminusKey)
                    KeyDatabase.getInstance(getContext()).deleteById(keyBean.mac);
                LockKeyDatabase.getInstance().deleteKeyById(keyBean.id);
                // A KeyErrorResult is posted after the removal, and the swipe row is closed before
                // it is taken out of the adapter.
                EventBusHelper.getDefault().post(new KeyErrorResult());
                adapater.closeItem(selectedPosition);
                adapater.removeItem(selectedPosition);
                ToastUtils.show(getString(R.string.pair_record_hint_delete_success), getContext());
            }
        }

        private class KeyItemHolder implements View.OnClickListener {
            int mPosition;
            CommonListItemView itemView;

            @Override
            public void onClick(View v) {
                showDeleteDialog(mPosition);
            }
        }
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        KeyBean item = (KeyBean) getListAdapter().getItem(position);
        // Terminus keys open the local control screen launched from this fragment, and all other
        // keys open the remote control screen from the activity.
        if (item.isTerminusKey) {
            KeyControlFragment.launch(this, item);
        } else {
            KeyControlRemoteFragment.launch(getActivity(), item);
        }
        Analytics.onEvent(TerminusApplication.getInstance(), "Click_Key_Management", "钥匙详情");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 8:
                    // A scan is dispatched only if its text parses to a URI with a scheme; text
                    // with no scheme part is ignored.
                    String qrText = data.getStringExtra("qrcode_result");
                    if (!TextUtils.isEmpty(qrText)) {
                        Uri uri = Uri.parse(qrText);
                        if (!TextUtils.isEmpty(uri.getScheme())) {
                            Bundle extras = new Bundle();
                            extras.putString("extra.qrcode_result", qrText);
                            LauncherActivity.dispatchUri(uri, extras,
                                    getActivity().getIntent(), getActivity());
                        }
                    }
                    break;
                case 202:
                    // Request 202 is the login started by KeyListFragment and forwarded here, and
                    // a successful login starts a refresh.
                    setRefreshing(true);
                    break;
            }
        }

    }
}
