/*
 * Guides the user through choosing a city, then a village region, then a room, and then submits a
 * key application. onViewCreated sets placeholder labels and calls reload after 50 ms; reload
 * loads the city list from the device service and matches it against the cached location name to
 * preselect a city. Each picker returns through onActivityResult: 1 for the city, 2 for the region
 * and 101 for the building and room. Changing the city clears the region and room, changing the
 * region clears the room, and updateSubmitState enables submit only when all three are set. A
 * successful submit copies the response's phone fields into selectedRegion and opens
 * CheckPhoneFragment with request 103; an OK result from that request finishes the activity.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.baselib.cache.CacheManager;
import com.dorsario.baselib.cache.Query;
import com.dorsario.baselib.location.TerminusLocation;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.key.bean.CityBean;
import com.dorsario.lock.key.bean.RegionVillageBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.ArrayList;

public class KeyApplyFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_apply, container, false);
    }

    @Nullable
    private CityBean selectedCity;
    /**
     * Besides the region itself, this object carries the building, floor and house ids copied from
     * the chosen room, and submit reads them from here.
     */
    private RegionVillageBean selectedRegion;
    private RegionVillageBean selectedRoom;
    private CommonListItemView cityItem;
    private CommonListItemView villageItem;
    private CommonListItemView roomItem;
    /**
     * Null until the first city load finishes; it is passed as-is to the city picker.
     */
    @Nullable private ArrayList<CityBean> cityList;

    private HaloButton submitButton;

    final void reload() {
        loadCities();
    }

    @Override
    public void onViewCreated(View fragmentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(fragmentView, savedInstanceState);
        getTitleBar().setRightTextRes(R.string.key_apply_record_title, this::openRecords);

        cityItem = (CommonListItemView) fragmentView.findViewById(R.id.apply_rl_city);
        cityItem.setRightText(getString(R.string.life_default_city));
        cityItem.setOnClickListener(this);

        villageItem = (CommonListItemView) fragmentView.findViewById(R.id.apply_rl_village);
        villageItem.setOnClickListener(this);
        villageItem.setRightText(getString(R.string.select_cell));

        roomItem = (CommonListItemView) fragmentView.findViewById(R.id.apply_rl_room);
        roomItem.setRightText(getString(R.string.select_room_number));
        roomItem.setOnClickListener(this);

        submitButton = (HaloButton) fragmentView.findViewById(R.id.apply_btn_submit);
        submitButton.setOnClickListener(this);
        // Disabled until a city, region and room are all chosen; see updateSubmitState.
        submitButton.setEnabled(false);

        // Posted on cityItem with a 50 ms delay, so the city request starts from the view's
        // message queue after onViewCreated returns.
        cityItem.postDelayed(this::reload, 50);
    }

    final void openRecords(View v) {
        KeyApplyRecordFragment.launch(getContext());
    }

    /**
     * A constant-valued final field, so it can serve as a switch case label; its value 101 stays
     * clear of 1, 2 and 103.
     */
    private final int buildingRequestCode = 101;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_rl_city:
                ChooseAvailableCityFragment.start(this, 1, cityList);
                break;
            case R.id.apply_rl_village:
                // A region can only be picked for a chosen city; otherwise the default-city prompt
                // is shown as a toast.
                if (selectedCity == null) {
                    ToastUtils.showToast(getString(R.string.life_default_city), getActivity());
                } else {
                    AvailableRegionChooseFragment.launchRegion(this, 2, selectedCity);
                }
                break;
            case R.id.apply_rl_room:

                if (selectedCity == null) {
                    ToastUtils.showToast(getString(R.string.life_default_city), getActivity());
                    break;
                }

                if (selectedRegion == null) {
                    ToastUtils.showToast(getString(R.string.select_cell), getActivity());
                    break;
                }

                // Regions without isApplyWithoutLock stop here with a not-supported toast, so the
                // building picker opens only for regions that allow it.
                if (!selectedRegion.isApplyWithoutLock) {
                    ToastUtils.showToast(getString(R.string.not_support), getActivity());
                    break;
                }

                AvailableBuildingChooseFragment.launchBuilding(this, buildingRequestCode, selectedCity, selectedRegion);
                break;
            case R.id.apply_btn_submit:
                submit();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    CityBean city = data.getParcelableExtra("extra.city");
                    // Picking the same city id keeps the region and room. A different id clears
                    // both and resets their labels. TextUtils.equals also handles null ids.
                    if (selectedCity == null || !TextUtils.equals(selectedCity.id, city.id)) {
                        selectedCity = city;
                        selectedRegion = null;
                        selectedRoom = null;

                        villageItem.setRightText(getString(R.string.select_cell));
                        roomItem.setRightText(getString(R.string.select_room_number));
                    }
                    cityItem.setRightText(selectedCity.name);
                    updateSubmitState();
                    break;
                case 2:
                    RegionVillageBean region = data.getParcelableExtra("extra.region");
                    if (selectedRegion == null || !TextUtils.equals(selectedRegion.id, region.id)) {
                        selectedRegion = region;
                        selectedRoom = null;

                        roomItem.setRightText(getString(R.string.select_room_number));
                    }
                    villageItem.setRightText(selectedRegion.name);
                    updateSubmitState();
                    break;
                case buildingRequestCode:
                    selectedRoom = data.getParcelableExtra("extra_room");
                    // Requires selectedRegion to be non-null; the room click path ensures this by
                    // opening the building picker only after a region is chosen.
                    selectedRegion.buildingId = selectedRoom.buildingId;
                    selectedRegion.buildingName = selectedRoom.buildingName;
                    selectedRegion.houseId = selectedRoom.houseId;
                    selectedRegion.houseName = selectedRoom.houseName;
                    selectedRegion.floorId = selectedRoom.floorId;
                    selectedRegion.floorName = selectedRoom.floorName;
                    // The label joins building, floor and house names, for example "B2-5-502".
                    roomItem.setRightText(selectedRegion.buildingName + "-" + selectedRegion.floorName + "-" + selectedRegion.houseName);
                    updateSubmitState();
                    break;
                // 103 is the CheckPhoneFragment request; its OK result closes the whole apply
                // flow.
                case 103:
                    getActivity().finish();
                    break;
            }
        }

    }

    /**
     * Returns whether city, region and room are all present, and sets the button's enabled state
     * to match.
     */
    private boolean updateSubmitState() {
        if (selectedCity == null) {
            submitButton.setEnabled(false);
            return false;
        }

        if (selectedRegion == null) {
            submitButton.setEnabled(false);
            return false;
        }

        if (selectedRoom == null) {
            submitButton.setEnabled(false);
            return false;
        }

        submitButton.setEnabled(true);
        return true;
    }

    private void loadCities() {
        // The waiting state is cleared by setCity or handleLoadError; onCitiesLoaded keeps it
        // shown until matchCity completes.
        showWaiting();
        sendRequest(ServiceManager.getInstance()
                .getDeviceService().getCities(0), this::onCitiesLoaded);
    }

    final void onCitiesLoaded(ArrayList<CityBean> items) {
        this.cityList = new ArrayList<>();
        this.cityList.addAll(items);

        // matchCity runs through runAsync, with setCity on success and handleLoadError on failure.
        runAsync(() -> matchCity(items), this::setCity, this::handleLoadError);
    }

    // Picks the city whose name matches the cached location name
    static CityBean matchCity(ArrayList<CityBean> items) {
        // Reads the cache entry whose key is the TerminusLocation class name followed by "_key".
        String city = new Query<String>(CacheManager.getInstance(), TerminusLocation.class.getName() + "_key").get();

        if (!TextUtils.isEmpty(city)) {
            for (CityBean cb : items) {
                if (!TextUtils.isEmpty(cb.name)) {
                    // Matching is by substring in either direction, so a cached "Shanghai" matches
                    // a city named "Shanghai Shi" and the reverse also works. The first match in
                    // list order wins. An empty cache or no match returns null.
                    if (cb.name.contains(city) || city.contains(cb.name)) {
                        return cb;
                    }
                }
            }
        }

        return null;
    }

    private void setCity(CityBean item) {
        hideLoading();

        // A null match leaves the default-city placeholder and leaves selectedCity unchanged.
        if (item != null) {
            selectedCity = item;
            cityItem.setRightText(item.name);
        }
    }

    final void handleLoadError(Throwable e) {
        hideLoading();
    }

    /**
     * The city is not checked here because a region can only be set after a city. These checks
     * repeat the button's enabled rule with user-facing toasts.
     */
    private void submit() {
        if (selectedRegion == null) {
            ToastUtils.showToast(getString(R.string.select_cell), getActivity());
            return;
        }

        if (selectedRoom == null) {
            ToastUtils.showToast(getString(R.string.select_room_number), getActivity());
            return;
        }

        showWaiting();

        // Sends the region id together with the building, floor and house ids copied in when the
        // room was chosen.
        sendRequest(ServiceManager.getInstance()
                        .getDeviceService()
                        .applyForKey(selectedRegion.id,
                                selectedRegion.buildingId,
                                selectedRegion.floorId,
                                selectedRegion.houseId),
                this::setRegion, this::handleSubmitError);
    }

    void setRegion(RegionVillageBean result) {
        hideLoading();
        // Only the two phone fields from the response are merged in, so selectedRegion keeps the
        // chosen ids when it is handed to CheckPhoneFragment.
        selectedRegion.applyWithPhone = result.applyWithPhone;
        selectedRegion.householderPhone = result.householderPhone;
        CheckPhoneFragment.start(KeyApplyFragment.this,
                selectedRegion, 103);
    }

    final void handleSubmitError(Throwable e) {
        hideLoading();
        ToastUtils.showError(e, getActivity());
    }

    public static void start(Context context) {
        Intent i = TitleBarFragmentActivity.createIntent(context,
                context.getString(R.string.open_apply_key), null, KeyApplyFragment.class);
        context.startActivity(i);
    }
}
