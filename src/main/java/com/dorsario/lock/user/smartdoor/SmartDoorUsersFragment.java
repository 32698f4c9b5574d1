/*
 * Lists a smart door's users and offers two ways to add one. start puts the door id in the Bundle,
 * and onViewCreated reads it back and wires the title-bar add button, which opens a drop-down
 * menu. Each menu entry closes the menu and opens SmartDoorEnterPasswordFragment for the door,
 * with 0 or 1 as the third argument. Loading fetches the whole user list in one request and hands
 * it to the list through setUsers.
 */
package com.dorsario.lock.user.smartdoor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.helper.DisplayUtils;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.smartdoor.adapter.UserListAdapter;
import com.dorsario.lock.user.smartdoor.bean.SmartDoorUserBean;
import com.dorsario.lock.utils.CollectionResult;

import java.util.ArrayList;

public class SmartDoorUsersFragment extends PullToRefreshListFragment<SmartDoorUserBean> {

    public static void start(Context from, String id) {
        Bundle extras = new Bundle();
        // The key must match the one onViewCreated reads back into doorId.
        extras.putString("extra_key", id);
        from.startActivity(TitleBarFragmentActivity.createIntent(from, from.getString(R.string.smart_door_users), extras, SmartDoorUsersFragment.class));
    }

    private PopupWindow addUserMenu;
    private String doorId;
    private AppTitleBar titleBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The users request takes no page, so paging is turned off and one load brings the full
        // list.
        setLoadMoreEnabled(false);
        titleBar = getTitleBar();
        titleBar.setRightImageButton(R.drawable.smart_device_add, UsersClickListener.create(this));
        setEmptyText(getString(R.string.system_message_empty));
        ListView listView = (ListView) getListView();
        listView.setDivider(null);
        doorId = getArguments().getString("extra_key");
    }

    final void onAddUserClick(View v) {
        showAddUserMenu();
    }

    private void showAddUserMenu() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.smart_door_add_user_menu, null);
        // A new popup is built on each click and replaces the field, so the dismiss calls below
        // close the latest one. The last argument makes the popup focusable.
        addUserMenu = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        rootView.findViewById(R.id.tv_key_list).setOnClickListener(UsersKeyListClickListener.create(this));
        rootView.findViewById(R.id.tv_key_quick).setOnClickListener(UsersKeyQuickClickListener.create(this));
        addUserMenu.setTouchable(true);
        addUserMenu.setOutsideTouchable(true);
        // A background drawable is set so that outside touches, enabled above, can dismiss the
        // popup. Making it transparent leaves the menu layout's own look.
        addUserMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addUserMenu.showAsDropDown(titleBar.getTitleExtendView(), 0, DisplayUtils.dpToPx(getContext(), 0.0F));
    }

    final void onKeyListClick(View v) {
        // Dismissed before the next screen starts. addUserMenu is non-null here because this
        // handler is only set on a view inside the popup.
        addUserMenu.dismiss();
        SmartDoorEnterPasswordFragment.start(getContext(), doorId, 0);
    }

    final void onKeyQuickClick(View v) {
        addUserMenu.dismiss();
        SmartDoorEnterPasswordFragment.start(getContext(), doorId, 1);
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return new UserListAdapter(this, context);
    }

    @Override
    protected void requestData(int page) {
        loadPage(null, 0, page);
    }

    /**
     * keyword, pageSize and page are all ignored, because getSmartDoorUsers takes only the door
     * id.
     */
    @Override
    protected void loadPage(String keyword, int pageSize, int page) {
        subscribe(ServiceManager.getInstance().getApiService()
                .getSmartDoorUsers(doorId), UsersListAction.create(this), UsersErrorAction.create(this));
    }

    final void setUsers(ArrayList<SmartDoorUserBean> list) {
        CollectionResult<SmartDoorUserBean> data = new CollectionResult<>();
        // A null list becomes an empty one, so onPageLoaded always receives a non-null items list.
        data.items = list != null ? list : new ArrayList<>();
        onPageLoaded(data);
    }
}
