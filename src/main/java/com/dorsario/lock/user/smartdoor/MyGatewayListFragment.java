/*
 * Shows the user's gateways in a pull-to-refresh list and leads to adding or managing one. Every
 * refresh, whatever page is asked for, calls getDeviceList(0) once, because load-more is turned
 * off and loadPage does nothing. An empty reply swaps in a custom empty view whose button opens
 * MyGatewayAddFragment, and the title bar's right text opens the same screen. The fragment
 * subscribes to ErrorHolder events, so an add, rename or unbind elsewhere that posts one without
 * an error sets the list refreshing again.
 */
package com.dorsario.lock.user.smartdoor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.smartdoor.bean.SmartDeviceBean;
import com.dorsario.lock.user.smartdoor.event.ErrorHolder;

import java.util.ArrayList;
import java.util.List;

public class MyGatewayListFragment extends PullToRefreshListFragment<SmartDeviceBean> {

    public static void start(Context context) {
        Bundle bundle = new Bundle();
        String title = context.getString(R.string.my_gateway);
        context.startActivity(TitleBarFragmentActivity.createIntent(context, title, bundle, MyGatewayListFragment.class));
    }



    @Override
    protected AdapterFactory createAdapter(Context context) {
        // Load-more is disabled here and again in onCreateView, so only the whole-list reload path
        // runs.
        setLoadMoreEnabled(false);
        // The adapter instance is kept in adapter5 so that onDevicesLoaded can attach it again
        // after each successful load.
        adapter5=new SmartDeviceAdapter();
        return adapter5;
    }

    @Override
    protected void requestData(int page) {
        // The page number is ignored, and each request fetches the complete device list.
        loadDevices();
    }



    @Override
    protected void loadPage(String queryKey, int page, int pageSize) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppTitleBar mTitleBar = getTitleBar();
        setLoadMoreEnabled(false);
        mTitleBar.setRightTextRes(R.string.gateway_add, MyGatewayListTitleAddClickListener.create(this));

        // Registered each time the view is created; the action passes each ErrorHolder on to
        // onDeviceEvent.
        subscribeEvent(ErrorHolder.class, MyGatewayListDeviceEventAction.create(this));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    final void onAddButtonClick(View view) {
        MyGatewayAddFragment.start(getContext());
    }

    /**
     * Only an ErrorHolder without an error reloads the list.
     */
    void onDeviceEvent(ErrorHolder errorHolder) {
        if (errorHolder.error == null) {
            setRefreshing(true);
        }

    }

    private void loadDevices() {
        sendRequest(ServiceManager.getInstance().getApiService().getDeviceList(0), MyGatewayListDataAction.create(this), MyGatewayListErrorAction.create(this));
    }

    final void onDevicesLoaded(List deviceBeanList) {
        Log.i("DEV", "onClick: "+deviceBeanList);
        // An empty list ends loading without a result and shows the custom empty view; a non-empty
        // list is wrapped in a PagedList and handed to the adapter.
        if (deviceBeanList.size()==0){
            finishLoading(false);
            showEmptyView();
            showEmptyText();
        }else{
            PagedList pagedList = new PagedList();
            // The cast needs the service to return an ArrayList; any other List type would throw
            // ClassCastException here.
            pagedList.items = (ArrayList) deviceBeanList;
            setAdapter(adapter5);
            onPageLoaded(pagedList);
            cancelLoading();
        }

    }

    private void showEmptyView() {
        // A new empty view is inflated on every empty result, each with its own listener on its
        // add button.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_device_empty, null);
        view.findViewById(R.id.btn_add).setOnClickListener(MyGatewayListClickListener.create(this));
        this.getEmptyView().setCustomEmptyView(view);
    }
    final void onAddClick(View view) {
        MyGatewayAddFragment.start(getContext());
    }
    private BaseListAdapter adapter5;
    private class SmartDeviceAdapter extends BaseListAdapter<SmartDeviceBean> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are inflated only when no recycled view is passed in; a recycled row reuses
                // the holder stored in its tag and skips findViewById.
                convertView = LayoutInflater.from(MyGatewayListFragment.this.getContext()).inflate(R.layout.fragment_share_project_list_item, null);
                holder.nameView= (CommonListItemView) convertView.findViewById(R.id.view_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SmartDeviceBean bean=getItem(position);
            holder.nameView.setText(bean.getName());
            // A bean with a null or empty name is labelled with its MAC instead.
            if (TextUtils.isEmpty(bean.getName())){
                holder.nameView.setText(bean.getMac());
            }
            // A new listener is set on every bind, so a recycled row always opens the bean now at
            // its position.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyGatewayManageFragment.start(MyGatewayListFragment.this.getContext(), bean);
                }
            });
            return convertView;
        }

        class ViewHolder {
            CommonListItemView nameView;
       }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list reloads on every returned result, whatever the request or result code.
        requestData(0);

        super.onActivityResult(requestCode, resultCode, data);
    }
}
