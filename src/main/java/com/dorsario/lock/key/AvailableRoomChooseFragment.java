/*
 * Reuses the building chooser to list a building's rooms grouped by floor, then returns the tapped
 * room to the caller as "extra_floor". launchRoom stores the building in the arguments, and the
 * inherited requestData calls the overriding loadVillages, which reads the building and requests
 * its rooms. Loaded rooms go to showRegions for grouping. RoomListAdapter changes only the row
 * label and the click, so a pick finishes this screen instead of opening another chooser.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.PinnedHeaderExpandableListView;
import com.dorsario.lock.bean.ItemGroup;
import com.dorsario.lock.key.bean.RegionVillageBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class AvailableRoomChooseFragment extends AvailableBuildingChooseFragment {
    private static String TAG = "AvailableRoomChooseFragment";
    /**
     * Same key string as the parent's, but here it holds the parcelled building rather than a city
     * id.
     */
    private static String EXTRA_DATA_KEY = "extra_data";

    /**
     * The building's name becomes the title; the chosen room comes back to topLeveFragment's
     * onActivityResult under requestCode.
     */
    public static void launchRoom(Fragment topLeveFragment, int requestCode, RegionVillageBean buildingBean) {
        Bundle data = new Bundle();
        data.putParcelable(EXTRA_DATA_KEY, buildingBean);
        Intent intent = TitleBarFragmentActivity.createIntent(topLeveFragment.getContext(), buildingBean.name, data, AvailableRoomChooseFragment.class);
        topLeveFragment.startActivityForResult(intent, requestCode);
    }
    /**
     * A separate field from the parent's private region; it holds the building passed in by
     * launchRoom.
     */
    RegionVillageBean region;

    @Override
    public void loadVillages() {
        if (getArguments() != null) {
            region = (RegionVillageBean) getArguments().getParcelable(EXTRA_DATA_KEY);
        }

        // Rooms are requested by the building's id, with callbacks built around this fragment.
        subscribe(ServiceManager.getInstance().getDeviceService().getRooms(region.id),
                AvailableRoomChooseListAction.create(this), AvailableRoomChooseErrorAction.create(this));
    }

    public final void handleError(Throwable throwable) {
        onLoadError(throwable);
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        // Paging is off because one request returns every room.
        setLoadMoreEnabled(false);
        ((ExpandableListView) getListView()).setDividerHeight(0);
        return new RoomListAdapter((PinnedHeaderExpandableListView) getListView(), getActivity());
    }

    // Groups the loaded rooms by floor.
    void showRegions(ArrayList<RegionVillageBean> regions) {
        ArrayList<ItemGroup<RegionVillageBean>> groups = new ArrayList<>();
        PagedList<ItemGroup<RegionVillageBean>> people = new PagedList<>();
        // Groups are keyed by floorId and labelled by floorName, in first-seen order; rooms on
        // floors f1, f2, f1 give two groups, and two floors with the same name but different ids
        // stay apart.
        HashMap<String, ItemGroup<RegionVillageBean>> areas = new HashMap<>();
        for (RegionVillageBean region : regions) {
            ItemGroup<RegionVillageBean> area = areas.get(region.floorId);
            if (area == null) {
                area = new ItemGroup<>();
                area.dataList = new ArrayList<>();
                area.name = region.floorName;
                groups.add(area);
                areas.put(region.floorId, area);
            }
            area.dataList.add(region);
        }
        // Only items is set; page number and total keep their defaults.
        people.items = groups;
        onPageLoaded(people);
    }

    @Override
    protected void loadPage(String cityId, int page, int pageSize) {
    }

    private class RoomListAdapter extends BuildingListAdapter {
        public RoomListAdapter(PinnedHeaderExpandableListView exLv, Context context) {
            super(exLv, context);
        }

        @Override
        protected void bindChildView(View view, final int groupPosition, final int childPosition, boolean isLastChild) {
            // The parent binds name, divider and click first; the address is then hidden and the
            // name replaced by the room's houseName.
            super.bindChildView(view, groupPosition, childPosition, isLastChild);
            view.findViewById(R.id.villageAddressTv).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.villageNameTv)).setText(groups.get(groupPosition).getItems().get(childPosition).houseName);
        }

        @Override
        public void selectBuilding(int groupPosition, int childPosition) {
            // Replaces the parent's behaviour of opening another chooser: the room is returned
            // under "extra_floor", the key the building chooser's onActivityResult reads to fill
            // in floor and house.
            RegionVillageBean item = groups.get(groupPosition).getItems().get(childPosition);
            Intent intent = new Intent();
            intent.putExtra("extra_floor", item);
            AvailableRoomChooseFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
            AvailableRoomChooseFragment.this.getActivity().finish();
        }
    }
}
