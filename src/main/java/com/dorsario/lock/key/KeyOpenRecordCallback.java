/*
 * Receives the open-log reply for KeyOpenRecordFragment and updates that fragment directly through
 * its package-private fields and methods. On success the entries go to setRecords and the key
 * version goes into the header. On failure loading stops, the adapter is cleared and the error
 * text fills the empty view.
 */
package com.dorsario.lock.key;

import android.widget.ListView;

import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.domain.KeyLogList;
import com.dorsario.lock.library.response.KeyLogListHandler;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Relays getOpenLog's reply to KeyOpenRecordFragment on the UI thread. Replies are dropped once the
 * fragment has no activity.
 */
class KeyOpenRecordCallback implements LockCallback {

    final KeyOpenRecordFragment fragment;

    KeyOpenRecordCallback(KeyOpenRecordFragment keyOpenRecordFragment) {
        this.fragment = keyOpenRecordFragment;
    }

    @Override
    public void onResponse(final LockResult result) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(() -> handleResult(result));
        }
    }

    final void handleResult(LockResult result) {
        List<KeyLogList.Entry> obtainedRecords = ((KeyLogListHandler) result).getKeyLogList().items;
        fragment.setRecords((ArrayList<KeyLogList.Entry>) obtainedRecords);
        ListView listView = (ListView) fragment.getListView();
        // Removing the header before adding it keeps only one copy when the log is fetched again.
        // The false flag makes the header unselectable.
        listView.removeHeaderView(fragment.headerView);
        listView.addHeaderView(fragment.headerView, null, false);
        // Joins the localized label, a full-width colon and the version from the same KeyLogList.
        fragment.keyVersionView.setText(fragment.getString(R.string.version_number) + "：" + ((KeyLogListHandler) result).getKeyLogList().version);
    }

    @Override
    public void onError(final int errorCode) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(() -> handleError(errorCode));
        }
    }

    final void handleError(int errorCode) {
        // Loading is finished and the old rows are cleared, so the empty view shows the error
        // message instead of stale records.
        fragment.finishLoading(true);
        ((BaseListAdapter) fragment.getListAdapter()).clear();
        fragment.getEmptyView().showEmptyText();
        fragment.getEmptyView().setEmptyText(LockResult.getErrorMessage(fragment.getContext(), errorCode));
    }
}
