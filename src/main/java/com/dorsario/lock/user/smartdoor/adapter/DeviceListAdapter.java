/*
 * List adapter that shows door opening log entries, one row per SmartDoorDeviceLog, with a
 * formatted timestamp and the mobile number followed by a label for how the door was opened.
 * getView inflates a row only when the list passes no recycled view, caching its two text views in
 * a ViewHolder stored as the view tag so later calls skip the lookups.
 */
package com.dorsario.lock.user.smartdoor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.user.smartdoor.bean.SmartDoorDeviceLog;

import java.text.SimpleDateFormat;

public class DeviceListAdapter extends BaseListAdapter<SmartDoorDeviceLog> {
    private final BaseFragment fragment;
    private LayoutInflater mInflater;
    /**
     * One formatter per adapter, reused for every row's timestamp.
     */
    private SimpleDateFormat dateFormat = TimeUtils.getDateFormat();

    public DeviceListAdapter(BaseFragment baseFragment, Context context) {
        this.fragment = baseFragment;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView timeView;
        TextView contentView;
        ViewHolder viewHolder = null;
        // A null view means no recycled row is available, so a new one is inflated and its holder
        // attached as the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = this.mInflater.inflate(R.layout.item_smart_door_open_logs, (ViewGroup) null);
            viewHolder.timeView = (TextView) view.findViewById(R.id.message_time);
            viewHolder.contentView = (TextView) view.findViewById(R.id.message_content);
            view.setTag(viewHolder);
            timeView = viewHolder.timeView;
            contentView = viewHolder.contentView;
        } else {
            ViewHolder cachedHolder = (ViewHolder) view.getTag();
            TextView cachedTimeView = cachedHolder.timeView;
            contentView = cachedHolder.contentView;
            timeView = cachedTimeView;
        }
        SmartDoorDeviceLog item = getItem(i);
        // Time is in seconds; the long literal makes the product long, so 3,000,000 seconds
        // becomes 3,000,000,000 milliseconds without int overflow.
        timeView.setText(this.dateFormat.format(Long.valueOf(item.Time * 1000L)));
        String str = "";
        // OpenType values outside 0 to 8 leave the label empty, so the row shows only the mobile
        // number and a trailing space.
        switch (item.OpenType) {
            case 0:
                str = "刷卡";
                break;
            case 1:
                str = "一次性密码";
                break;
            case 2:
                str = "app远程开门";
                break;
            case 3:
                str = "门内开门（按键开门）";
                break;
            case 4:
                str = "人脸识别开门";
                break;
            case 5:
                str = "指纹识别开门";
                break;
            case 6:
                str = "普通密码开门";
                break;
            case 7:
                str = "DTMF开门";
                break;
            case 8:
                str = "app蓝牙开门";
                break;
        }
        contentView.setText(item.Mobile + " " + str);
        return view;
    }

    private class ViewHolder {
        TextView contentView;
        TextView timeView;
    }
}
