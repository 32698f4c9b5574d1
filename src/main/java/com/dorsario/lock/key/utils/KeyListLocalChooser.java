package com.dorsario.lock.key.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.KeyListLocalFragment;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;

/**
 * A chooser screen that reuses the local key list fragment to let the user pick one key and return
 * it to the calling activity. The list comes from LockKeyDatabase.findSpecialKeys and has
 * pull-to-refresh turned off. A tap puts the selected KeyBean in the result under
 * "extra.key_bean", marks the result as OK and closes the activity.
 */
public class KeyListLocalChooser extends KeyListLocalFragment {

    @Override
    public void onItemClick3(AbsListView view, View item, int position, long id) {
        // Forwards to onListItemClick, so the view passed here must be a ListView or the cast
        // fails.
        onListItemClick((ListView)view,item,position,id);
    }

    protected AdapterFactory onCreateAdapter(Context context) {
        return createAdapter(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected BaseListAdapter<KeyBean> createAdapter(Context context) {
        // Refresh is turned off when the adapter is built, because this list is filled only from
        // local data.
        setRefreshEnabled(false);
        return new KeyListAdapter(getActivity());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The item is read from the list adapter by position, so the position must match the
        // adapter's data.
        KeyBean bean = (KeyBean) getListAdapter().getItem(position);
        Intent data = new Intent();
        data.putExtra("extra.key_bean", bean);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    protected ArrayList<KeyBean> loadLocalKeys() {
        // Overrides the parent's source so that only the keys from findSpecialKeys are offered.
        return LockKeyDatabase.getInstance().findSpecialKeys();
    }

    private static class KeyListAdapter extends BaseListAdapter<KeyBean> {
        private LayoutInflater mInflater;
        KeyListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once and its holder stored as the tag; recycled rows reuse the
            // holder and only get new text.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.chooser_key_list_item,null);
                holder.keyItemView = (CommonListItemView)convertView.findViewById(R.id.rl_item_key);
                // The right icon is hidden once, at inflation, and recycled rows keep that state.
                holder.keyItemView.setRightIconVisibility(View.GONE);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            KeyBean bean = getItem(position);
            holder.keyItemView.setText(bean.name);
            return convertView;
        }

        private class ViewHolder{
            CommonListItemView keyItemView;
        }
    }
}
