/*
 * Lists houses whose keys have expired, grouped under village headers, in a pull-to-refresh
 * expandable list. loadPage requests the expired keys, and the reply's village list reaches
 * onVillagesReceived. showVillageGroups then runs ExpiredKeyCallable through
 * RequestHelper.fromCallable, and ExpiredKeyListAction delivers the built groups to showGroups.
 * showGroups hands them to onPageLoaded. HouseListAdapter draws a village header per group and a
 * row per house with its end time and key count. A RESULT_OK from request codes 202 or 11 triggers
 * a refresh.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.PinnedHeaderExpandableListView;
import com.dorsario.lock.adapter.ExpandableGroupAdapter;
import com.dorsario.lock.bean.ItemGroup;
import com.dorsario.lock.fragments.PullToRefreshExpandListFragment;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.message.holder.BaseItemHolder;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class ExpiredKeyFragment extends PullToRefreshExpandListFragment<ItemGroup<HouseBean>>
        implements ExpandableListView.OnChildClickListener{
    /**
     * The same PagedList is reused on every load; showGroups only replaces its items.
     */
    PagedList<ItemGroup<HouseBean>> villageTree = new PagedList<>();

    public static void start(Context context) {
        // Launches with null arguments, because the fragment needs no input and loads everything
        // from the server.
        context.startActivity(TitleBarFragmentActivity.createIntent(context,
                context.getString(R.string.fragment_title_expired),
                null, ExpiredKeyFragment.class));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((ExpandableListView)getListView()).setOnChildClickListener(this);
        ((ExpandableListView)getListView()).setDividerHeight(getResources().getDimensionPixelSize(R.dimen.common_divider_line_size));

        // Load-more is off because one request returns every expired key at once.
        setLoadMoreEnabled(false);
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return new HouseListAdapter((PinnedHeaderExpandableListView) getListView(), context);
    }

    @Override
    protected void requestData(int page) {
        // Passes page as the pageSize argument, but loadPage ignores all its parameters.
        loadPage(null,0,page);
    }

    @Override
    protected void loadPage(String search, int page, int pageSize) {
        // Always asks for expired keys with the fixed argument "0", so every refresh reloads the
        // whole list.
        sendRequest(ServiceManager.getInstance().getDeviceService().getExpiredKeys("0"),
                ExpiredListAction.create(this),
                ExpiredErrorAction.create(this));
    }

    final void onVillagesReceived(List<VillageBean> villageBeans) {
        showVillageGroups(villageBeans);
    }

    private void showVillageGroups(List<VillageBean> villageBeans){
        subscribe(RequestHelper.fromCallable(ExpiredKeyCallable.create(villageBeans)),
                    ExpiredKeyListAction.create(this),
                    ExpiredKeyDefaultErrorAction.getInstance());
    }

    /**
     * Makes one group per village, in input order, named after the village.
     */
    static ArrayList<ItemGroup<HouseBean>> toHouseGroups(List<VillageBean> villageBeans){
        ArrayList<ItemGroup<HouseBean>> groups = new ArrayList<>();
        for (int i = 0; i < villageBeans.size(); i++) {
            ItemGroup<HouseBean> group = new ItemGroup<>();
            group.dataList = new ArrayList<>();
            VillageBean villageBean = villageBeans.get(i);
            group.name = villageBean.name;
            // The group holds the village's own houses list, not a copy, so later changes to that
            // list show in the group.
            group.dataList =villageBean.houses;
            groups.add(group);
        }
        return groups;
    }

    void showGroups(ArrayList<ItemGroup<HouseBean>> groups) {
        villageTree.items = groups;
        onPageLoaded(villageTree);
    }

    static void onHouseGroupsError(Throwable throwable) {

    }

    private class HouseListAdapter extends ExpandableGroupAdapter<HouseBean> {
        public HouseListAdapter(PinnedHeaderExpandableListView listView, Context context) {
            super(listView, context);
        }

        @Override
        protected View createGroupView() {
            View header = mInflater.inflate(R.layout.section_village_header, null);
            header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mInflater.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.item_list_row_height)));
            return header;
        }

        @Override
        protected void bindGroupView(View view, int index) {
            ((TextView)view.findViewById(R.id.village_header_tv_name)).setText(groups.get(index).getName());
        }

        @Override
        protected View createChildView(ViewGroup parent) {
            HouseViewHolder holder = new HouseViewHolder();
            // One holder is created per new row view and stored as its tag so bindChildView can
            // find the text views again when the row is reused.
            View v = holder.createView(mInflater, parent);
            v.setTag(holder);

            v.setLayoutParams(
                    new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            return v;
        }

        @Override
        protected void bindChildView(View view, int groupPosition, int childPosition, boolean isLastChild) {
            HouseBean houseBean = (HouseBean) getChild(groupPosition, childPosition);
            HouseViewHolder holder= (HouseViewHolder) view.getTag();
            holder.bind(houseBean,childPosition,null);
        }

        private class HouseViewHolder extends BaseItemHolder<HouseBean> {
            TextView houseNameTv;
            TextView keyTimeTv;
            TextView keyCountTv;

            @Override
            public View createView(LayoutInflater layoutInflater, ViewGroup parent) {
                View view = mInflater.inflate(R.layout.section_house_layout, null);
                houseNameTv = (TextView) view.findViewById(R.id.house_name);
                keyTimeTv = (TextView) view.findViewById(R.id.key_time);
                keyCountTv =  (TextView) view.findViewById(R.id.key_count);
                return view;
            }

            @Override
            public void bind(HouseBean data, int position, com.bumptech.glide.load.Transformation<Bitmap> trans) {
                houseNameTv.setText(data.name);
                // CheckOutTime is in seconds and is multiplied by 1000L to give milliseconds for
                // TimeUtils. For example, 1700000000 becomes 1700000000000, and the long multiply
                // prevents int overflow.
                keyTimeTv.setText(getString(R.string.effect_time_hint)+ TimeUtils.formatDate(data.CheckOutTime * 1000L) + "截止");
                // Shows the number of keys for the house; an empty keys list shows "0".
                keyCountTv.setText(data.keys.size()+ "");
            }
        }
    }

    @Override
    public void onItemClick3(AbsListView parent, View view, int groupPosition, long id) {
        super.onItemClick3(parent,view,groupPosition,id);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returns false so the child click is not consumed and default handling still runs.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK triggers a refresh, and only for request codes 202 and 11. Both call
        // setRefreshing(true), which reloads the whole expired list.
        if(resultCode== Activity.RESULT_OK) {
            switch (requestCode) {
                case 202:
                    setRefreshing(true);
                    break;
                case 11:
                    setRefreshing(true);
                    break;
            }
        }

    }
}
