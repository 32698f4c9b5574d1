/*
 * Records tab clicks in the main screen's tab indicator and blocks the message tab (position 2)
 * behind login. onTabClick is called with the clicked position and sends one tracking event per
 * known tab. For the message tab, a logged-out user is sent to login instead and the click reports
 * false. getTextColorStateList builds a two-state text color list from the app's color resources.
 */
package com.dorsario.lock.home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.dorsario.baselib.tracking.EventTracker;
import com.dorsario.component.tab.SimpleTitleIndicator;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;

public class MainTabIndicator extends SimpleTitleIndicator {
    public MainTabIndicator(final Context context) {
        super(context);
    }

    public MainTabIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Positions 0 to 3 each track their own label, and any other position tracks nothing. Every
     * case returns true except the message tab while logged out.
     */
    @Override
    protected boolean onTabClick(int position) {
        if (0 == position) {
            //通行
            EventTracker.track(TerminusApplication.getAppContext(), "Click_Tab", "通行");
        } else if (1 == position) {
            //服务
            EventTracker.track(TerminusApplication.getAppContext(), "Click_Tab", "服务");
        }else if (2 == position) {
            //消息
            if (!UserSession.isLoggedIn(getContext())) {
                // The cast needs this view to sit inside MainActivity, or it throws
                // ClassCastException; the login result comes back under request code 100.
                LoginFragment.startLoginForResult((MainActivity)getContext(), 100);
                EventTracker.track(TerminusApplication.getAppContext(), "View_Login", "消息（发布留言）");
                // The login view is tracked in place of the tab click, and the click reports
                // false.
                return false;
            }
            EventTracker.track(TerminusApplication.getAppContext(), "Click_Tab", "消息");
        } else if (3 == position) {
            //我的
            EventTracker.track(TerminusApplication.getAppContext(), "Click_Tab", "我的");
        }

        return true;
    }

    /**
     * ColorStateList takes the first state set that matches, so selected must come before the
     * empty set, which matches any state; swapped, the dark color would always win.
     */
    private ColorStateList getTextColorStateList(){
        int[] colors = new int[]{getResources().getColor(R.color.common_color),getResources().getColor(R.color.common_dark)};
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_selected };
        states[1] = new int[]{ };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }
}
