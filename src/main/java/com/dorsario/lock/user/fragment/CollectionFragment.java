/*
 * A paged notice list built on a pull-to-refresh list fragment and backed by a NoticeAdapter. The
 * refresh path and the paging path both call the same notice request. That request subscribes with
 * an error action and passes each result to onPageLoaded.
 */
package com.dorsario.lock.user.fragment;

import android.content.Context;
import android.os.Bundle;

import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.lock.fragments.PublicSwipePtrListFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.message.adapter.NoticeAdapter;
import com.dorsario.lock.message.bean.NoticeBean;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.utils.CollectionResult;

public class CollectionFragment extends PublicSwipePtrListFragment<NoticeBean> {

    private NoticeAdapter adapter2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the message shown when the list has no items.
        setEmptyText(getString(R.string.system_message_empty));
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        // Keeps the adapter in a field as well as returning it to the base class.
        adapter2 = new NoticeAdapter(this, getActivity());
        return adapter2;
    }

    @Override
    protected void requestData(int lastId) {
        // The refresh path passes no org and room id 0, with the given lastId.
        requestNotices(null, 0, lastId);
    }

    @Override
    protected void loadPage(String org, int roomId, int lastId) {
        requestNotices(org, roomId, lastId);
    }

    private void requestNotices(String org, int roomId, int lastId){
        // Sends roomId and lastId with the fixed trailing arguments 0, -1 and -1. Results go to
        // handleResult, and failures go to a CollectionErrorAction built for this fragment.
        subscribeWithError(ServiceManager.getInstance().getApiService().getNoticeList(roomId, lastId, 0, -1, -1)
                , this::handleResult, CollectionErrorAction.create(this));
    }

    void handleResult(CollectionResult result){
        onPageLoaded(result);
    }

}
