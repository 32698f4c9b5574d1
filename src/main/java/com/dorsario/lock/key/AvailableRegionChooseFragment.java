/*
 * Shows a city's villages grouped by area name and returns the tapped one to the caller as
 * "extra.region". A village whose isApplyWithoutLock is false is refused with a toast, and the
 * screen stays open. launchRegion stores the city id in the arguments; requestData goes through
 * loadPage to loadRegions, which requests the villages and passes results to showRegions and
 * failures to handleError. openSearch starts SearchRegionFragment with request code 100, and a
 * region chosen there is forwarded unchanged as this screen's result.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.PinnedHeaderExpandableListView;
import com.dorsario.lock.adapter.ExpandableGroupAdapter;
import com.dorsario.lock.bean.ItemGroup;
import com.dorsario.lock.fragments.PullToRefreshExpandListFragment;
import com.dorsario.lock.key.bean.CityBean;
import com.dorsario.lock.key.bean.RegionVillageBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class AvailableRegionChooseFragment extends PullToRefreshExpandListFragment<ItemGroup<RegionVillageBean>> implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static String TAG = "AvailableRegionChooseFragment";

    /**
     * Argument key under which launchRegion stores the city id.
     */
    private static String EXTRA_DATA_KEY = "extra_data";

    /**
     * cityBean must be non-null; its name becomes the title bar text and its id the argument read
     * by loadRegions and openSearch.
     */
    public static void launchRegion(Fragment topLeveFragment, int requestCode, CityBean cityBean) {
        Bundle data = new Bundle();
        data.putString(EXTRA_DATA_KEY, cityBean.id);
        Intent intent = TitleBarFragmentActivity.createIntent(topLeveFragment.getContext(), cityBean.name, data, AvailableRegionChooseFragment.class);
        topLeveFragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_availableregion_choose;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search button sits in the title bar, and the soft keyboard is kept hidden when the
        // screen opens.
        getTitleBar().setRightImageButton(R.drawable.search_icon, RegionClickListener.create(this));
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Passes this screen's city id along, and uses request code 100, which is the code
     * onActivityResult accepts.
     */
    final void openSearch(View view) {
        SearchRegionFragment.startForResult(this, 100, getArguments().getString(EXTRA_DATA_KEY));
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        ((ExpandableListView) getListView()).setDividerHeight(0);
        return new RegionListAdapter((PinnedHeaderExpandableListView) getListView(), getActivity());
    }

    @Override
    protected void requestData(int page) {
        // Page is passed as 0 and the page number lands in the size slot; loadRegions reads
        // neither, so each refresh fetches the full list with a null cityId.
        loadPage(null, 0, page);
    }

    public void loadRegions(String cityId, int page, int size) {
        // The city id comes from the arguments, or "" when there are none; the cityId parameter
        // goes in the third slot of getVillages and "" in the second.
        String cId = getArguments() != null ? getArguments().getString(EXTRA_DATA_KEY) : "";
        subscribe(ServiceManager.getInstance().getDeviceService().getVillages(cId, "", cityId),
                RegionChooseConsumer.create(this), RegionChooseErrorAction.create(this));
    }

    /**
     * Forwards request failures to the base list fragment's onLoadError.
     */
    public final void handleError(Throwable throwable) {
        onLoadError(throwable);
    }

    // Groups the loaded villages by their area name.
    final void showRegions(PagedList<RegionVillageBean> regions) {
        PagedList<ItemGroup<RegionVillageBean>> people = new PagedList<>();
        ArrayList<ItemGroup<RegionVillageBean>> groups = new ArrayList<>();
        // The map gives each area name exactly one group, while groups keeps the order in which
        // areas first appear; villages in areas A, B, A yield [A with 2, B with 1]. HashMap
        // accepts a null key, so villages with no areaName share one group.
        HashMap<String, ItemGroup<RegionVillageBean>> areas = new HashMap<>();
        for (RegionVillageBean region : regions.items) {
            ItemGroup<RegionVillageBean> area = areas.get(region.areaName);
            if (area == null) {
                area = new ItemGroup<>();
                area.dataList = new ArrayList<>();
                area.name = region.areaName;
                groups.add(area);
                areas.put(area.name, area);
            }
            area.dataList.add(region);
        }
        people.items = groups;
        // pageNo and total are copied from the source page, although items now counts area groups
        // rather than villages.
        people.pageNo = regions.pageNo;
        people.total = regions.total;
        onPageLoaded(people);
    }

    @Override
    protected void loadPage(String cityId, int page, int size) {
        // Delegates to loadRegions.
        loadRegions(cityId, page, size);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the search screen (request code 100) is accepted; a cancel or any
        // other code leaves this screen open.
        if (resultCode == Activity.RESULT_OK&&requestCode==100) {
            // The region chosen in search is forwarded unchanged under the same "extra.region"
            // key.
            RegionVillageBean region = data.getParcelableExtra("extra.region");
            Intent intent = new Intent();
            intent.putExtra("extra.region", region);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Applies the same rule as selectRegion: an unsupported village shows a toast, and
        // anything else is returned as the result.
        RegionVillageBean region = (RegionVillageBean) parent.getAdapter().getItem(position);
        if (!region.isApplyWithoutLock) {
            ToastUtils.show(getString(R.string.not_support), getActivity());
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("extra.region", region);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Headers are 44dp high and village rows 65dp, so each row has room for both name and address.
     */
    public class RegionListAdapter extends ExpandableGroupAdapter<RegionVillageBean> {
        public RegionListAdapter(PinnedHeaderExpandableListView exLv, Context context) {
            super(exLv, context);
        }

        @Override
        protected View createGroupView() {
            final View groupItem = mInflater.inflate(R.layout.section_group_header, null);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dipToPx(getContext(), 44));
            groupItem.setLayoutParams(lp);
            return groupItem;
        }

        @Override
        protected void bindGroupView(View view, int groupPosition) {
            ((TextView) view).setText(groups.get(groupPosition).getName());
            ((TextView) view).setTextColor(getContext().getResources().getColor(R.color.common_dark));
        }

        @Override
        protected View createChildView(ViewGroup parent) {
            final View item = mInflater.inflate(R.layout.region_village_item_layout, null);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dipToPx(getContext(), 65));
            item.setLayoutParams(lp);
            item.setBackgroundColor(Color.WHITE);
            return item;
        }

        @Override
        protected void bindChildView(View view, final int groupPosition, final int childPosition, boolean isLastChild) {
            ((TextView) view.findViewById(R.id.villageNameTv)).setText(groups.get(groupPosition).getItems().get(childPosition).name);
            ((TextView) view.findViewById(R.id.villageAddressTv)).setText(groups.get(groupPosition).getItems().get(childPosition).address);
            // The divider is hidden under the last village of each group so a group does not end
            // with a line.
            if (isLastChild) {
                view.findViewById(R.id.line).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
            // The listener is rebound on every bind because recycled row views change positions.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRegion(groupPosition, childPosition);
                }
            });
        }

        public void selectRegion(int groupPosition, int childPosition) {
            RegionVillageBean region = groups.get(groupPosition).getItems().get(childPosition);
            // Villages with isApplyWithoutLock false cannot be picked; the toast is the only
            // effect and the screen stays open.
            if (!region.isApplyWithoutLock) {
                ToastUtils.show(AvailableRegionChooseFragment.this.getString(R.string.not_support),
                        AvailableRegionChooseFragment.this.getActivity());
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("extra.region", region);
            AvailableRegionChooseFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
            AvailableRegionChooseFragment.this.getActivity().finish();
        }

    }
}
