/*
 * Shows a city picker grouped under letter headers and returns the chosen city to the caller.
 * Cities come from the launch arguments when that list is non-empty; otherwise they come from an
 * available-cities request. groupByInitial turns a city list into sorted ItemGroups keyed by
 * initial letter and passes them to onPageLoaded. CityListAdapter draws the headers and city rows.
 * A tap on a city finishes the activity with the city in the result intent.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.text.pinyin.util.PinyinUtil;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.PinnedHeaderExpandableListView;
import com.dorsario.lock.AppConstant;
import com.dorsario.lock.adapter.ExpandableGroupAdapter;
import com.dorsario.lock.bean.ItemGroup;
import com.dorsario.lock.fragments.PullToRefreshExpandListFragment;
import com.dorsario.lock.key.bean.CityBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 可选择的城市选择页面
 */
public class ChooseAvailableCityFragment extends PullToRefreshExpandListFragment<ItemGroup<CityBean>> {
    private static String TAG = "AvailableCityChooseFragment";

    private static String EXTRA_CITY_LIST = "extra_data";
    /**
     * The list may be null or empty, and then the picker loads cities from the server instead.
     */
    public static void start(Fragment fragment, int requestCode, ArrayList<CityBean> villageBeens) {
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(EXTRA_CITY_LIST,villageBeens);
        fragment.startActivityForResult(TitleBarFragmentActivity.createIntent(fragment.getContext(),
                fragment.getString(R.string.city_choice),
                arguments, ChooseAvailableCityFragment.class),requestCode);
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return new CityListAdapter((PinnedHeaderExpandableListView) getListView(), context);
    }

    @Override
    protected void requestData(int page) {
        // Ignores page: the full list is either grouped locally at once or fetched with a single
        // request whose argument is 0.
        ArrayList<CityBean> cityBeens = getArguments().getParcelableArrayList(EXTRA_CITY_LIST);
        if(cityBeens!=null&&cityBeens.size()>0){
            groupByInitial(cityBeens);
        }else {
            sendRequest(ServiceManager.getInstance().getDeviceService().getAvailableCities(0),
                    CityListAction.create(this),
                    CityErrorAction.create(this));
        }
    }

    /**
     * Builds one group per initial letter, in order of first appearance, using arrayMap to find an
     * existing group. It then sorts the groups with ItemGroup's natural ordering. Each
     * cityBean.name needs at least one character for charAt(0).
     */
    void groupByInitial(ArrayList<CityBean> cityBeens){
        ArrayList<ItemGroup<CityBean>> itemGroups = new ArrayList<>();
        SimpleArrayMap<String, ItemGroup<CityBean>> arrayMap = new SimpleArrayMap<>();

        for (CityBean cityBean : cityBeens) {
            String temp;
            char c = cityBean.name.charAt(0);
            // An entry in PINYIN takes precedence for the first character. PinyinUtil is
            // used only when the map has no non-empty entry.
            if(TextUtils.isEmpty(AppConstant.PINYIN.get(c))){
                temp = PinyinUtil.getPinyin(cityBean.name.charAt(0));
            }else{
                temp = AppConstant.PINYIN.get(c);
            }
            // A city whose first character gives no pinyin from either source is left out of every
            // group.
            if(!TextUtils.isEmpty(temp)){
                String initial = temp.substring(0, 1).toUpperCase();
                ItemGroup<CityBean> group = arrayMap.get(initial);
                if(group == null){
                    group = new ItemGroup<>();
                    group.dataList =new ArrayList<>();
                    group.name = initial;
                    itemGroups.add(group);
                    arrayMap.put(initial,group);
                }
                group.dataList.add(cityBean);
            }
        }
        PagedList<ItemGroup<CityBean>> villageTree = new PagedList<>();
        Collections.sort(itemGroups);
        villageTree.items = itemGroups;
        onPageLoaded(villageTree);
    }

    /**
     * Left empty because requestData loads everything in one step and paging is not used here.
     */
    @Override
    protected void loadPage(String search, int page, int pageSize) {

    }

    @Override
    protected boolean useSectionIndex() {
        // Turns on the section index so the letter headers can be used for fast scrolling.
        return true;
    }

    class CityListAdapter extends ExpandableGroupAdapter<CityBean> {
        public CityListAdapter(PinnedHeaderExpandableListView listView, Context context) {
            super(listView, context);
        }

        @Override
        protected View createGroupView() {
            // Group headers are plain TextViews 30dp tall, which bindGroupView fills with the
            // initial letter.
            View header = mInflater.inflate(R.layout.section_group_header, null);
            header.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(getContext(),30)));
            return header;
        }

        @Override
        protected void bindGroupView(View view, int index) {
            ((TextView)view).setText(groups.get(index).getName());
        }

        @Override
        protected View createChildView(ViewGroup parent) {
            View childView = mInflater.inflate(R.layout.region_village_item_layout, null);
            childView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(getContext(),44)));
            childView.setBackgroundColor(Color.WHITE);
            return childView;
        }

        @Override
        protected void bindChildView(View view, int groupPositon, int childPosition, boolean isLastChild) {
            ((TextView)view.findViewById(R.id.villageNameTv)).setText(groups.get(groupPositon).getItems().get(childPosition).name);
            // City rows reuse the village item layout, so the address text and the separator line
            // are hidden.
            view.findViewById(R.id.villageAddressTv).setVisibility(View.GONE);
            view.findViewById(R.id.line).setVisibility(View.GONE);
            view.setOnClickListener(CityClickListener.create(this, (CityBean) getChild(groupPositon, childPosition)));
        }

        /**
         * Returns the chosen city under the key "extra.city" with RESULT_OK and closes the picker.
         */
        final void onCityClick(CityBean cityBean, View v) {
            Intent result = new Intent();
            result.putExtra("extra.city",cityBean);
            ChooseAvailableCityFragment.this.getActivity().setResult(Activity.RESULT_OK, result);
            ChooseAvailableCityFragment.this.getActivity().finish();
        }
    }


}
