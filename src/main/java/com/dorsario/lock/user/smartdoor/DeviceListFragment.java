/*
 * Shows the user's gateways as an expandable list in which each gateway is a group and its
 * sub-devices are the children, all fetched in one request whenever the pull-to-refresh base asks
 * for data. requestData calls loadDevices, and its success callback showDevices turns each gateway
 * into an ItemGroup, adds or drops a header view, reattaches adapter3 and feeds the groups in as a
 * single page. An empty response shows a custom empty view with an add button instead. Tapping a
 * group opens the gateway detail screen and tapping a child opens the door detail screen.
 * ErrorHolder events and any activity result lead back to a reload.
 */
package com.dorsario.lock.user.smartdoor;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.PinnedHeaderExpandableListView;
import com.dorsario.lock.adapter.ExpandableGroupAdapter;
import com.dorsario.lock.bean.ItemGroup;
import com.dorsario.lock.databinding.DeviceListBinding;
import com.dorsario.lock.databinding.ItemDeviceBinding;
import com.dorsario.lock.databinding.ItemDeviceExpandBinding;
import com.dorsario.lock.fragments.PullToRefreshExpandListFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.smartdoor.bean.SmartDeviceBean;
import com.dorsario.lock.user.smartdoor.event.ErrorHolder;

import java.util.ArrayList;
import java.util.List;

public class DeviceListFragment extends PullToRefreshExpandListFragment<ItemGroup<SmartDeviceBean>> {
    private DeviceListBinding binding;
    /**
     * Created in createAdapter and handed back to the list again in showDevices on each non-empty
     * load, so showDevices relies on createAdapter having run first.
     */
    private ExpandableGroupAdapter adapter3;
    /**
     * Inflated once in the DeviceAdapter constructor and reused for every load; showDevices
     * removes it before deciding whether to add it, so repeated loads do not stack copies.
     */
    private View headerView;

    @Override
    protected AdapterFactory createAdapter(Context context) {
        // Paging is switched off here and again in onCreateView because the whole device list
        // comes back in one response; loadPage is therefore left empty.
        setLoadMoreEnabled(false);
        adapter3 = new DeviceAdapter((PinnedHeaderExpandableListView)getListView(),context);
        return adapter3;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_list;
    }

    @Override
    protected void requestData(int page) {
        // The page number is ignored, so every refresh re-fetches the full list.
        loadDevices();
    }

    @Override
    protected void loadPage(String nextId, int limit, int lastCount) {
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_device_list, container,false);
        AppTitleBar titleBar = getTitleBar();
        setLoadMoreEnabled(false);
        // The title-bar add button is routed through a generated listener to onAddClick, which
        // opens the gateway-add screen.
        titleBar.setRightImageButton(R.drawable.smart_device_add, DeviceListClickListener.create(this));

        // GateWayAddFragment and GateWayDetailFragment post an ErrorHolder after adding, unbinding
        // or leaving a gateway; this subscription is how the list hears about it.
        subscribeEvent(ErrorHolder.class,DeviceListLoadAction.create(this));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    final void onAddClick(View v){
        GateWayAddFragment.launch(getContext());

    }

    /**
     * Only an ErrorHolder without an error reloads the list.
     */
    void onErrorEvent(ErrorHolder errorHndolder) {
        if(errorHndolder.error == null){
            setRefreshing(true);
        }
    }

    private class DeviceAdapter extends ExpandableGroupAdapter<SmartDeviceBean> implements ExpandableListView.OnChildClickListener{
        /**
         * These fields hold only the most recently inflated binding; the bind methods fetch each
         * row's own binding from its view with DataBindingUtil.getBinding instead of using them.
         */
        ItemDeviceBinding itemBinding;
        ItemDeviceExpandBinding groupBinding;

        public DeviceAdapter(PinnedHeaderExpandableListView pinnedHeaderExpandableListView,Context context) {
            super(pinnedHeaderExpandableListView,context);
            pinnedHeaderExpandableListView.setOnHeaderUpdateListener(null);
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_empty,
                    pinnedHeaderExpandableListView, false);
            ((ExpandableListView)getListView()).setOnChildClickListener(this);
        }

        @Override
        protected View createGroupView() {
            itemBinding = DataBindingUtil.inflate(mInflater,R.layout.item_device,
                    getPtrFrameLayout(), false);
            return itemBinding.getRoot();
        }

        @Override
        protected View createChildView(ViewGroup parent) {
            groupBinding = DataBindingUtil.inflate(mInflater,R.layout.item_device_expand,
                    getPtrFrameLayout(), false);
            return groupBinding.getRoot();
        }

