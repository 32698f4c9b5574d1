/*
 * Hosts a fragment chosen at run time, above a tappable placeholder strip that closes the
 * activity. onCreate adds the fragment class named by the "extra.fragcls" extra and gives it the
 * intent extras as arguments when it has none. It also sizes the placeholder. Back presses go to
 * the fragment first when it implements BackClickListener, and every finish applies a fade
 * transition.
 */
package com.dorsario.lock.key.opendoor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorsario.component.base.BackClickListener;
import com.dorsario.component.base.BaseFragmentActivity;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.component.helper.ViewUtils;
import com.dorsario.lock.lite.R;

public class OpenDoorActivity extends BaseFragmentActivity {
    private Fragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityName = getIntent().getStringExtra("extra.activityname");
        mFragment = addFragment((Class) getIntent().getSerializableExtra("extra.fragcls"));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && mFragment.getArguments() == null) {
            mFragment.setArguments(bundle);
        }

        int screenHeight = DensityUtils.getScreenHeight(this);
        int contentHeight = ViewUtils.getScaledHeight(getApplicationContext(), R.drawable.pass_top_non_message_bg);
        // Leaves at least 750 of screen height for the rest of the screen. With a 1920 screen and
        // a 1300 scaled drawable the gap is 620, which is below 750, so the placeholder shrinks to
        // 1920 - 750 = 1170.
        if(screenHeight - contentHeight < 750){
            contentHeight = screenHeight - 750;
        }
        View view = findViewById(R.id.view_place_holder);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                overridePendingTransition(0, R.anim.anim_slide_bottom_out);
                return true;
            }
        });
        view.setOnClickListener(ActivityClickListener.create(this));
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight));
    }

    final void closeActivity(View v) {
        finish();
        overridePendingTransition(0, R.anim.anim_slide_bottom_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_door;
    }

    @Override
    public void onBackPressed() {
        // The activity's own back handling runs only when no fragment claims the press: the
        // fragment is null, is not a BackClickListener, or its onBackClick returns false.
        if (mFragment == null || !(mFragment instanceof BackClickListener) || !((BackClickListener) mFragment).onBackClick()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }
}
