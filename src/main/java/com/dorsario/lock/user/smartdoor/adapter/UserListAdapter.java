/*
 * Swipe-row list adapter for door users that shows each user's name, phone and authorization
 * terms, with a remove button that deletes the authorization on the server. createView inflates a
 * row and stores its widgets in a ViewHolder tag; bindView fills them for a position and records
 * that position in the holder. The holder is also the remove button's click listener: it shows a
 * waiting state, sends the delete request through the fragment, and on success, via
 * DeleteSuccessAction, hides loading, shows a toast and removes the row.
 */
package com.dorsario.lock.user.smartdoor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.ptr.adapter.SwipeRowListAdapter;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.smartdoor.bean.SmartDoorUserBean;
import com.dorsario.lock.utils.TimeFormatter;

public class UserListAdapter extends SwipeRowListAdapter<SmartDoorUserBean> {
    private final BaseFragment fragment;
    private LayoutInflater mInflater;

    @Override // com.dorsario.component.ptr.adapter.SwipeRowListAdapter
    public int getSwipeLayoutId(int i) {
        return R.id.swipe;
    }

    public UserListAdapter(BaseFragment baseFragment, Context context) {
        this.fragment = baseFragment;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override // com.dorsario.component.ptr.adapter.SwipeRowListAdapter
    public View createView(int i, ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();
        // Inflated without a parent, so the layout params on the XML root are not applied here.
        View inflate = this.mInflater.inflate(R.layout.item_smart_door_user, (ViewGroup) null);
        viewHolder.nameView = (TextView) inflate.findViewById(R.id.smart_door_user_name);
        viewHolder.phoneView = (TextView) inflate.findViewById(R.id.smart_door_user_phone);
        viewHolder.authTypeView = (TextView) inflate.findViewById(R.id.smart_door_user_auth_type);
        viewHolder.validView = (TextView) inflate.findViewById(R.id.smart_door_user_vail);
        viewHolder.startTimeView = (TextView) inflate.findViewById(R.id.smart_door_user_starttime);
        viewHolder.endTimeView = (TextView) inflate.findViewById(R.id.smart_door_user_endtime);
        viewHolder.timesView = (TextView) inflate.findViewById(R.id.smart_door_user_times);
        viewHolder.validLayout = (LinearLayout) inflate.findViewById(R.id.smart_door_user_vail_ll);
        viewHolder.removeButton = (Button) inflate.findViewById(R.id.btn_remove);
        viewHolder.timeLayout = (LinearLayout) inflate.findViewById(R.id.smart_door_time_ll);
        viewHolder.timesLayout = (LinearLayout) inflate.findViewById(R.id.smart_door_times_ll);
        inflate.setTag(viewHolder);
        return inflate;
    }

    @Override // com.dorsario.component.ptr.adapter.SwipeRowListAdapter
    public void bindView(int i, View view) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Stored so the click handler later acts on the row this view currently shows, which
        // changes as views are recycled.
        viewHolder.mPosition = i;
        SmartDoorUserBean item = getItem(i);
        viewHolder.nameView.setText(item.UserInfo.Name);
        viewHolder.phoneView.setText(item.UserInfo.Mobile);
        // Only the first time window is read, and it is fetched before the branches, so Time must
        // hold at least one entry even for permanent or count-only grants.
        SmartDoorUserBean.AuthTime authTime = item.AuthInfo.Time.get(0);
        // Visibility is reset first because a recycled row may still carry the hidden state set
        // for a previous user.
        viewHolder.timeLayout.setVisibility(View.VISIBLE);
        viewHolder.timesLayout.setVisibility(View.VISIBLE);
        viewHolder.validLayout.setVisibility(View.VISIBLE);
        viewHolder.validView.setVisibility(View.VISIBLE);
        // Both limits zero means no restriction: the valid-period block is hidden and the count
        // reads unlimited.
        if (item.AuthInfo.NumberLimit == 0 && item.AuthInfo.TimeLimit == 0) {
            viewHolder.authTypeView.setText("永久授权");
            viewHolder.validLayout.setVisibility(View.GONE);
            viewHolder.validView.setVisibility(View.VISIBLE);
            viewHolder.timesView.setText("无限");
        } else if (item.AuthInfo.NumberLimit == 0 && item.AuthInfo.TimeLimit != 0) {
            viewHolder.authTypeView.setText("时间段授权");
            viewHolder.validLayout.setVisibility(View.VISIBLE);
            viewHolder.validView.setVisibility(View.GONE);
            viewHolder.timesView.setText("无限");
            // Start and end are seconds; widening to long before multiplying by 1000 keeps values
            // above 2,147,483 seconds from overflowing int.
            viewHolder.startTimeView.setText(TimeFormatter.formatTime(view.getContext(), ((long) authTime.StartTime) * 1000, true));
            viewHolder.endTimeView.setText(TimeFormatter.formatTime(view.getContext(), ((long) authTime.EndTime) * 1000, true));
        } else if (item.AuthInfo.NumberLimit == 0 || item.AuthInfo.TimeLimit != 0) {
            viewHolder.timeLayout.setVisibility(View.VISIBLE);
            viewHolder.timesLayout.setVisibility(View.GONE);
            viewHolder.authTypeView.setText("时间段授权");
            viewHolder.validView.setText(item.AuthInfo.Times + "");
            viewHolder.startTimeView.setText(TimeFormatter.formatTime(view.getContext(), ((long) authTime.StartTime) * 1000, true));
            viewHolder.endTimeView.setText(TimeFormatter.formatTime(view.getContext(), ((long) authTime.EndTime) * 1000, true));
            viewHolder.timesView.setText(item.AuthInfo.Times + "次");
        } else {
            viewHolder.authTypeView.setText("次数授权");
            viewHolder.validLayout.setVisibility(View.GONE);
            viewHolder.validView.setVisibility(View.VISIBLE);
            viewHolder.timesView.setText(item.AuthInfo.Times + "次");
        }
        // Set on every bind; the holder reads mPosition at click time, so the row currently shown
        // is the one deleted.
        viewHolder.removeButton.setOnClickListener(viewHolder);
    }

    class ViewHolder implements View.OnClickListener {
        TextView authTypeView;
        TextView endTimeView;
        int mPosition;
        TextView nameView;
        TextView phoneView;
        Button removeButton;
        TextView startTimeView;
        TextView timesView;
        LinearLayout timeLayout;
        LinearLayout timesLayout;
        LinearLayout validLayout;
        TextView validView;

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // Waiting is shown before subscribing; onDeleteSuccess hides it again.
            UserListAdapter.this.fragment.showWaiting();
            SmartDoorUserBean item = UserListAdapter.this.getItem(this.mPosition);
            // The grant is identified by the device's Mac, the AuthId and the user's Mobile.
            UserListAdapter.this.fragment.subscribeObservable(ServiceManager.getInstance().getApiService().deleteAuthorization(item.DeviceInfo.Mac, item.AuthInfo.AuthId, item.UserInfo.Mobile), DeleteSuccessAction.create(this), null);
        }

        final void onDeleteSuccess(String str) {
            UserListAdapter.this.fragment.hideLoading();
            ToastUtils.show(UserListAdapter.this.fragment.getString(R.string.pair_record_hint_delete_success), UserListAdapter.this.fragment.getContext());
            // The swipe state is closed while mPosition still names this item, before removeItem
            // shifts later rows up.
            UserListAdapter.this.closeItem(this.mPosition);
            UserListAdapter.this.removeItem(this.mPosition);
        }
    }
}
