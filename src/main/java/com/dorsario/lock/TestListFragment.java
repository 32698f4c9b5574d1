/*
 * Demo pull-to-refresh list with swipe-to-dismiss rows and fixed sample data. requestData runs
 * loadFirstPage through runAsync; after a 2-second sleep it returns thirteen "1111" items with
 * next key "aaaa". loadPage likewise runs loadSecondPage, which returns a single "2222" item
 * without setting a next key. Both results go to onPageLoaded, and failures go to onLoadError. The
 * list is cached under a fixed key, with a type token so the generic page type survives.
 */
package com.dorsario.lock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.lock.fragments.SwipePtrListFragment;
import com.dorsario.lock.lite.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TestListFragment extends SwipePtrListFragment<String> {
    @Override
    protected BaseListAdapter<String> createAdapter(Context context) {
        return new ListAdapter2(getActivity());
    }

    public static void launch(Context context) {
        // Opens this fragment inside a TitleBarFragmentActivity with a fixed title string.
        context.startActivity(TitleBarFragmentActivity.createIntent(context,
                "我是下拉刷新", null, TestListFragment.class));
    }

    private final class ListAdapter2 extends BaseListAdapter<String> {
        private LayoutInflater mInflater;

        ListAdapter2(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are recycled: inflating and wiring the listener happen only for a new row, and
            // the listener stored as the tag holds both the title view and the row position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_test_list, null);

                ItemClickListener listener = new ItemClickListener();
                listener.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(listener);

                convertView.findViewById(R.id.btn_remove).setOnClickListener(listener);
            }

            ItemClickListener listener = (ItemClickListener) convertView.getTag();
            listener.titleView.setText(getItem(position));
            // Refreshed on every bind, because a recycled view's listener still holds the position
            // of the row it showed before.
            listener.mPosition = position;
            return convertView;
        }

        private class ItemClickListener implements View.OnClickListener {
            int mPosition;

            @Override
            public void onClick(View v) {
                // Dismisses the row at the position last bound to this view through the swipe list
                // view.
                getSwipeListView().dismiss(mPosition);
            }

            TextView titleView;
        }

    }

    @Override
    protected void requestData(int nextPage) {
        // nextPage is not used; every refresh reloads the same first page.
        runAsync(this::loadFirstPage, this::onRefreshResult, this::onLoadError);
    }

    final PagedList<String> loadFirstPage() throws InterruptedException {
        Thread.sleep(2000);
        PagedList<String> result = new PagedList<>();
        ArrayList<String> data = new ArrayList<>();
        data.add("1111");
        data.add("1111");
        data.add("1111");
        data.add("1111");
        data.add("1111");
        data.add("1111");
        data.add("1111");
        data.add("1111");
        data.add("1111");
        data.add("1111");
        data.add("1111");
        data.add("1111");
        data.add("1111");
        result.items = data;
        result.nextKey = "aaaa";
        return result;
    }

    final void onRefreshResult(PagedList<String> result) {
        onPageLoaded(result);
    }

    @Override
    protected String getCacheKey() {
        return "asdasd";
    }

    @Override
    protected Type getCacheType() {
        // The anonymous TypeToken subclass keeps the full PagedList<String> type, which a plain
        // class literal would lose to erasure.
        return new TypeToken<PagedList<String>>() {}.getType();
    }

    final PagedList<String> loadSecondPage() throws InterruptedException {
        Thread.sleep(2000);
        PagedList<String> page = new PagedList<>();
        ArrayList<String> data = new ArrayList<>();
        data.add("2222");
        page.items = data;
        return page;
    }

    @Override
    protected void loadPage(String key, int page, int pageSize) {
        // Key, page and page size are not used; each load returns the same one-item page.
        runAsync(this::loadSecondPage, this::onLoadResult, this::onLoadError);
    }

    void onLoadResult(PagedList<String> result) {
        onPageLoaded(result);
    }
}
