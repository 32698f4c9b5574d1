/*
 * Opens the security menu, which has two plain rows, one for the gesture password and one for the
 * number password. bindViews makes this fragment the click listener of both rows. onClick tells
 * them apart by view id, opens the matching settings screen and logs an analytics event named
 * "Click_Set" with a label for that row.
 */
package com.dorsario.lock.setting.securitysetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.setting.securitysetting.gesture.fragment.GrestureFragment;
import com.dorsario.lock.setting.securitysetting.number.fragment.NumberFragment;

public class SecuritySetFragment extends BaseFragment implements View.OnClickListener {

    public static void launch(Context context) {

        // The title comes from my_setting_security, and the title-bar host activity is what
        // actually shows this fragment.
        Intent pays = com.dorsario.component.base.TitleBarFragmentActivity.createIntent(context, context.getString(R.string.my_setting_security)
                , null, SecuritySetFragment.class);
        context.startActivity(pays);
    }

    private RelativeLayout gesturePasswordItem;
    private RelativeLayout numberPasswordItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_security_set, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    public void bindViews(View view){

        // Both rows are cast to RelativeLayout, so the layout must declare them with that type.
        gesturePasswordItem = (RelativeLayout) view.findViewById(R.id.rl_gesture_password);
        numberPasswordItem = (RelativeLayout) view.findViewById(R.id.rl_number_password);
        gesturePasswordItem.setOnClickListener(this);
        numberPasswordItem.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Only the two rows carry this listener, so the id alone picks the branch. Any other id
        // falls through to default.
        switch (v.getId()){
            case R.id.rl_gesture_password:
                // The next screen opens first and the click is logged after it. Logging uses the
                // application instance and not the fragment's context.
                GrestureFragment.launch(getContext());
                Analytics.logEvent(TerminusApplication.getInstance(), "Click_Set", "安全设置（手势密码）");
                break;
            case R.id.rl_number_password:
                // The number-password screen is opened through its own start method, with the same
                // context.
                NumberFragment.start(getContext());
                Analytics.logEvent(TerminusApplication.getInstance(), "Click_Set", "安全设置（数字密码）");
                break;

            default:
                break;
        }

    }
}
