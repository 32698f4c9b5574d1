/*
 * Lists the users stored on a lock, page by page over the lock connection, with swipeable rows to
 * modify or delete a user. launch stores the key in a static field before starting the activity.
 * Every lock call, the add and modify launches, and onDestroy read that field. Each LockManager
 * callback moves to the UI thread only while the fragment still has an activity, then closes the
 * progress and updates the list or shows an error. A successful delete, or an OK result for
 * request 101 or 201, calls setRefreshing(true).
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.util.ScreenUtils;
import com.dorsario.lock.fragments.SwipePtrListFragment;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.model.KeyListData;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.response.UserListHandler;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;

public class KeyUserListFragment extends SwipePtrListFragment implements View.OnClickListener{
	/**
	 * Static, so one launch sets the key for every instance, and a later launch replaces it.
	 */
	private static PairLockResponse keyInfo;

	public static void launch(Context context, PairLockResponse keyInfo){
		KeyUserListFragment.keyInfo = keyInfo;
		Intent intent = TitleBarFragmentActivity.createIntent(context, "用户管理", null, KeyUserListFragment.class);
		context.startActivity(intent);
	}

    /**
     * Delegates to createListView, which also fixes the page size at 10.
     */
    protected AbsListView createList(LayoutInflater inflater, Bundle savedInstanceState) {
        return createListView(inflater,savedInstanceState);
    }
    @Override
    protected int getOffsetLeft() {
        // An opened row shows 180 dp of its back view (the default is 70 dp).
        return ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dp2px(getActivity(), 180.0F);
    }

    @Override
    public void onStartOpen(int position, int xMoveDistance, boolean isLeftSwipe) {
        int width;
        // Recomputed before each row opens, because rows differ. Only type 2 rows show both the
        // modify and remove buttons, so they need the wider back view.
        KeyListData.KeyItem item = (KeyListData.KeyItem) getListAdapter().getItem(position);
        // 密码用户的侧滑菜单更宽
        if (item.type == 2) {
            width = 180;
        } else {
            width = 90;
        }
        int offsetLeft = ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dp2px(getActivity(), width);
        getSwipeListView().setOffsetLeft(offsetLeft);
    }



    @Override
    public int onChangeSwipeMode(int position) {
        return -1;
    }

    @Override
    protected ListView createListView(LayoutInflater inflater, Bundle savedInstanceState) {
        ListView listView=(ListView) super.createListView(inflater, savedInstanceState);

        // Each request fetches pages of 10 rows.
        setPageSize(10);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getSwipeListView().setDividerHeight(0);
        // The title bar's right button opens the same add-user screen as btn_add_user in onClick.
        getTitleBar().setRightButton(R.string.key_add_user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyAddUserFragment.launch(KeyUserListFragment.this, keyInfo);
            }
        });
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return new UserListAdapter(getContext());
    }

    @Override
    protected void requestData(  int page) {

        loadPage(null, 0, page);
    }

    @Override
    protected void loadPage( String str, int status, int page) {
        // Page numbers from the list start at 1 while the lock's user index starts at 0: page 1
        // gives index 0, page 3 gives 2, and 0 stays 0.
        // The list gives the page number second (the third is the page size).
        int pageIndex = status > 0 ? status - 1 : status;
        loadUserPage(pageIndex);
    }

    private void loadUserPage( final  int pageIndex) {
        // Without a key no request is made and the list is left as it is.
        if (keyInfo!=null) {
            Log.i("BluetoothGatt", "pageIndex=" + pageIndex);
            // The progress shown here is dismissed in both callback paths, but only while an
            // activity is still attached.
            showProgress(getString(R.string.connecting));
            LockManager.getInstance(getContext()).getUserList(keyInfo.getMac(), pageIndex, new LockCallback() {
                @Override
                public void onResponse(final LockResult result) {
                    // Callbacks may arrive off the UI thread. Once the fragment is detached,
                    // getActivity() is null and the result is dropped.
                    if (getActivity()!=null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                // The lock result must be a UserListHandler, and its items an
                                // ArrayList; any other type throws ClassCastException here.
                                UserListHandler userListHandler = (UserListHandler) result;
                                KeyListData keyListData = userListHandler.getUserList();
                                PagedList<KeyListData.KeyItem> page = new PagedList<>();
                                page.items = (ArrayList<KeyListData.KeyItem>) keyListData.items;
                                // The lock's total is passed on with the page for the list's
                                // paging.
                                page.total = keyListData.total;
                                onPageLoaded(page);
                            }
                        });

                    }
                }
                @Override
                public void onError(final int errorCode) {

                    if (getActivity()!=null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                // Code 4001 shows a dialog that closes the whole activity. Any
                                // other code shows its message and goes back when OK is pressed.
                                if (errorCode == 4001) {
                                    showPasswordError(getActivity());
                                } else {
                                    showAlert(LockResult.getErrorMessage(getActivity(), errorCode), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().onBackPressed();
                                        }
                                    });
                                }
                            }
                        });
                    }



                }
            });
        }
    }

    private void showPasswordError(final Activity context){
        final CustomDialog customDialog = new CustomDialog(context);
        customDialog.setTitle(R.string.alert);
        customDialog.setMessage(R.string.admin_pwd_wrong);
        customDialog.setNegativeVisible(false);
        // The dialog's only button dismisses it and then finishes the activity.
        customDialog.setPositiveButton(0, v -> exitAfterDismiss(customDialog, v));
        customDialog.show();
    }

    final void exitAfterDismiss(final  CustomDialog customDialog,View v) {
        customDialog.dismiss();
        getActivity().finish();
    }

    @Override
    public void onResume() {
        // Closes any row left open before leaving, so it comes back closed.
        getSwipeListView().closeOpenedItems();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_user:
                KeyAddUserFragment.launch(this, keyInfo);
                break;
        }
    }

    private void deleteUser(int uid) {
        // Stays -1 when the lock user id is not numeric; the self-check then matches only uid -1.
        int adminUid = -1;
        try {
            adminUid = Integer.valueOf(keyInfo.getLockUserId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Example: lock user id "3" and uid 3 show a toast and send no delete.
        if (adminUid == uid) {
            Toast.makeText(getContext(), "不能删除当前用户", Toast.LENGTH_SHORT).show();
            return;
        }

        showProgress(getString(R.string.connecting));
        // Deleting runs through deleteUser on the lock with the chosen uid; on success the list
        // reloads from the start.
        LockManager.getInstance(getContext()).deleteUser(keyInfo.getMac(), uid, new LockCallback() {
            @Override
            public void onResponse(final LockResult result) {
                if (getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            getSwipeListView().closeOpenedItems();//先还原删除钮

                            Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                            // Triggers the list's refresh so the deleted user disappears.
                            setRefreshing(true);
                        }
                    });
                }

            }

            @Override
            public void onError(final int errorCode) {
                if (getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            getSwipeListView().closeOpenedItems();//先还原删除钮
                            // The error alert's OK only closes it; the list keeps its rows.
                            showAlert(LockResult.getErrorMessage(getActivity(), errorCode),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results count; requests 101 and 201 refresh the list, and every other code is
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                case 201:
                    setRefreshing(true);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The lock connection for this key's MAC is cancelled when the fragment is destroyed;
        // without keyInfo there is no connection to cancel.
        if (keyInfo != null) {
            LockManager.getInstance(getActivity()).cancelConnection(keyInfo.getMac());
        }
        super.onDestroy();
    }

    /**
     * Binds each user row and its swipe buttons; rows are recycled through the ViewHolder tag.
     */
    private class UserListAdapter extends BaseListAdapter<KeyListData.KeyItem> {
        private LayoutInflater mInflater;
        private Context mContext;

        public UserListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_user_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final KeyListData.KeyItem item = (KeyListData.KeyItem) getItems().get(position);
            // Example: uid 7 becomes "007", 42 becomes "042", and 123 or longer stays unchanged.
            String uidStr = "" + item.uid;
            // 讲用户编号用0补全为3位的字符串
            if (uidStr.length() == 1) {
                uidStr = "00" + uidStr;
            } else if (uidStr.length() == 2) {
                uidStr = "0" + uidStr;
            }
            viewHolder.uidText.setText(uidStr);
            viewHolder.avatarImage.setImageResource(KeyShortcutHelper.getUserTypeIcon(item.type));

            if (item.isAdmin)
                viewHolder.adminIcon.setVisibility(View.VISIBLE);
            else
                viewHolder.adminIcon.setVisibility(View.GONE);

            viewHolder.typeText.setText(KeyShortcutHelper.getUserTypeName(mContext,item.type));
            viewHolder.adminIcon.setVisibility(item.isAdmin? View.VISIBLE:View.GONE);

            // Type 3 rows show empty info text.
            if (item.type == 3) {
                viewHolder.infoText.setText("");
            } else {
                viewHolder.infoText.setText(item.info);
            }

            // Visibility is reset first because recycled rows may have hidden the icon. Types 2, 1
            // and 4 get their icons, and any other type hides it.
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            if (item.type == 2) {
                viewHolder.typeIcon.setImageResource(R.drawable.ic_type_password);
            } else if (item.type == 1) {
                viewHolder.typeIcon.setImageResource(R.drawable.ic_type_bluetooth_id);
            } else if (item.type == 4) {
                viewHolder.typeIcon.setImageResource(R.drawable.ic_type_nfc);
            } else {
                viewHolder.typeIcon.setVisibility(View.GONE);
            }

            // 只有密码用户才可以修改
            if (item.type == 2) {
                viewHolder.modifyButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.modifyButton.setVisibility(View.GONE);
            }
            // Every row offers removal; deleteUser itself refuses the current user.
            viewHolder.removeButton.setVisibility(View.VISIBLE);

            // Listeners are replaced on each bind, so a recycled row acts on its current item.
            viewHolder.modifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyModifyUserFragment.launch(KeyUserListFragment.this, keyInfo, item.uid, item.info);
                }
            });

            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteUser(item.uid);
                }
            });
            return convertView;
        }

        /**
         * Looks up the row's views once per inflated row so that later binds reuse them.
         */
        class ViewHolder {

            TextView uidText, typeText, infoText;
            ImageView avatarImage, adminIcon, typeIcon;
            Button modifyButton, removeButton;

            public ViewHolder(View view) {
                uidText = (TextView) view.findViewById(R.id.tv_uid);
                avatarImage = (ImageView) view.findViewById(R.id.iv_avatar);
                typeText = (TextView) view.findViewById(R.id.tv_type);
                adminIcon = (ImageView) view.findViewById(R.id.iv_admin);
                infoText = (TextView) view.findViewById(R.id.tv_info);
                typeIcon = (ImageView) view.findViewById(R.id.iv_type_icon);
                modifyButton = (Button) view.findViewById(R.id.btn_modify);
                removeButton = (Button) view.findViewById(R.id.btn_remove);
            }
        }
    }
}
