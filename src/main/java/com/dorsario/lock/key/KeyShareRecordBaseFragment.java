/*
 * Base for swipeable share-record lists. It removes list dividers, sets the row swipe offset and
 * maps each row's getRecordType to a swipe mode. Subclasses supply the record type and the data
 * loading.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.lock.fragments.SwipePtrListFragment;

public abstract class KeyShareRecordBaseFragment<T> extends SwipePtrListFragment<T> {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setDivider(null);
    }

    @Override
    protected int getOffsetLeft() {
        // Screen width minus 90 dp.
        return DensityUtils.getScreenWidth(getActivity())
                - DensityUtils.dipToPx(getActivity(), 90.0F);
    }

    @Override
    protected AdapterFactory createAdapter(Context context) {
        return null;
    }

    @Override
    protected void requestData(int refreshType) {

    }

    @Override
    protected void loadPage(String response, int start, int limit) {

    }

    protected int getRecordType(int position) {
        return -1;
    }

    @Override
    public int onChangeSwipeMode(int position) {
        // A record type of 0 maps to -1 and any other type maps to 0; with the default type of -1,
        // every row gets 0.
        int type = getRecordType(position);
        return type != 0 ? 0 : -1;
    }

    /**
     * Returns -1 for null, non-numeric or out-of-range input, so a parsed value of -1 cannot be
     * told apart from a failure.
     */
    protected int parseIntOrDefault(String str) {
        try {
            return Integer.valueOf(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Clears both the loading indicator and the list's loading state before showing the error.
     */
    protected void onLoadError3(Throwable throwable) {
        hideLoading();
        finishLoading(true);
        ToastUtils.showError(throwable, getActivity());
    }
}