        @Override
        protected void bindGroupView(View convertView, int groupPosition) {
            Log.i("XYZ", "bindHeader: ===>"+groups.get(groupPosition).getName());
            ((ItemDeviceBinding) DataBindingUtil.getBinding(convertView)).viewTitleText.setText(groups.get(groupPosition).getName());
        }

        @Override
        protected void bindChildView(View convertView, int groupPosition, int childPosition, boolean isLastChild) {
            ItemDeviceExpandBinding groupBinding = DataBindingUtil.getBinding(convertView);
            // Only the last child of a group shows its separator line, so each expanded group ends
            // with exactly one line.
            if(isLastChild){
                groupBinding.layoutLine.setVisibility(View.VISIBLE);
            }else {
                groupBinding.layoutLine.setVisibility(View.GONE);
            }

            // Children are indexed into the group's item list, which showDevices filled from
            // getSubDeviceList of that gateway.
            groupBinding.titleText.setText(groups.get(groupPosition).getItems().get(childPosition).getMac());
        }



        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            Bundle bundle = new Bundle();
            // The group tag is the full gateway bean stored by showDevices; its getMac value
            // travels under "extra_key", which GateWayDetailFragment reads as its gatewayId.
            bundle.putString("extra_key", ((SmartDeviceBean) groups.get(groupPosition).getTag()).getMac());
            Intent intent = TitleBarFragmentActivity.newIntent(getContext()
                    ,getContext().getString(R.string.gateway_detail),bundle, GateWayDetailFragment.class);
            getContext().startActivity(intent);
            // Returning true marks the group click as handled, so it opens the detail screen
            // rather than expanding or collapsing the group.
            return true;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // This reads the same sub-device list that showDevices stored as the group's dataList,
            // so childPosition matches the row that was tapped.
            SmartDeviceBean bean = ((SmartDeviceBean) groups.get(groupPosition).getTag()).getSubDeviceList().get(childPosition);
            SmartDoorDetailsFragment.start(getContext(),bean);
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }


    private void loadDevices(){
        sendRequest(ServiceManager.getInstance()
                .getApiService()
                .getDeviceList(0), DeviceListAction.create(this), DeviceListErrorAction.create(this));
    }

    final void showDevices(List<SmartDeviceBean> devices) {
        Log.i("XYZ", "onClick: "+devices);
        // An empty list stops the loading state and swaps in the custom empty view with its own
        // add button.
        if (devices.size() == 0) {
            finishLoading(false);
            showEmptyView();
            showEmptyText();
        }else{
            // Turns true as soon as any gateway has at least one sub-device, and the check is
            // skipped from then on; for gateways with 0, 2 and 0 sub-devices it becomes true at
            // the second one.
            boolean isOnline = false;
            List<ItemGroup<SmartDeviceBean>> subDeviceGroup = new ArrayList<>();
            PagedList<ItemGroup<SmartDeviceBean>> itemPagedList = new PagedList<>();
            for(SmartDeviceBean smartDeviceBean : devices){
                if(!isOnline)
                    isOnline = smartDeviceBean.getSubDeviceList().size()>0;
                ItemGroup<SmartDeviceBean> itemGroup = new ItemGroup<>();
                itemGroup.name = smartDeviceBean.getName();
                itemGroup.dataList = smartDeviceBean.getSubDeviceList();
                itemGroup.tag = smartDeviceBean;
                subDeviceGroup.add(itemGroup);
            }
            // All groups go into one PagedList, since the response is never split into pages.
            itemPagedList.items = subDeviceGroup;
            //移除头
            if(((ExpandableListView) getListView()).getHeaderViewsCount() !=0){
                ((ExpandableListView) getListView()).removeHeaderView(headerView);
            }

            // The header view is shown above the groups only when no gateway has any sub-device.
            if(!isOnline){
                ((ExpandableListView) getListView()).addHeaderView(headerView);
            }
            setAdapter(adapter3);
            onPageLoaded(itemPagedList);
            cancelLoading();
        }
    }

    private void showEmptyView(){
        // A fresh empty view is inflated on every empty result, with no parent, and its add button
        // leads to onEmptyAddClick.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_device_empty, null);
        view.findViewById(R.id.btn_add).setOnClickListener(DeviceListEmptyAddClickListener.create(this));
        getEmptyView().setCustomEmptyView(view);
    }

    final void onEmptyAddClick(View v){
        GateWayAddFragment.launch(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, whatever its request or result code, reloads the device list before the call
        // is passed on to the base class.
        requestData(0);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
