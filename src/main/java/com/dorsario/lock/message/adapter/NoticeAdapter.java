/*
 * Builds notice list rows with the view-holder pattern: a recycled row takes its ViewHolder from
 * the view tag instead of looking its views up again. Each bind formats the notice time and sets
 * or clears the row's click listener. A tapped link opens in the web view screen of the fragment's
 * activity.
 */
package com.dorsario.lock.message.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.message.bean.NoticeBean;
import com.dorsario.lock.webkit.WebViewFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of notices: title, time and text. A notice with a link opens it when tapped.
 */
public class NoticeAdapter extends BaseListAdapter<NoticeBean> {

    private final Fragment fragment;
    private final LayoutInflater inflater;
    /**
     * One formatter shared by every row, using the device's default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public NoticeAdapter(Fragment fragment, Context context) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notice, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_notice_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_notice_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_notice_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NoticeBean bean = getItem(position);
        holder.titleView.setText(bean.title);
        // createTime is in seconds and Date takes milliseconds, so 1000 seconds becomes 1,000,000
        // ms past the epoch, shown in the device time zone.
        holder.timeView.setText(dateFormat.format(new Date(bean.createTime * 1000L)));
        holder.contentView.setText(bean.content);
        // The listener is reset on every bind, so a recycled row that once had a link does not
        // keep opening it.
        if (TextUtils.isEmpty(bean.linkUrl)) {
            convertView.setOnClickListener(null);
        } else {
            // The lambda captures this row's bean, so it opens the link and title of the item
            // bound last.
            convertView.setOnClickListener(v -> WebViewFragment.open(bean.linkUrl, bean.title, fragment.getActivity()));
        }
        return convertView;
    }

    /**
     * Holds a row's three text views and is kept in the row's tag.
     */
    private static class ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView contentView;
    }
}
