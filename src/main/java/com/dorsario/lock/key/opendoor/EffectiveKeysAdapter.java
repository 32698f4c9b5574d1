/*
 * List adapter that shows KeyBean entries as rows with a name, a category icon and a divider.
 * setKeys replaces the whole list and refreshes the view. getView reuses recycled rows through a
 * holder kept in the row's tag, then picks the icon from the bean's numeric type.
 */
package com.dorsario.lock.key.opendoor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;
import java.util.List;

public class EffectiveKeysAdapter extends BaseListAdapter<KeyBean> {
    private Context mContext;

    public EffectiveKeysAdapter(Context context) {
        this.mContext = context;
        items = new ArrayList<KeyBean>();
    }

    /**
     * Clears before adding, so repeated calls replace the list rather than append to it.
     */
    public void setKeys(List<KeyBean> keys) {
        items.clear();
        items.addAll(keys);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KeyViewHolder holder;
        // A new row is inflated and its child views looked up once; recycled rows get them back
        // from the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new KeyViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.effective_keys_items_layout, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_key_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_key_icon);
            holder.divider = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (KeyViewHolder) convertView.getTag();
        }

        KeyBean bean = getItem(position);
        holder.nameView.setText(bean.name);

        // The divider is hidden only on the last row; with 3 items, position 2 gets GONE and
        // positions 0 and 1 VISIBLE. Both branches set it because a recycled row keeps its old
        // visibility.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);

        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // Several type codes share one icon (97 and 5, 95 and 9, 6 and 96), and any code not
        // listed falls back to the generic device icon. Every branch sets an image, so a recycled
        // row never shows its previous icon.
        if (bean.type == 0) {
            holder.iconView.setImageResource(R.drawable.ic_key_cate_home);

        } else if (10 == bean.type) {
            holder.iconView.setImageResource(R.drawable.ic_key_cate_garage);

        } else if (97 == bean.type
                || 5 == bean.type) {
            holder.iconView.setImageResource(R.drawable.ic_key_cate_building);

        } else if (95 == bean.type
                || 9 == bean.type) {
            holder.iconView.setImageResource(R.drawable.ic_key_cate_gate);

        } else if (6 == bean.type
                || 96 == bean.type) {
            holder.iconView.setImageResource(R.drawable.ic_key_cate_village);

        } else if (13 == bean.type) {
            holder.iconView.setImageResource(R.drawable.ic_key_cate_hotel);

        }else if (11 == bean.type) {
            holder.iconView.setImageResource(R.drawable.ic_key_cate_elevator);

        } else {
            holder.iconView.setImageResource(R.drawable.ic_device_other);
        }
        return convertView;
    }

    private class KeyViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public View divider;
    }


}
