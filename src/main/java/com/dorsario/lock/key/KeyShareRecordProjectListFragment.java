/*
 * Lists the building listings and personal locks the user has share records for, and opens the
 * record pager for the tapped item. onViewCreated finds the two list views and starts
 * loadShareLists. showRecords binds the delivered items to publicListView. A row click passes its
 * item to KeyShareRecordMainFragment.start with type 1 for a ShareRecordPublicBean and 0 for
 * anything else, the type that fragment uses to cast the bean back.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.key.bean.ShareRecordPublicBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.bean.LockAuth;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 境地分享记录列表界面
 */

public class KeyShareRecordProjectListFragment extends BaseFragment {
    private ListView personalListView;
    private ListView publicListView;
    private ProjectListAdapter adapter;

    /**
     * The Bundle is empty; the lists are loaded from the service once the view is created.
     */
    public static void start(Context context) {
        String startTitle = context.getString(R.string.key_share_record_title);
        Bundle args = new Bundle();
        Intent intent = TitleBarFragmentActivity.createIntent(context, startTitle, args, KeyShareRecordProjectListFragment.class);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_project_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        publicListView = (ListView) view.findViewById(R.id.lv_share_records_public);
        personalListView = (ListView) view.findViewById(R.id.lv_share_records_personal);
        loadShareLists();
    }

    private void loadShareLists() {
        // The public and personal record requests are passed together with
        // KeyShareProjectMergeFunc. The result goes to KeyShareProjectListCallback and failures
        // go to KeyShareProjectErrorCallback.
        subscribeRequest(
                rx.Observable.zip(
                        ServiceManager.getInstance().getDeviceService().getPublicShareRecords(null),
                        ServiceManager.getInstance().getDeviceService().getPersonalShareRecords(null),
                        KeyShareProjectMergeFunc.getInstance()),
                KeyShareProjectListCallback.create(this),
                KeyShareProjectErrorCallback.create(this));
    }

    /**
     * Combines two responses into one Parcelable list: personal LockAuth entries first, then
     * public ShareRecordPublicBean entries, skipping a list whose data is null. Messages are
     * concatenated, and errorCode and refreshTime take the larger value, e.g. error codes 0 and 5
     * give 5. Both responses must be non-null because their fields are read directly.
     */
    static ApiResponse mergeResults(ApiResponse<ArrayList<ShareRecordPublicBean>> result1, ApiResponse<ArrayList<LockAuth>> result2) {
        ApiResponse<ArrayList<Parcelable>> results = new ApiResponse<>();
        results.data = new ArrayList<>();
        results.location = "";
        results.message = result1.message + result2.message;
        results.errorCode = Math.max(result1.errorCode, result2.errorCode);
        results.refreshTime = Math.max(result1.refreshTime, result2.refreshTime);
        if (result2.data != null) results.data.addAll(result2.data);
        if (result1.data != null) results.data.addAll(result1.data);
        return results;
    }

    /**
     * 显示分享记录
     */
    final void showRecords(List<Parcelable> data) {
        // A new adapter is created on every call, so each result replaces the previous list
        // instead of adding to it.
        adapter = new ProjectListAdapter();
        adapter.setItems(data);
        // Items of both kinds go to publicListView.
        publicListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private class ProjectListAdapter extends BaseListAdapter<Parcelable> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProjectItemHolder holder;
            // Rows are inflated once and reused through the holder stored in the view's tag.
            if (convertView == null) {
                holder = new ProjectItemHolder();
                convertView = LayoutInflater.from(KeyShareRecordProjectListFragment.this.getContext()).inflate(R.layout.fragment_share_project_list_item, null);
                holder.nameView = (CommonListItemView) convertView.findViewById(R.id.view_name);
                convertView.setTag(holder);
            } else {
                holder = (ProjectItemHolder) convertView.getTag();
            }
            final Parcelable item = (Parcelable) getItem(position);
            // Anything that is not a ShareRecordPublicBean is cast to LockAuth, matching the two
            // types mergeResults adds.
            if (item instanceof ShareRecordPublicBean){
                holder.nameView.setText(((ShareRecordPublicBean)item).villlageName);
            }
            else {
                holder.nameView.setText(((LockAuth)item).alias);
            }
            // A new listener is set on every bind so a recycled row opens the item it now shows;
            // item is final so the listener can capture it.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 makes KeyShareRecordMainFragment cast the bean to
                    // ShareRecordPublicBean and load its house; 0 makes it treat the bean as a
                    // LockAuth and show its alias.
                    if (item instanceof ShareRecordPublicBean){
                        KeyShareRecordMainFragment.start(KeyShareRecordProjectListFragment.this.getContext(), item,1);
                    }
                    else {
                        KeyShareRecordMainFragment.start(KeyShareRecordProjectListFragment.this.getContext(), item,0);
                    }
                }
            });
            return convertView;
        }

        class ProjectItemHolder {
            CommonListItemView nameView;
        }
    }
}
