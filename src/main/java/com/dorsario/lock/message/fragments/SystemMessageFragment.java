/*
 * Shows system notices in a pull-to-refresh list, loaded through the API's getSystemNotices call.
 * When no user is logged in it starts login first; a successful login turns on refreshing, while
 * any non-OK result finishes the activity. Loaded pages reach the list through
 * SystemMessageRefreshAction, which passes them to onPageLoaded, and showing the view also resets
 * the stored system message count to zero.
 */
package com.dorsario.lock.message.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.lock.prefs.MessageCountStore;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.message.adapter.NoticeAdapter;
import com.dorsario.lock.message.bean.NoticeBean;
import com.dorsario.lock.message.event.SystemMessage;
import com.dorsario.lock.network.service.ServiceManager;

public class SystemMessageFragment extends PullToRefreshListFragment<NoticeBean> {

    private NoticeAdapter adapter;

    public static void start(Context context) {
        Intent intent = TitleBarFragmentActivity.createIntent(context, context.getString(R.string.my_system_message),
                null, SystemMessageFragment.class);
        context.startActivity(intent);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request code 201 is the one onActivityResult matches to refresh after login.
        if(!UserSession.isLoggedIn(getActivity())) {
            LoginFragment.startLoginForResult(this, 201);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.system_message_empty));
        ((ListView)getListView()).setDivider(null);
        // Clears the unread system message count as soon as the list view is created.
        MessageCountStore.setSysMsgCount(getActivity(),0);
        // Any SystemMessage event reloads the list. The event content is ignored and
        // setRefreshing(false) is passed.
        subscribeEvent(SystemMessage.class, systemMessage -> finishLoading(systemMessage));
    }



    private void finishLoading(SystemMessage systemMessage) {
        setRefreshing(false);
    }

    @Override
    protected BaseListAdapter createAdapter(Context context) {
        adapter = new NoticeAdapter(this, context);
        return adapter;
    }

    @Override
    protected void requestData(int currentNum) {
        // Always asks from offset 0, passing currentNum through as the second argument; the
        // keyword is null here.
        loadPage(null, 0, currentNum);
    }

    @Override
    protected void loadPage(String keyword, int from, int i) {
        // The trailing 0, -1, -1 go to getSystemNotices unchanged; success reaches onPageLoaded
        // through SystemMessageRefreshAction and errors go to handleError.
        subscribe(ServiceManager.getInstance().getApiService().getSystemNotices(
                from,
                i,
                0,
                -1, -1),
                SystemMessageRefreshAction.create(this),
                throwable->handleError(throwable));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not RESULT_OK, including a cancelled login, finishes the activity.
        if (resultCode != Activity.RESULT_OK) {
            getActivity().finish();
        } else {
            switch (requestCode) {
                case 201:
                    // After login returns OK, the list is put into the refreshing state.
                    setRefreshing(true);
                    break;
            }
        }
    }
}
