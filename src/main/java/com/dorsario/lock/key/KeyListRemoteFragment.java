/*
 * Shows the locally stored villages and their houses as an expandable list of remote keys, with
 * each house row showing its key count. requestData either reads LockKeyDatabase directly or posts
 * a CodeResult on the event bus. KeyErrorResult events that come back then reload the list from
 * the database through loadHouses or show the error state. loadVillageGroups turns each
 * VillageBean into an ItemGroup and keeps the village list in villages, which onChildClick indexes
 * by group position. A footer linking to expired keys is kept while the loaded list is non-empty,
 * and the empty view offers key application and the expired-key page.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.component.views.PinnedHeaderExpandableListView;
import com.dorsario.lock.adapter.ExpandableGroupAdapter;
import com.dorsario.lock.bean.ItemGroup;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.fragments.PullToRefreshExpandListFragment;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.key.results.CodeResult;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.message.holder.BaseItemHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * 远程钥匙列表
 */
public class KeyListRemoteFragment extends PullToRefreshExpandListFragment<ItemGroup<HouseBean>>
        implements View.OnClickListener, ExpandableListView.OnChildClickListener {

    private Button emptyRepairButton;
    private View footerView;
    private Button expiredRepairButton;

    /**
     * Holder handed to onPageLoaded; its items are also the lists that onActivityResult patches in
     * place when an edited house comes back.
     */
    PagedList<ItemGroup<HouseBean>> pageHolder = new PagedList<>();

    /**
     * One-shot flag set by onKeyResult when a success event arrives while no load is running. The
     * next requestData then reads the local database directly instead of posting CodeResult, and
     * clears the flag.
     */
    private boolean skipNextLoad = false;

    // 是否为首次加载
    private boolean firstLoad = true;

    /**
     * Villages from the last database read, in the same order as the groups built from them, so a
     * group position is also an index here. Null until loadVillageGroups first runs.
     */
    private ArrayList<VillageBean> villages;

    //==============================================================================================
    // LifeCircle
    //==============================================================================================
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupEmptyView();
        ((ExpandableListView) getListView()).setOnChildClickListener(this);
        ((ExpandableListView) getListView()).setDividerHeight(getResources().getDimensionPixelSize(R.dimen.common_divider_line_size));
        setLoadMoreEnabled(false);

        // KeyErrorResult events drive the list. A success reloads it and an error shows the error
        // state; see onKeyResult.
        subscribeEvent(KeyErrorResult.class,
                this::onKeyResult);

    }

    //==============================================================================================
    // Result Consumer
    //==============================================================================================

    /**
     * 处理钥匙错误事件
     *
     * @param e 错误事件
     */
    void onKeyResult(KeyErrorResult e) {

        // A result feeds the list only while a refresh is running; an error that arrives when
        // nothing is loading is dropped.
        if (isLoading()) {

            if (e.error == null) {
                // Success: reload from the database with the flag true, so the list is replaced
                // even when the database now holds no villages.
                loadHouses(true);
            } else {
                // Errors are shown after a 100 ms timer rather than at once; a failure of the
                // timer itself is discarded by ignoreError.
                subscribe(Observable.timer(100L, TimeUnit.MILLISECONDS),
                        along -> showKeyError(e, along),
                        KeyListRemoteFragment::ignoreError);
            }

        } else if (e.error == null) {
            // Success outside a load: stop the refresh indicator so the next requestData reads the
            // database instead of asking again.
            skipNextLoad = true;
            setRefreshing(false);
        }
    }

    /**
     * Drops the expired-keys footer before handing the error to onLoadError, so the error state
     * has no footer under it.
     */
    void showKeyError(KeyErrorResult e, Long along) {

        removeExpiredFooter();

        onLoadError(e.error);
    }

    static void ignoreError(Throwable throwable) {
        // nop
    }

    //==============================================================================================
    // Views
    //==============================================================================================
    private void showExpiredFooter() {

        // Any previous footer is removed before a new one is inflated, so repeated successful
        // loads leave one footer. The new footer is added as not selectable, and its button is
        // handled by onClick.
        ListView listView = (ListView) getListView();
        listView.removeFooterView(footerView);

        footerView = LayoutInflater.from(getContext())
                .inflate(R.layout.footer_expired_keys_layout, listView, false);
        expiredRepairButton = (Button) footerView.findViewById(R.id.key_list_btn_repired);
        expiredRepairButton.setOnClickListener(this);

        listView.addFooterView(footerView, null, false);
    }

    private void setupEmptyView() {

        // Inflated with no parent; the add and QR-code buttons are hidden so only the apply and
        // expired-keys buttons remain.
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_key_list_empty, null);
        view.findViewById(R.id.key_list_btn_add).setVisibility(View.GONE);
        view.findViewById(R.id.key_list_btn_qrcode).setVisibility(View.GONE);

        view.findViewById(R.id.key_list_btn_apply).setOnClickListener(this::onApplyClick);

        emptyRepairButton = (Button) view.findViewById(R.id.key_list_btn_repired);
        // Unlike the footer button, this one goes through onExpiredClick and sends signed-out
        // users to login first.
        view.findViewById(R.id.key_list_btn_repired).setOnClickListener(this::onExpiredClick);

        getEmptyView().setCustomEmptyView(view);

    }

    /**
     * 申请
     *
     * @param view The button.
     */
    final void onApplyClick(View view) {

        // Signed-out users go to login instead of the application page, and the analytics event is
        // sent only when the page opens.
        if (UserSession.isLoggedIn(getContext())) {
            KeyApplyFragment.start(getContext());
            Analytics.onEvent(getActivity(), "Click_Applyfor_Key", "申请钥匙");
        } else {
            LoginFragment.startLogin(getContext());
        }
    }

    /**
     * 点击进入过期钥匙列表，未登录时跳转登录
     *
     * @param view The button.
     */
    final void onExpiredClick(View view) {
        if (UserSession.isLoggedIn(getContext())) {
            ExpiredKeyFragment.start(getContext());
        } else {
            LoginFragment.startLogin(getContext());
        }
    }

    //==============================================================================================
    // PTRExpandListFragment methods
    //==============================================================================================
    @Override
    protected AdapterFactory createAdapter(Context context) {
        return new VillageHouseAdapter((PinnedHeaderExpandableListView) getListView(), context);
    }

    @Override
    protected void requestData(int pageIncrement) {
        // pageIncrement is ignored. First load when signed in shows local data only if non-empty
        // and asks for new data with CodeResult. When signed out it always shows local data, even
        // if empty. Later signed-in refreshes only post CodeResult, and the list is reloaded when
        // onKeyResult sees the result.
        if (firstLoad) {
            firstLoad = false;
            if (UserSession.isLoggedIn(getContext())) {
                // With false, onHousesLoaded shows the cached groups only when there is at least
                // one; an empty database leaves the list as it is while the CodeResult request
                // runs.
                loadHouses(false);
                EventBusHelper.getInstance().post(new CodeResult());
            } else {
                loadHouses(true);
            }
        } else if (!skipNextLoad) {
            if (UserSession.isLoggedIn(getContext())) {
                EventBusHelper.getInstance().post(new CodeResult());
            } else {
                loadHouses(true);
            }
        } else {
            skipNextLoad = false;
            loadHouses(true);
        }
    }

    /**
     * isLoggedIn is passed unchanged to onHousesLoaded, where true means an empty result still
     * replaces the list.
     */
    private void loadHouses(boolean isLoggedIn) {
        subscribe(RequestHelper.create(this::loadVillageGroups),
                data -> onHousesLoaded(isLoggedIn, data),
                null);
    }

    /**
     * Each VillageBean becomes one ItemGroup named after the village, whose children are that
     * village's houses list, so groups and villages share indices. Also assigns villages as a side
     * effect, which onChildClick relies on.
     */
    final ArrayList loadVillageGroups() {

        villages = LockKeyDatabase.getInstance().findVillages(false);
        ArrayList groups = new ArrayList();

        for (int i = 0; i < villages.size(); i++) {
            ItemGroup<HouseBean> group = new ItemGroup<>();
            group.dataList = new ArrayList<>();

            VillageBean villageBean = villages.get(i);

            group.name = villageBean.name;
            group.dataList = villageBean.houses;
            groups.add(group);
        }

        return groups;
    }

    /**
     * Paging is not used here: load-more is turned off in onViewCreated and data arrives through
     * requestData.
     */
    @Override
    protected void loadPage(String keyword, int offset, int limit) {
        // useless
    }

    void onHousesLoaded(boolean isLoggedIn, ArrayList data) {

        // Flag true shows the data whatever its size. Flag false shows it only when it is
        // non-empty; otherwise only the footer is removed. For example, flag false with 0 groups
        // keeps the current list on screen.
        if (isLoggedIn || (data != null && data.size() > 0)) {

            pageHolder.items = data;
            onPageLoaded(pageHolder);

            // 如果列表不为空，显示过期钥匙入口
            if (data.size() > 0) {
                showExpiredFooter();
            } else {
                removeExpiredFooter();
            }

        } else {
            removeExpiredFooter();
        }
    }

    /**
     * footerView is nulled so later calls know no footer is attached.
     */
    private void removeExpiredFooter() {
        if (footerView != null) {
            ((ListView) getListView()).removeFooterView(footerView);
            footerView = null;
        }
    }

    //==============================================================================================
    // Children action
    //==============================================================================================
    @Override
    public void onItemClick3(AbsListView parent, View v, int groupPosition, long id) {
        super.onItemClick3(parent, v, groupPosition, id);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The village comes from villages at the same group position, which holds because both
        // lists come from the same loadVillageGroups pass. Returning false leaves the click to
        // default handling too.
        HouseBean houseBean = (HouseBean) getExpandAdapter().getChild(groupPosition, childPosition);

        KeyControlHouseFragment.launch(this, villages.get(groupPosition), houseBean);
        Analytics.onEvent(getActivity(), "Click_Key_Management", "钥匙详情");
        return false;
    }

    //==============================================================================================
    // UI operations
    //==============================================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 返回时-需刷新列表
        if (resultCode == Activity.RESULT_OK) {
            // Request code 11 carries an edited house under "house"; request code 202 only
            // triggers a refresh.
            switch (requestCode) {
                case 11:
                    // With a house present, the first item with a matching id in each group is
                    // replaced in place, and the switch ends without a refresh. For example, a
                    // returned house with id "7" replaces the entry with id "7" in its village.
                    if (data != null) {
                        HouseBean houseBean = data.getParcelableExtra("house");
                        if (houseBean != null) {
                            if (pageHolder != null && pageHolder.items != null) {
                                for (ItemGroup<HouseBean> group : pageHolder.items) {
                                    List<HouseBean> list = group.getItems();
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).id.equals(houseBean.id)) {
                                            list.set(i, houseBean);
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }

                    // 不跳过下一次请求
                    skipNextLoad = false;
                    setRefreshing(true);

                    break;
                case 202:
                    setRefreshing(true);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the expired-keys footer button is registered with this listener; it opens the
        // expired list without the login check used by onExpiredClick.
        switch (v.getId()) {
            case R.id.key_list_btn_repired:
                ExpiredKeyFragment.start(getContext());
                break;
        }
    }

    //==============================================================================================
    // Inner class
    //==============================================================================================
    private class VillageHouseAdapter extends ExpandableGroupAdapter<HouseBean> {

        public VillageHouseAdapter(PinnedHeaderExpandableListView listView, Context context) {
            super(listView, context);
        }

        @Override
        protected View createGroupView() {
            // Group headers get full width and a fixed height from item_list_row_height, set here
            // because the view is inflated with no parent.
            View view = mInflater.inflate(R.layout.section_village_header,
                    null);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                    , mInflater.getContext().getResources().getDimensionPixelSize(R.dimen.item_list_row_height)));
            return view;
        }

        @Override
        protected void bindGroupView(View convertView, int groupPosition) {
            TextView name = (TextView)
                    convertView.findViewById(R.id.village_header_tv_name);
            name.setText(groups.get(groupPosition).getName());
        }

        @Override
        protected View createChildView(ViewGroup parent) {
            // The holder is stored as the view's tag so bindChildView can reuse it for recycled
            // rows.
            HouseItemHolder holder = new HouseItemHolder();
            View view = holder.createView(mInflater, parent);
            view.setTag(holder);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                    , AbsListView.LayoutParams.WRAP_CONTENT));
            return view;
        }

        @Override
        protected void bindChildView(View convertView, int groupPosition, int childPosition, boolean last) {
            // A null transformation is passed; HouseItemHolder.bind does not use it.
            HouseBean Item = (HouseBean) getChild(groupPosition, childPosition);

            HouseItemHolder holder = (HouseItemHolder) convertView.getTag();
            holder.bind(Item, childPosition, null);
        }

        private class HouseItemHolder extends BaseItemHolder<HouseBean> {

            CommonListItemView houseItem;

            @Override
            public View createView(LayoutInflater inflater, ViewGroup parent) {
                // Uses the adapter's inflater and no parent, ignoring the given arguments;
                // createChildView sets the layout params afterwards.
                View view = mInflater.inflate(R.layout.house_item_layout, null);
                this.houseItem = (CommonListItemView) view.findViewById(R.id.item_house_cv);

                return view;
            }

            @Override
            public void bind(HouseBean data, int position, com.bumptech.glide.load.Transformation<Bitmap> extra) {
                houseItem.setText(data.name);
                // keyCount becomes text by string concatenation, so 3 is shown as "3".
                houseItem.setRightText(data.keyCount + "");
            }
        }
    }
}
