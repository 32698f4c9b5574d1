/*
 * List adapter for gateway users built on data binding: each row shows a PhotoInfoBean's name,
 * mobile number and photo. A new row is inflated only when no recycled view is passed, and the
 * binding is kept in a ViewHolder tagged on the root view so reused rows rebind without inflating
 * again.
 */
package com.dorsario.lock.user.smartdoor.adapter;

import android.databinding.DataBindingUtil;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.lock.databinding.ItemGatewayUserBinding;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.user.smartdoor.bean.PhotoInfoBean;

public class GatewayUserAdapter extends BaseListAdapter<PhotoInfoBean> {
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        ItemGatewayUserBinding itemGatewayUserBinding;
        View rootView;
        if (view == null) {
            // Inflating against the parent with attach false gives the root the parent's layout
            // params without adding it; the list adds it.
            itemGatewayUserBinding = (ItemGatewayUserBinding) DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.item_gateway_user, viewGroup, false);
            viewHolder = new ViewHolder(itemGatewayUserBinding);
            rootView = itemGatewayUserBinding.getRoot();
            rootView.setTag(viewHolder);
        } else {
            rootView = view;
            viewHolder = (ViewHolder) view.getTag();
            itemGatewayUserBinding = viewHolder.binding;
        }
        // Every field is set on each bind, so a recycled row never keeps the previous user's text.
        itemGatewayUserBinding.messageTime.setText(getItem(i).getName());
        itemGatewayUserBinding.messageContent.setText(getItem(i).getMobile());
        // Glide loads the photo when a URL is present; a null or empty URL cancels any earlier
        // load and clears the image view.
        if (!TextUtils.isEmpty(getItem(i).getPhotoUrl())) {
            Glide.with(rootView.getContext()).load(getItem(i).getPhotoUrl()).into(itemGatewayUserBinding.userImage);
        } else {
            Glide.with(rootView.getContext()).load((String) null).into(itemGatewayUserBinding.userImage);
        }
        return rootView;
    }

    public static class ViewHolder {
        private ItemGatewayUserBinding binding;

        public ViewHolder(ItemGatewayUserBinding itemGatewayUserBinding) {
            this.binding = itemGatewayUserBinding;
        }
    }
}
