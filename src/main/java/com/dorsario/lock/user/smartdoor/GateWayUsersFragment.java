/*
 * Lists the users of one gateway in a pull-to-refresh list, with the gateway id read from the
 * activity intent's "extra_key" string. Every refresh sends getDeviceUserInfo for that id, and
 * showUser wraps the single returned PhotoInfoBean into a one-item page for the base list. Paging
 * is unused, so loadPage is empty.
 */
package com.dorsario.lock.user.smartdoor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.smartdoor.adapter.GatewayUserAdapter;
import com.dorsario.lock.user.smartdoor.bean.PhotoInfoBean;

import java.util.ArrayList;
import java.util.List;

public class GateWayUsersFragment extends PullToRefreshListFragment<PhotoInfoBean> {

    private String gatewayId;
    private GatewayUserAdapter adapter4;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.system_message_empty));
        ((ListView) getListView()).setDivider(null);
        // requestData sends whatever this field holds, so the id has to be read before any refresh
        // runs.
        gatewayId = getActivity().getIntent().getStringExtra("extra_key");
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        adapter4 = new GatewayUserAdapter();
        return adapter4;
    }

    @Override
    protected void requestData(int page) {
        // The page number is ignored, so every refresh asks for the same gateway's users.
        sendRequest(ServiceManager.getInstance()
                        .getApiService()
                        .getDeviceUserInfo(gatewayId),
                GateWayUsersSuccessAction.create(this),
                GateWayUsersErrorAction.create(this));

    }

    @Override
    protected void loadPage(String nextId, int limit, int lastCount) {

    }

    /**
     * The response is one bean, so each call builds a page holding exactly one row.
     */
    void showUser(PhotoInfoBean userLst){
        PagedList<PhotoInfoBean> pagedList=new PagedList<>();
        List<PhotoInfoBean> pageItems=new ArrayList<>();
        pageItems.add(userLst);
        pagedList.items = pageItems;
        onPageLoaded(pagedList);
    }
}
