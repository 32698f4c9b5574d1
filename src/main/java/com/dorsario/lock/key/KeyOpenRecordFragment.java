/*
 * Shows the open log of one key, read from the lock in a single request rather than in pages. The
 * key is looked up in KeyDatabase by the id in the arguments before the views are built.
 * requestData checks Bluetooth and then calls LockManager.getOpenLog. KeyOpenRecordCallback writes
 * the results back through setRecords, headerView and keyVersionView. UserAdapter draws each
 * entry's name and time.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.key.opendoor.OpenDoorChecker;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.domain.KeyLogList;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.lite.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyOpenRecordFragment extends PullToRefreshListFragment<KeyLogList.Entry> {
    private PairLockResponse keyInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String kid = getArguments().getString("key");
        // keyInfo is loaded before super builds the views, and requestData later reads its key id
        // from it.
        keyInfo = KeyDatabase.getInstance(getContext()).findById(kid);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is only inflated here. KeyOpenRecordCallback attaches it to the list once a
        // log arrives, so it does not show before then.
        headerView = View.inflate(getActivity(), R.layout.fragment_open_record_header, null);
        keyVersionView = (TextView) headerView.findViewById(R.id.key_version);
    }

    /**
     * Wraps the whole reply as a single page and labels its source with KeyListLocalFragment's
     * class name before handing it to onPageLoaded.
     */
    final void setRecords(ArrayList<KeyLogList.Entry> records) {
        PagedList pagedList = new PagedList();
        pagedList.items = records;
        pagedList.sourceName = KeyListLocalFragment.class.getName();
        onPageLoaded(pagedList);
    }

    View headerView;
    TextView keyVersionView;

    @Override
    protected AdapterFactory createAdapter(Context context) {
        // Load-more is turned off when the adapter is created, so new data comes only through
        // requestData and the empty loadPage below.
        setLoadMoreEnabled(false);
        return new UserAdapter();
    }

    @Override
    protected void requestData(int flag) {
        // When Bluetooth is off, only the prompt dialog is shown and no request is sent. Otherwise
        // the empty icon shows while the callback is pending.
        if (!OpenDoorChecker.isBluetoothEnabled()) {
            OpenDoorChecker.showBluetoothDialog(getActivity());
        } else {
            showEmptyIcon();
            LockManager.getInstance(getContext()).getOpenLog(keyInfo.getKeyId(), new KeyOpenRecordCallback(KeyOpenRecordFragment.this));
        }
    }

    @Override
    protected void loadPage(String pageKey, int pageIndex, int pageSize) {

    }

    private class UserAdapter extends BaseListAdapter<KeyLogList.Entry> {
        private SimpleDateFormat dateFormat = TimeUtils.getDateFormat();
        private class UserViewHolder {
            CommonListItemView nameView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserViewHolder holder;
            if (convertView == null)  {
                holder = new UserViewHolder();
                convertView = LayoutInflater.from(KeyOpenRecordFragment.this.getContext()).inflate(R.layout.item_key_user, null);
                holder.nameView = (CommonListItemView) convertView.findViewById(R.id.key_user_cv_name);
                holder.nameView.setRightIconVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (UserViewHolder) convertView.getTag();
            }

            KeyLogList.Entry data = (KeyLogList.Entry) getItem(position);
            // 全数字的账号在用户名前边加1
            String dataName = TextUtils.isEmpty(data.name) ? "" : data.name;
            // For example, "12345" is shown as "112345", while "a12" is shown unchanged.
            String messageRegex = "[0-9]*";
            Pattern pattern = Pattern.compile(messageRegex);
            Matcher matcher = pattern.matcher(dataName);

            if (matcher.matches())
                holder.nameView.setText("1" + data.name);
            else
                holder.nameView.setText(data.name);

            // An entry without a time shows three asterisks on the right instead of a formatted
            // date.
            if (data.time != null) {
                holder.nameView.setRightText(dateFormat.format(data.time));
            } else {
                holder.nameView.setRightText("***");
            }

            return convertView;
        }


    }
}
