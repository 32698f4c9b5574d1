/*
 * Screen for the quick notification switch backed by `AppPreferences.isQuick`. Turning the switch
 * on posts the `DoorOpener` notification, and turning it off cancels it. Each toggle also updates
 * a status line, logs an analytics event and then saves the new value. `launch` opens it inside a
 * title-bar host activity titled with the notify string.
 */
package com.dorsario.lock.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.notification.DoorOpener;

public class NotifyFragment extends BaseFragment implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    private CommonListItemView notifyLeaveItem;
    /**
     * Written only in `onCheckedChanged`, so until the first toggle it shows whatever text the
     * layout gives it.
     */
    private TextView statusText;

    /**
     * Builds the host-activity intent for this fragment class, passing null as the third argument,
     * and starts it from the given context.
     */
    public static void launch(Context context) {
        Intent intent = TitleBarFragmentActivity.createIntent(
                context,
                context.getString(R.string.my_setting_notify),
                null,
                NotifyFragment.class
        );
        context.startActivity(intent);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_notify, container, false);
        return contentView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void initViews(View view) {
        notifyLeaveItem = (CommonListItemView) view.findViewById(R.id.rl_setting_notify_leave);
        boolean isQuick = AppPreferences.isQuick(getContext());
        // Seeding the switch before attaching the listener keeps screen opening from posting or
        // cancelling the notification.
        notifyLeaveItem.getSwitch().setCheckedImmediately(isQuick);

        notifyLeaveItem.setOnCheckedChangeListener(this);

        statusText = (TextView) view.findViewById(R.id.tv_about);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both branches log the same event name and differ only in the label, which means "on" for
        // checked and "off" for unchecked.
        if (isChecked) {
            DoorOpener.showNotification(getContext());
            // The status text shows the resource named for "closed" when the switch is checked and
            // the one named for "opened" when it is unchecked.
            statusText.setText(R.string.my_setting_notify_closed);
            Analytics.trackEvent(getContext(), "Click_open_Notification_bar", "开启");
        } else {
            DoorOpener.cancelNotification(getContext());
            statusText.setText(R.string.my_setting_notify_opened);
            Analytics.trackEvent(getContext(), "Click_open_Notification_bar", "关闭");
        }

        // The preference is saved after the notification is updated in both branches, so the
        // stored flag follows the last toggle.
        AppPreferences.setQuick(getContext(), isChecked);
    }

}
