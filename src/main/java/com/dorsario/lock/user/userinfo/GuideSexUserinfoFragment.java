/*
 * First step of the setup flow: the user picks a sex with two toggle buttons, then Next passes it
 * to the birthday step, while the skip text goes straight to MainActivity. The guide preference is
 * set to false as soon as the view is created, so it is stored before either path is taken. sex
 * starts at 1, which matches the boy button's initial halo.
 */
package com.dorsario.lock.user.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.component.base.BackClickListener;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.HaloButton;
import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.analytics.AnalyticsEvents;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.lite.R;

public class GuideSexUserinfoFragment extends BaseFragment implements View.OnClickListener, BackClickListener {
    private AppTitleBar titleBar;
    private TextView serviceText;

    private HaloButton boyButton;
    private HaloButton girlButton;
    private HaloButton nextButton;

    /**
     * 1 for the boy button and 0 for the girl button; only the last tap counts.
     */
    private int sex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_userinfo_guide1, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppPreferences.setGuideUserinfo(getContext(),false);

        titleBar = (AppTitleBar)view.findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(0);
        titleBar.setTitle(getString(R.string.i_am));
        titleBar.setTitleTextColor(-1);
        // No back arrow on this first step.
        titleBar.hideBack();

        initViews(view);
    }

    public void initViews(View view) {
        boyButton = (HaloButton) view.findViewById(R.id.btn_sex_boy);
        boyButton.setHaloColor(getResources().getColor(R.color.tab_color_20));
        girlButton = (HaloButton) view.findViewById(R.id.btn_sex_girl);

        nextButton = (HaloButton) view.findViewById(R.id.btn_sex_next);

        serviceText = (TextView) view.findViewById(R.id.return_service);

        boyButton.setOnClickListener(this);
        girlButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        serviceText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sex_boy:
                // Each choice highlights its own button and clears the other button's halo.
                boyButton.setHaloColor(getResources().getColor(R.color.tab_color_20));
                girlButton.setHaloColor(getResources().getColor(R.color.no_color));
                sex = 1;
                break;
            case R.id.btn_sex_girl:
                girlButton.setHaloColor(getResources().getColor(R.color.circle_point_red_20));
                boyButton.setHaloColor(getResources().getColor(R.color.no_color));
                sex = 0;
                break;
            case R.id.btn_sex_next:
                // Passes the chosen sex on; this screen is not finished, so it stays beneath the
                // next one.
                GuideBirthdayUserinfoFragment.launch(getContext(), sex);
                break;
            case R.id.return_service:
                Analytics.onEvent(getContext(), AnalyticsEvents.GUIDE_PAGE
                        , AnalyticsEvents.GUIDE_SKIP);
                // Skipping opens MainActivity with extra.change_tab set to 0 and closes this
                // screen.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("extra.change_tab",0);
                getActivity().startActivity(intent);
                getActivity().finish();
                break;
        }
    }

    @Override
    public boolean onBackClick() {
        return true;
    }
}
