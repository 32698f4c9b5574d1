/*
 * Shows a screen with one switch row inside a title-bar host activity. launch builds the host
 * intent with the binding title and this class, the framework then calls onCreateView and
 * onViewCreated, and bindViews registers this fragment as the row's check listener.
 */
package com.dorsario.lock.setting.securitysetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.lite.R;

public class BindingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static void launch(Context context) {
        // The null third argument goes to createIntent unchanged, and the caller's context both
        // resolves the title and starts the activity.
        Intent pays = com.dorsario.component.base.TitleBarFragmentActivity.createIntent(context, context.getString(R.string.security_binding)
                , null, BindingFragment.class);
        context.startActivity(pays);
    }

    private CommonListItemView wechatItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the framework rather than this call adds the returned view to
        // the container.
        return inflater.inflate(R.layout.fragment_binding, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    public void bindViews(View view){
        // Runs only after inflation, because findViewById searches the inflated layout.
        wechatItem = (CommonListItemView) view.findViewById(R.id.rl_security_binding_wechat);
        wechatItem.setOnCheckedChangeListener(this);
    }

    /**
     * Every switch change on the row lands in this empty body, so toggling it stores nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            default:
                break;
        }

    }
}
