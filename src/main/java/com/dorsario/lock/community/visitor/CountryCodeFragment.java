/*
 * Lets the user pick a country calling code and returns it to the caller as an activity result.
 * requestData fetches the codes, and CountryCodeCallback passes them to showCountries.
 * showCountries groups them by the romanized first letter for the pinned-header list and keeps the
 * full list in allCountries. Typing in the search box runs afterTextChanged, which replaces the
 * grouped list with a flat filtered list, or restores the grouped list when the box is cleared.
 * Picking a row in either list stores the bean under "country.bean" with RESULT_OK and finishes
 * the host activity.
 */
package com.dorsario.lock.community.visitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.SimpleArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinese.pinyin.core.PinyinUtil;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.component.ptr.PtrFrameLayout;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.PinnedHeaderExpandableListView;
import com.dorsario.lock.AppConstant;
import com.dorsario.lock.adapter.ExpandableGroupAdapter;
import com.dorsario.lock.bean.ItemGroup;
import com.dorsario.lock.community.visitor.bean.CountryCodeBean;
import com.dorsario.lock.fragments.PullToRefreshExpandListFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.LockApiService;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 选择国家区号
 */
public class CountryCodeFragment extends PullToRefreshExpandListFragment<ItemGroup<CountryCodeBean>> implements TextWatcher {

    private LockApiService countryService;
    private EditText searchInput;

    private static String TAG = "AvailableCityChooseFragment";
    private static String EXTRA_DATA_KEY = "extra_data";
    private RelativeLayout emptyView2;
    private TextView hintView;
    private ListView resultList;
    private ArrayList<CountryCodeBean> allCountries;
    private CountrySearchAdapter searchAdapter;

    public static void startForResult(Fragment fragment, int requestCode) {
        // Opens this fragment in a titled TitleBarFragmentActivity. The pick comes back to the
        // given fragment's onActivityResult under requestCode.
        Intent intent = TitleBarFragmentActivity.createIntent(fragment.getActivity(),
                "选择国家/地区", null, CountryCodeFragment.class);
        fragment.startActivityForResult(intent, requestCode);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.country_code_layout;
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return new CountryClickHandler((PinnedHeaderExpandableListView) getListView(), context);

    }

    /**
     * Expandable adapter for the grouped list. Group headers are 30dp rows showing the group
     * letter, and child rows are 44dp high with a white background.
     */
    class CountryClickHandler extends ExpandableGroupAdapter<CountryCodeBean> {

        public CountryClickHandler(PinnedHeaderExpandableListView expandableListView, Context context) {
            super(expandableListView, context);
        }

