/*
 * Lists the buildings of a chosen region in a single-group expandable list and returns that
 * region, filled in with the picked building, floor and room, to the caller. launchBuilding puts
 * the city id and the region in the arguments, and requestData goes straight to loadVillages,
 * which requests the region's buildings. showRegions turns a loaded list into rows, and
 * handleError turns a failure into the base list's error state. Tapping a building records it on
 * the region and opens the room chooser with request code 100. onActivityResult then copies the
 * floor and house from that result onto the region and finishes with it as "extra_room".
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
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorsario.component.base.TitleBarFragmentActivity;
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

public class AvailableBuildingChooseFragment extends PullToRefreshExpandListFragment<ItemGroup<RegionVillageBean>> {
    private static String TAG = "AvailableRoomChooseFragment";

    /**
     * Argument keys: EXTRA_DATA_KEY holds the city id and EXTRA_REGION_KEY holds the parcelled
     * region.
     */
    private static String EXTRA_DATA_KEY = "extra_data";
    private static String EXTRA_REGION_KEY = "extra_region";
    /**
     * Set by loadVillages from the arguments, then filled in by selectBuilding and
     * onActivityResult and sent back as the result; it stays null until loadVillages has run.
     */
    private RegionVillageBean region;

    /**
     * Both cityBean and region must be non-null because their fields are read here; the region
     * name becomes the title, and the result comes back to topLeveFragment's onActivityResult
     * under requestCode.
     */
    public static void launchBuilding(Fragment topLeveFragment, int requestCode, CityBean cityBean, RegionVillageBean region) {
        Bundle data = new Bundle();
        data.putString(EXTRA_DATA_KEY, cityBean.id);
        data.putParcelable(EXTRA_REGION_KEY, region);
        Intent intent = TitleBarFragmentActivity.createIntent(topLeveFragment.getContext(), region.name, data, AvailableBuildingChooseFragment.class);
        topLeveFragment.startActivityForResult(intent, requestCode);
    }

    public void loadVillages() {
        String areaId = getArguments() != null ? getArguments().getString(EXTRA_DATA_KEY) : "";
        // The arguments must hold the region parcel that launchBuilding stores, because
        // getArguments() is dereferenced without a check here.
        region = (RegionVillageBean) getArguments().getParcelable(EXTRA_REGION_KEY);
        // Buildings are requested by region id; the two callbacks are built around this fragment
        // so that results and failures come back to it.
        subscribe(ServiceManager.getInstance().getDeviceService().getBuildings(region.id), BuildingResultCallback.create(this),
                AvailableBuildingErrorCallback.create(this));
    }

    /**
     * Forwards request failures to the base list fragment's onLoadError.
     */
    public void handleError(Throwable throwable) {
        onLoadError(throwable);
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        // Paging is off because one request returns every building, and the divider is removed
        // because rows carry their own line view.
        setLoadMoreEnabled(false);
        ((ExpandableListView) getListView()).setDividerHeight(0);
        return new BuildingListAdapter((PinnedHeaderExpandableListView) getListView(), getActivity());
    }

    @Override
    protected void requestData(int page) {
        loadVillages();
    }

    @Override
    protected void loadPage(String cityId, int page, int size) {

    }


    /**
     * Wraps every building in one group named after the region, so five buildings give one header
     * with five rows; paging fields on the PagedList stay at their defaults.
     */
    void showRegions(ArrayList<RegionVillageBean> regions) {
        PagedList<ItemGroup<RegionVillageBean>> people = new PagedList<>();
        ArrayList<ItemGroup<RegionVillageBean>> groups = new ArrayList<>();
        ItemGroup<RegionVillageBean> area = new ItemGroup<>();
        area.dataList = new ArrayList<>();
        area.name = region.name;
        area.dataList =regions;
        groups.add(area);
        people.items = groups;
        onPageLoaded(people);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result finishes the screen whatever the request code; floor and house are copied
        // only when the result carries "extra_floor" and region has been loaded, otherwise region
        // is returned as it stands.
        if (resultCode == Activity.RESULT_OK) {
            RegionVillageBean floor = data.getParcelableExtra("extra_floor");
            if (floor != null && region != null) {
                region.floorId = floor.floorId;
                region.houseId = floor.houseId;
                region.floorName = floor.floorName;
                region.houseName = floor.houseName;
            }
            Intent intent = new Intent();
            // The region goes back to the caller under "extra_room", carrying building, floor and
            // house fields.
            intent.putExtra("extra_room", region);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Public and overridable so the room chooser can reuse its layout and override selectBuilding;
     * headers are 30dp high and rows 44dp.
     */
    public class BuildingListAdapter extends ExpandableGroupAdapter<RegionVillageBean> {
        public BuildingListAdapter(PinnedHeaderExpandableListView exLv, Context context) {
            super(exLv, context);
        }

        @Override
        protected View createGroupView() {
            // Inflated with no parent, so height comes from the layout params set explicitly
            // below.
            final View groupItem = mInflater.inflate(R.layout.section_group_header, null);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dipToPx(getContext(), 30));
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
                    DensityUtils.dipToPx(getContext(), 44));
            item.setLayoutParams(lp);
            item.setBackgroundColor(Color.WHITE);
            return item;
        }

        @Override
        protected void bindChildView(View view, final int groupPosition, final int childPosition, boolean isLastChild) {
            ((TextView) view.findViewById(R.id.villageNameTv)).setText(groups.get(groupPosition).getItems().get(childPosition).name);
            ((TextView) view.findViewById(R.id.villageAddressTv)).setText(groups.get(groupPosition).getItems().get(childPosition).address);
            if (isLastChild) {
                view.findViewById(R.id.line).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
            // The listener is rebound on every bind because recycled row views move to new group
            // and child positions.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBuilding(groupPosition, childPosition);
                }
            });
            view.findViewById(R.id.villageAddressTv).setVisibility(View.GONE);
            view.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }

        /**
         * The building's name and id are written onto the shared region before the room chooser
         * opens with request code 100, so the later result in onActivityResult carries them.
         */
        public void selectBuilding(int groupPosition, int childPosition) {
            RegionVillageBean item = groups.get(groupPosition).getItems().get(childPosition);
            region.buildingName = item.name;
            region.buildingId = item.id;
            AvailableRoomChooseFragment.launchRoom(AvailableBuildingChooseFragment.this, 100, item);
        }
    }
}
