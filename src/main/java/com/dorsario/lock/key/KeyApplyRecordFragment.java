/*
 * Shows the signed-in user's key application records as a refreshable list. launch opens the host
 * title-bar activity with this fragment only when a session exists. A refresh reaches loadPage
 * through requestData, and loadPage sends the service request. The response goes to
 * onRecordsLoaded, which wraps the records for the base list, or to onLoadError on failure.
 * ApplyRecordAdapter then draws each ApplyBean as a row with its place, time and review state.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.key.bean.ApplyBean;
import com.dorsario.lock.key.bean.KeyShareBean;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;

public class KeyApplyRecordFragment extends PullToRefreshListFragment<ApplyBean> {

    /**
     * Only a logged-in context gets the screen; otherwise a not-logged-in toast is shown and no
     * activity starts.
     */
    public static void launch(Context context) {
        if (UserSession.isLoggedIn(context)) {
            context.startActivity(
                TitleBarFragmentActivity.createIntent(context,
                    context.getString(R.string.key_apply_record_title), null, KeyApplyRecordFragment.class));
        } else {
            ToastUtils.show(context.getString(R.string.not_log), context);
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override protected AdapterFactory createAdapter(final Context context) {
        // Load-more is switched off while the adapter is built, so the list is only filled by
        // refresh requests through requestData.
        setLoadMoreEnabled(false);
        return new ApplyRecordAdapter();
    }

    @Override protected void requestData(int page) {
        // The base class passes its page size here; a refresh asks for the first page of that
        // size.
        loadPage(null, 1, page);
    }

    /**
     * The response's dataList is handed over as the page items unchanged, and sourceName is set to
     * this class's name before onPageLoaded receives it.
     */
    void onRecordsLoaded(KeyShareBean<ApplyBean> bean) {
        PagedList<ApplyBean> data = new PagedList<>();
        data.sourceName = KeyApplyRecordFragment.class.getName();
        data.items = bean.dataList;
        onPageLoaded(data);
    }

    /**
     * keyword is ignored; page and pageSize go straight to getApplyRecords, with success routed to
     * onRecordsLoaded and failure to onLoadError.
     */
    @Override protected void loadPage(String keyword, int page, int pageSize) {
        sendRequest(ServiceManager.getInstance().getDeviceService().getApplyRecords(page, pageSize), this::onRecordsLoaded, this::onLoadError);
    }

    /**
     * Rows are recycled: a ViewHolder kept in each row view's tag saves the TextView lookups for
     * reused rows.
     */
    private class ApplyRecordAdapter extends BaseListAdapter<ApplyBean> {
        @Override public View getView(int mPosition, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Inflate and look up the three TextViews only for a fresh row; a recycled row already
            // carries its holder in the tag.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(KeyApplyRecordFragment.this.getContext())
                    .inflate(R.layout.item_apply_record, null);
                mViewHolder.contentView = (TextView) convertView.findViewById(R.id.apply_content);
                mViewHolder.statusView = (TextView) convertView.findViewById(R.id.apply_status);
                mViewHolder.timeView = (TextView) convertView.findViewById(R.id.apply_time);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            final ApplyBean model = (ApplyBean) getItem(mPosition);
            String contentStr;
            // The content line is just the village name. The time row multiplies createTime by
            // 1000L, so the product is a long; 2000000000 becomes 2000000000000 with no int
            // overflow.
            String placeName = model.villageName;
            contentStr = placeName;
            //时间
            mViewHolder.timeView.setText(TimeUtils.formatTime(model.createTime * 1000L));
            //内容
            mViewHolder.contentView.setText(contentStr);
            //状态
            if (model.state == 0) {//待审核
                // State 0 shows the audit string and 1 the audited string. Any other value,
                // including negatives, falls through to the reject string.
                mViewHolder.statusView.setText(KeyApplyRecordFragment.this.getString(R.string.key_apply_state_audit));
            } else if (model.state == 1) {//已通过
                mViewHolder.statusView.setText(KeyApplyRecordFragment.this.getString(R.string.key_apply_state_audited));
            } else {//已驳回
                mViewHolder.statusView.setText(KeyApplyRecordFragment.this.getString(R.string.key_apply_state_reject));
            }
            // Store the position on every bind, because a recycled holder may now show a different
            // item.
            mViewHolder.mPosition = mPosition;
            return convertView;
        }

        /**
         * Caches one row's views and the position last bound to it.
         */
        private class ViewHolder implements View.OnClickListener {
            int mPosition;
            TextView timeView;
            TextView contentView;
            TextView statusView;

            @Override public void onClick(View v) {
            }
        }
    }
}