        @Override
        protected View createGroupView() {
            View view = mInflater.inflate(R.layout.section_group_header, null);
            view.setLayoutParams(new
                    AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 30.0F)));
            return view;
        }

        @Override
        protected void bindGroupView(View view, int groupPos) {
            TextView tv = (TextView) view;
            com.dorsario.lock.adapter.ItemGroup itemGroup = groups.get(groupPos);
            tv.setText(itemGroup.getName());
        }

        @Override
        protected View createChildView(ViewGroup parent) {
            View view = mInflater.inflate(R.layout.region_village_item_layout, null);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(getContext(), 44.0F)));
            view.setBackgroundColor(Color.WHITE);
            return view;
        }

        @Override
        protected void bindChildView(View view, int groupPos, int childPos, boolean isLastChild) {
            final CountryCodeBean itemBean = (CountryCodeBean) getChild(groupPos, childPos);

            ((TextView) view.findViewById(R.id.villageNameTv)).setText(itemBean.name + " + " + itemBean.countryCode);
            // The shared row layout has an address line and a divider; both are hidden, so each
            // row shows only "name + code".
            view.findViewById(R.id.villageAddressTv).setVisibility(View.GONE);

            view.findViewById(R.id.line).setVisibility(View.GONE);
            view.setOnClickListener(BeanClickListener.create(this, itemBean));
        }

        /**
         * Sends the chosen bean back in a new Intent under "country.bean" and finishes.
         * onItemPicked uses the same key, so the caller reads one key for both lists.
         */
        final void selectCountry(CountryCodeBean vbean, View v) {
            Intent res = new Intent();
            res.putExtra("country.bean", vbean);
            CountryCodeFragment.this.getActivity().setResult(Activity.RESULT_OK, res);
            CountryCodeFragment.this.getActivity().finish();
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requestData reads countryService, so it must not run before this assignment.
        countryService = ServiceManager.getInstance().getApiService();
        hintView = (TextView) view.findViewById(R.id.ed_tv_hint);
        searchInput = (EditText) view.findViewById(R.id.ed_write_tag);
        searchInput.addTextChangedListener(this);

        resultList = (ListView) view.findViewById(R.id.search_list_view);
        emptyView2 = (RelativeLayout) view.findViewById(R.id.no_search_text);
    }

    @Override
    protected void requestData(int page) {
        // Ignores the page argument: page 0 is always requested, and the whole list reaches
        // showCountries through CountryCodeCallback.
        sendRequest(countryService.getCountryCodes(0),
                CountryCodeCallback.of(this),
                ErrorHandler.create(this));
    }

    /**
     * Groups countries under the upper-cased first letter of their first character's romanization.
     * The AppConstant.PINYIN table is consulted before PinyinUtil, so a first character romanized as "zhong"
     * lands in group "Z".
     */
    void showCountries(ArrayList<CountryCodeBean> country) {
        // Kept ungrouped so the search box can filter the full list.
        allCountries = country;
        List<ItemGroup> countryList = new ArrayList<>();
        // The map finds an existing group by its letter, so later countries with the same letter
        // join that group; countryList keeps the groups for sorting.
        SimpleArrayMap<String, ItemGroup> groupSimpleArrayMap = new SimpleArrayMap<>();
        Iterator iterator = country.iterator();

        while (iterator.hasNext()) {
            CountryCodeBean bean = (CountryCodeBean) iterator.next();

            String name = "";

            char firstChar = bean.name.charAt(0);

            if (TextUtils.isEmpty(AppConstant.PINYIN.get(firstChar))) {
                name = PinyinUtil.toPinyin(bean.name.charAt(0));
            } else {
                name = AppConstant.PINYIN.get(firstChar);
            }

            // A country whose first character has no romanization joins no group and is not
            // listed, but it stays searchable through allCountries.
            if (!TextUtils.isEmpty(name)) {
                // For example, a romanization of "zhong" gives the key "Z", and a later country
                // whose first character also romanizes to a word starting with z is appended to
                // that same group.
                String index = name.substring(0, 1).toUpperCase();
                ItemGroup itemGroup = groupSimpleArrayMap.get(index);
                if (itemGroup == null) {
                    itemGroup = new ItemGroup<>();
                    itemGroup.dataList = new ArrayList();
                    itemGroup.name = index;
                    countryList.add(itemGroup);
                    groupSimpleArrayMap.put(index, itemGroup);
                }

                itemGroup.dataList.add(bean);
            }
        }
        PagedList<ItemGroup> res = new PagedList<>();
        // Ordered by ItemGroup's own compareTo, then passed to onPageLoaded, which fills the
        // adapter.
        Collections.sort(countryList);
        res.items = countryList;
        onPageLoaded(res);
    }

    @Override
    protected void loadPage(String params, int position, int page) {

    }

    @Override
    protected boolean useSectionIndex() {
        return true;
    }

    private String getContent() {
        return searchInput.getEditableText().toString().trim();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The trimmed text picks the mode: non-empty text shows the flat search results, and empty
        // text hides them and shows the grouped list again. Before the first load allCountries is
        // null, so an empty list is filtered and the no-result view appears.
        if (!TextUtils.isEmpty(getContent())) {
            filterCountries(getContent(), allCountries != null ? allCountries : new ArrayList<CountryCodeBean>());
            hintView.setVisibility(View.GONE);
            searchInput.setBackgroundResource(R.drawable.city_search);

        } else {
            hintView.setVisibility(View.VISIBLE);
            searchInput.setBackgroundResource(R.color.no_color);
            resultList.setVisibility(View.INVISIBLE);
            emptyView2.setVisibility(View.INVISIBLE);
            getPtrFrameLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * A country matches when its name contains the query as typed (case-sensitive), or when the
     * romanizations of all its characters, joined and lower-cased, start with the lower-cased
     * query. For example, a name whose two characters romanize to "zhong" and "guo" gives
     * "zhongguo", so the query "zhongg" matches.
     */
    private void filterCountries(String query, List<CountryCodeBean> array) {
        List<CountryCodeBean> filteredList = new ArrayList<>();

        for (CountryCodeBean currentProperty : array) {
            String name = currentProperty.name;
            StringBuilder initialBuilder = new StringBuilder();
            for (int i = 0; i < name.length(); i++) {
                initialBuilder.append(initialOf(name.charAt(i)));
            }
            if (name.contains(query)) {
                filteredList.add(currentProperty);
            }
            String initial = initialBuilder.toString().toLowerCase();
            if (initial.startsWith(query.toLowerCase())) {
                filteredList.add(currentProperty);
            }
        }
        // Assumes no match first, showing the empty view and hiding the grouped list. A non-empty
        // result then shows the result list and hides the empty view.
        emptyView2.setVisibility(View.VISIBLE);
        getPtrFrameLayout().setVisibility(View.INVISIBLE);
        if (filteredList.size() > 0) {
            resultList.setVisibility(View.VISIBLE);
            emptyView2.setVisibility(View.GONE);
            getPtrFrameLayout().setVisibility(View.INVISIBLE);
        }
        // Builds a new adapter on every text change and keeps it in searchAdapter, so onItemPicked
        // can map the tapped position back to a bean.
        searchAdapter = new CountrySearchAdapter(getContext(), filteredList);
        resultList.setAdapter(searchAdapter);
        resultList.setOnItemClickListener(ItemClickListener.create(this));
    }

    void onItemPicked(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the current search adapter. The bean goes into the host activity's own
        // Intent under "country.bean", and the activity finishes with RESULT_OK.
        resultList.setVisibility(View.GONE);
        CountryCodeBean bean = (CountryCodeBean) searchAdapter.getItem(position);

        Intent result = getActivity().getIntent();
        result.putExtra("country.bean", bean);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    /**
     * Same lookup as showCountries: a non-empty AppConstant.PINYIN entry wins, and otherwise PinyinUtil is used.
     */
    private String initialOf(char pinyin) {
        // Returns the whole romanization string, not a single letter, so filterCountries matches
        // against whole words.
        if (TextUtils.isEmpty(AppConstant.PINYIN.get(pinyin))) {
            return PinyinUtil.toPinyin(pinyin);
        } else {
            return AppConstant.PINYIN.get(pinyin);
        }
    }

    /**
     * 用于搜索国家名称的ListAdapter
     */
    private class CountrySearchAdapter extends BaseListAdapter<CountryCodeBean> {

        private final LayoutInflater mInflater;

        public CountrySearchAdapter(Context context, List<CountryCodeBean> countries) {
            super(countries);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View holder pattern: a new row stores its holder in the view tag, and a recycled row
            // reads the holder back, so findViewById runs only once per row view.
            CountryItemHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_country_item, parent, false);
                holder = new CountryItemHolder(convertView);
            } else {
                holder = (CountryItemHolder) convertView.getTag();
            }
            holder.bind((CountryCodeBean) getItem(position));
            return convertView;
        }

        private class CountryItemHolder {
            private final TextView nameView;

            public CountryItemHolder(View convertView) {
                convertView.setTag(this);
                nameView = (TextView) convertView.findViewById(R.id.tv_search_text);
            }

            public void bind(CountryCodeBean bean) {
                nameView.setText(bean.name + " + " + bean.countryCode);
            }
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // Returning false turns off the pull-to-refresh gesture for this list.
        return false;
    }
}
