/*
 * Provides a base fragment with one helper that fills a container with one inflated row per family
 * member, after first clearing it. A null or empty list leaves the container empty. Each row shows
 * the member's name, a masked phone number and a circle-cropped avatar, which is loaded through
 * Glide with a default image shown while it loads. The row whose phone equals the signed-in user's
 * phone gets a "me" marker, and the separator is hidden on the last row.
 */
package com.dorsario.lock.key;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.lock.key.bean.KeyFamilyBean;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;

import java.util.List;

/**
 * 共享至家庭接口
 */
public class KeyShareToFamilyBaseFragment extends BaseFragment{

    protected void showFamilyMembers(ViewGroup container , List<KeyFamilyBean> memberList, String keyName) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Cleared before the check below, so calling it again with a new list replaces the old
        // rows instead of adding to them.
        container.removeAllViews();

        if(memberList != null && memberList.size() > 0){
            for(int i = 0;i < memberList.size();i ++){

                KeyFamilyBean memberBean = memberList.get(i);
                // Inflated with no parent, so the layout parameters of the row's root are not
                // applied until addView.
                View view = inflater.inflate(R.layout.fragment_key_share_family_item, null);
                ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
                ImageView tv_me = (ImageView) view.findViewById(R.id.tv_me);
                TextView tv_family_member_name = (TextView) view.findViewById(R.id.tv_family_member_name);
                TextView tv_family_member_phone = (TextView) view.findViewById(R.id.tv_family_member_phone);

                tv_family_member_name.setText(memberBean.name);
                tv_family_member_phone.setText(KeyShortcutHelper.maskPhone(memberBean.phone));
                Glide.with(getActivity())
                        .load(memberBean.photoUrl)
                        .placeholder(R.drawable.default_avatar)
                        .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(getActivity()))
                        .into(iv_avatar);
                // A null current phone means no row is marked as the user's own.
                String phone = UserSession.getCurrentPhone(getActivity());
                if (phone != null && phone.equals(memberBean.phone)) {
                    tv_me.setVisibility(View.VISIBLE);
                    // If the user's own entry has no name, the key name passed in is shown
                    // instead.
                    if (TextUtils.isEmpty(memberBean.name)) {
                        tv_family_member_name.setText(keyName);
                    }
                }else{
                    tv_me.setVisibility(View.GONE);
                }
                // For a three-member list, only the row at index 2 loses its separator.
                if(i == memberList.size() - 1){
                    view.findViewById(R.id.view_separator).setVisibility(View.GONE);
                }

                container.addView(view);
            }
        }
    }
}
