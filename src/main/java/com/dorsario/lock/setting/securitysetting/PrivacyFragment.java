/*
 * Shows a screen with one switch row under the privacy title inside a title-bar host activity.
 * launch builds and starts the host intent, onViewCreated calls bindViews on the inflated layout,
 * and bindViews makes this fragment the row's check listener.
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

public class PrivacyFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static void launch(Context context) {
        Intent pays = com.dorsario.component.base.TitleBarFragmentActivity.createIntent(context, context.getString(R.string.security_privacy)
                , null, PrivacyFragment.class);
        context.startActivity(pays);
    }

    private CommonListItemView detailsItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the view is returned unattached and the framework places it
        // in the container.
        return inflater.inflate(R.layout.fragment_privacy, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    public void bindViews(View view){
        // The cast assumes fragment_privacy holds a CommonListItemView under this id.
        detailsItem = (CommonListItemView) view.findViewById(R.id.rl_security_privacy_details);
        detailsItem.setOnCheckedChangeListener(this);
    }

    /**
     * Switch changes reach this empty body, so toggling the details row has no effect.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onClick(View v) {

        // Every id falls to default, so clicks do nothing.
        switch (v.getId()){
            default:
                break;
        }

    }
}
