/*
 * Lets the user search villages by name and return one to the caller. startForResult passes a
 * string that becomes extraData, and that string is sent with every query to the device service's
 * searchVillages. With an empty query the list stays empty and a history view built from
 * RecentKeyStore is shown instead; a preference listener rebuilds that view when the stored words
 * change. With a query, the results are grouped by area into ItemGroups and handed to the paging
 * base class, and RegionVillageAdapter renders them under pinned headers. Tapping a village sets
 * RESULT_OK with it under "extra.region" and finishes the activity.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.bean.TaskException;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.ClearableEditText;
import com.dorsario.component.views.CommonButton;
import com.dorsario.component.views.PinnedHeaderExpandableListView;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.adapter.ExpandableGroupAdapter;
import com.dorsario.lock.bean.ItemGroup;
import com.dorsario.lock.fragments.PullToRefreshExpandListFragment;
import com.dorsario.lock.key.bean.RegionVillageBean;
import com.dorsario.lock.key.utils.RecentKeyStore;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.statistic.views.BaseGridLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchRegionFragment extends PullToRefreshExpandListFragment<ItemGroup<RegionVillageBean>>
        implements View.OnClickListener {

    private static String TAG = "AvailableRegionChooseFragment";
    /**
     * Key under which startForResult stores the caller's string; onViewCreated reads it back into
     * extraData.
     */
    private static String EXTRA_DATA_KEY = "extra_data";
    private ClearableEditText searchEditText;
    private CommonButton searchButton;
    private FrameLayout emptyViewContainer;
    /**
     * Inflated anew by initEmptyView on every empty-query search; emptyViewContainer is its
     * search_layout child and holds the history list.
     */
    private View emptyView3;
    /**
     * Falls back to "" when the argument is missing, and is passed as the first argument of every
     * searchVillages call.
     */
    private String extraData;

    /**
     * SharedPreferences keeps only a weak reference to registered listeners, so this one is held
     * in a field. It writes into emptyViewContainer, which is assigned only in initEmptyView, so
     * an empty-query search must have run before the stored words change.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if (TextUtils.equals(key, "search_region_words")) {
                        emptyViewContainer.removeAllViews();
                        emptyViewContainer.addView(createHistoryView());
                    }
                }
            };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a cleared field is handled here: the old groups are dropped, and searchRegions
            // then takes its empty-query branch to show history. Typed text does not start a
            // search from this watcher.
            if (TextUtils.isEmpty(s.toString())) {
                regionAdapter.clear();
                searchRegions("",null,0,0);
            }
        }
    };


    /**
     * The arguments bundle travels in the intent built by TitleBarFragmentActivity.createIntent,
     * and the caller receives the chosen village through requestCode.
     */
    public static void startForResult(Fragment fragment, int requestCode, String data) {
        Bundle args = new Bundle();
        args.putString(EXTRA_DATA_KEY, data);
        fragment.startActivityForResult(TitleBarFragmentActivity.createIntent(fragment.getContext(), null, args, SearchRegionFragment.class), requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookups below search the title bar, so they must run after setupTitleBar has swapped
        // in the search layout.
        setupTitleBar();
        getTitleBar().findViewById(R.id.search_back).setOnClickListener(this);
        searchEditText = (ClearableEditText) getTitleBar().findViewById(R.id.search_content);
        searchEditText.addTextChangedListener(textWatcher);
        searchButton = (CommonButton) getTitleBar().findViewById(R.id.search_tv);
        searchButton.setOnClickListener(this);
        // This registration pairs with the unregister in onDestroy; both use the prefs of the
        // application context.
        AppPreferences.getPrefs(getActivity().getApplicationContext()).registerOnSharedPreferenceChangeListener(preferenceListener);
        extraData = getArguments().getString(EXTRA_DATA_KEY, "");
    }

    /**
     * Hides the normal title text and fills the title extension area, at full width and height,
     * with the inflated search bar.
     */
    void setupTitleBar() {
        getTitleBar().getTitleExtendView().removeAllViews();
        getTitleBar().getTitleView().setVisibility(View.GONE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_region_title_bar, null);
        getTitleBar().addTitleExtendView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Each call inflates a fresh empty view and installs it as the list's custom empty view, which
     * replaces any earlier one.
     */
    private void initEmptyView() {
        emptyView3 = LayoutInflater.from(getContext()).inflate(R.layout.search_empty_view, null);
        emptyViewContainer = (FrameLayout) emptyView3.findViewById(R.id.search_layout);
        emptyView3.findViewById(R.id.delete_img).setOnClickListener(this);
        getEmptyView().setCustomEmptyView(emptyView3);
    }

    /**
     * Assigned in createAdapter; textWatcher calls clear on it, so it must exist before the user
     * edits the search field.
     */
    private RegionVillageAdapter regionAdapter;

    /**
     * Rows draw their own separator line, which bindChildView toggles, so the list divider height
     * is set to zero.
     */
    @Override
    protected AdapterFactory createAdapter(Context context) {
        ((ExpandableListView) getListView()).setDividerHeight(0);
        regionAdapter = new RegionVillageAdapter((PinnedHeaderExpandableListView) getListView(), getActivity());
        return regionAdapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppPreferences.getPrefs(getActivity().getApplicationContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    protected void requestData(int key) {
        // A refresh always goes through searchRegions, which reads the query from the edit text.
        searchRegions("",null,0,0);
    }

    public void searchRegions(String type, String key, int pageNum, int pageSize) {
        // The query comes from the edit text, not from this method's arguments.
        String searchStr = searchEditText.getEditableText().toString();
        if (TextUtils.isEmpty(searchStr)) {
            initEmptyView();
            // The TaskException(0, "") puts the list into its load-error state, with the view just
            // installed as its empty view.
            onLoadError(new TaskException(0, ""));
            // History is shown only when RecentKeyStore has entries; otherwise the whole empty
            // view is hidden, so an empty query with no history leaves a blank list.
            if (RecentKeyStore.hasRecent(getActivity())) {
                emptyView3.setVisibility(View.VISIBLE);
                emptyViewContainer.removeAllViews();
                emptyViewContainer.addView(createHistoryView());
            } else {
                emptyView3.setVisibility(View.GONE);
            }
        } else {
            // showWaiting pairs with hideLoading, which onRegionsLoaded calls on success and
            // handleError calls on failure.
            showWaiting();
            subscribe(ServiceManager.getInstance().getDeviceService().searchVillages(extraData, searchStr, key),
                    this::onRegionsLoaded,
                    this::handleError);
        }

    }

    public final void handleError(Throwable e) {
        onLoadError(e);
        hideLoading();
    }

    View createHistoryView() {
        // With one column, BaseGridLayout gives a vertical list holding one 44dp row per stored
        // word, in the order getRecent returns them.
        List<String> history = RecentKeyStore.getRecent(getActivity());
        BaseGridLayout<String> recent = new BaseGridLayout<String>(getActivity()) {
            @Override
            public void setItemView(View view, String item, int position) {
                bindItem(view, item, position);
            }

            @Override
            public View getItemView() {
                TextView item = new TextView(getContext());
                item.setBackgroundColor(Color.WHITE);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                item.setTextColor(getResources().getColor(R.color.common_dark));
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setPadding(DensityUtils.dip2px(getContext(), 15), 0, DensityUtils.dip2px(getContext(), 15), 0);
                item.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dip2px(getContext(), 44)));
                return item;
            }

            public void bindItem(View view, String item, int position) {
                ((TextView) view).setText(item);
            }

            @Override
            public void recycleItemView(View view) {
            }

            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                // Tapping a word copies it into the search field and puts the cursor at its end;
                // setSelection uses that same string's length, so the index is always in range.
                searchEditText.setText(((TextView) view).getText().toString());
                searchEditText.setSelection(((TextView) view).getText().toString().length());
                SearchRegionFragment.this.setRefreshing(false);
            }
        };
        recent.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recent.setColumnCount(1);
        recent.setItems(history);
        return recent;
    }

    final void onRegionsLoaded(PagedList<RegionVillageBean> result) {
        hideLoading();
        // Removes the history empty view so it does not stay behind the results.
        getEmptyView().setCustomEmptyView(null);
        ArrayList<ItemGroup<RegionVillageBean>> list = new ArrayList<>();
        PagedList<ItemGroup<RegionVillageBean>> groups = new PagedList<>();
        // Example: villages V1 "East", V2 "West", V3 "East" become the group East [V1, V3]
        // followed by West [V2]. HashMap accepts a null key, so villages with a null areaName
        // share one group named null. Null or empty items yield an empty group list, which still
        // goes to onPageLoaded.
        if (result.items != null && !result.items.isEmpty()) {
            // group the villages by their area name, keeping the order of first appearance
            HashMap<String, ItemGroup<RegionVillageBean>> map = new HashMap<>();
            for (RegionVillageBean i : result.items) {
                ItemGroup<RegionVillageBean> item = map.get(i.areaName);
                if (item == null) {
                    item = new ItemGroup<>();
                    item.dataList = new ArrayList<>();
                    item.name = i.areaName;
                    list.add(item);
                    map.put(i.areaName, item);
                }

                item.dataList.add(i);
            }
        }
        groups.items = list;
        // total and hasMore are copied from the village result, so they count villages, not
        // groups; three villages in two groups report a total of 3.
        groups.total = result.total;
        groups.hasMore = result.hasMore;
        onPageLoaded(groups);
    }


    @Override
    protected void loadPage(String type, int key, int pageSize) {
        searchRegions(searchEditText.getEditableText().toString(), type, key, pageSize);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                getActivity().finish();
                break;
            case R.id.search_tv:
                // An empty query only shows a toast. Otherwise the word is stored in history, the
                // field loses focus and the soft keyboard is hidden.
                if (TextUtils.isEmpty(searchEditText.getEditableText().toString())) {
                    ToastUtils.show(getString(R.string.input_cell_name_serch), getActivity());
                } else {
                    RecentKeyStore.addRecent(searchEditText.getEditableText().toString(), getActivity());
                    searchEditText.clearFocus();
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    setRefreshing(false);
                }
                break;
            case R.id.delete_img:
                RecentKeyStore.clearRecent(getActivity());
                // delete_img belongs to emptyView3, so this case only runs after initEmptyView has
                // assigned it.
                emptyView3.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * An inner class, so onChildClicked can reach the host activity; groups is the group list held
     * by ExpandableGroupAdapter.
     */
    public class RegionVillageAdapter extends ExpandableGroupAdapter<RegionVillageBean> {

        public RegionVillageAdapter(PinnedHeaderExpandableListView listView, Context context) {
            super(listView, context);
        }

        @Override
        protected View createGroupView() {
            // Group header rows are fixed at 44dp high.
            View v = mInflater.inflate(R.layout.section_group_header, null);
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DensityUtils.dip2px(getContext(), 44)));
            return v;
        }

        @Override
        protected void bindGroupView(View view, int groupPosition) {
            ((TextView) view).setText(groups.get(groupPosition).getName());
            ((TextView) view).setTextColor(getContext().getResources().getColor(R.color.common_dark));
        }

        @Override
        protected View createChildView(ViewGroup parent) {
            View v = mInflater.inflate(R.layout.region_village_item_layout, null);
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DensityUtils.dip2px(getContext(), 65)));
            v.setBackgroundColor(Color.WHITE);
            return v;
        }

        @Override
        protected void bindChildView(View view, int groupPosition, int childPosition, boolean isLastChild) {
            ((TextView) view.findViewById(R.id.villageNameTv)).setText(groups.get(groupPosition).getItems().get(childPosition).name);
            ((TextView) view.findViewById(R.id.villageAddressTv)).setText(groups.get(groupPosition).getItems().get(childPosition).address);
            // The separator is hidden under the last child of each group, so no line sits directly
            // above the next header.
            if (isLastChild) {
                view.findViewById(R.id.line).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind, so a recycled row always reports its current
            // group and child positions.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onChildClicked(groupPosition, childPosition);
                }
            });
        }

        public void onChildClicked(int groupPosition, int childPosition) {
            RegionVillageBean region = groups.get(groupPosition).getItems().get(childPosition);
            Intent data = new Intent();
            data.putExtra("extra.region",region);
            // Returns the village to the startForResult caller as RESULT_OK under "extra.region",
            // then closes the screen.
            SearchRegionFragment.this.getActivity().setResult(Activity.RESULT_OK,data);
            SearchRegionFragment.this.getActivity().finish();
        }

        public void clear(){
            // Skips notifyDataSetChanged when there is nothing to remove.
            if (!isEmpty()){
                groups.clear();
                notifyDataSetChanged();
            }
        }
    }
}
