/*
 * Binds a list of weather entries to a recycling pager that shows at most two pages, drawn from
 * the first two entries of weatherList. getView reuses or inflates the layout named by getLayoutId
 * and hands the row to bindItem, and subclasses override both to change the layout and the
 * binding. Page 0 shows the current temperature with a "next" button, and the last page shows
 * low/high with a "previous" button. Those buttons call back into onClick, which moves the shared
 * pager between items 0 and 1. weatherList, cityName, mContext and pager are only read here, so
 * they must be set before the pager asks for views.
 */
package com.dorsario.lock.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.views.RecyclingPagerAdapter;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.weather.bean.WeatherInfo;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GalleryPagerAdapter extends RecyclingPagerAdapter implements View.OnClickListener {

    protected List<WeatherInfo> weatherList;
    protected String cityName;
    protected Context mContext;
    protected ViewPager pager;

    /**
     * Caps the page count; it is private, so a subclass cannot see it and needs its own copy.
     */
    private static int pageCount = 2;

    private String[] limitCities;

    @Override
    public int getCount() {
        // Returns the smaller of the list size and pageCount, or 0 for a null list. For example, 5
        // entries give 2 pages and 1 entry gives 1 page.
        return weatherList != null ?
                weatherList.size() >= pageCount ? pageCount : weatherList.size()
                : 0;
    }

    public int getLayoutId() {
        return R.layout.fragment_weather_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled page is rebound rather than inflated again. attachToRoot is false because the
        // pager adds the view itself.
        if (convertView == null) {
            // inflate new layout
            convertView = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        }
        bindItem(convertView, position);

        return convertView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and recreate every page on
        // notifyDataSetChanged, so new list data is always rebound.
        return POSITION_NONE;
    }

    public void bindItem(View convertView, int position) {
        // Null lists, out-of-range positions and null entries leave the recycled view as it was
        // bound before.
        if (weatherList == null) return;
        if (position >= weatherList.size()) return;
        WeatherInfo weatherInfo = weatherList.get(position);
        if (weatherInfo == null) return;

        Drawable weatherIconDrawable = mContext.getResources().getDrawable(weatherInfo.getWeatherIconId(weatherInfo.weatherId, mContext));
        TextView tvWeatherDate = (TextView) convertView.findViewById(R.id.tv_weather_date);
        tvWeatherDate.setText(formatDate(weatherInfo.date));

        TextView tvTemperature = (TextView) convertView.findViewById(R.id.tv_weather_temperature);
        TextView tvWeatherName = (TextView) convertView.findViewById(R.id.tv_weather_name);
        tvWeatherName.setText(cityName + "." + weatherInfo.weatherName);
        ImageView imageViewId = (ImageView) convertView.findViewById(R.id.iv_weather_id);
        imageViewId.setBackgroundDrawable(weatherIconDrawable);

        TextView tvPre = (TextView) convertView.findViewById(R.id.tv_pre);
        tvPre.setOnClickListener(this);
        TextView tvNext = (TextView) convertView.findViewById(R.id.tv_next);
        tvNext.setOnClickListener(this);

        TextView tvWeatherPm = (TextView) convertView.findViewById(R.id.tv_weather_pm);
        String pm = weatherInfo.pm25Quality;
        tvWeatherPm.setText(pm);
        // Despite its name, firstPage holds the number of pages shown, which is the same value
        // getCount returns. lastPage is that count minus one.
        int firstPage = weatherList.size() >= pageCount ? pageCount : weatherList.size();
        int lastPage = firstPage - 1;
        if (position == 0) {
            tvTemperature.setText(weatherInfo.temperature + "℃");
            tvPre.setVisibility(View.GONE);
            tvNext.setVisibility(View.VISIBLE);
            // With a single entry, lastPage is 0, so the only page hides both buttons.
            if (position == lastPage) {
                tvNext.setVisibility(View.GONE);
            }

        } else if (position == lastPage) {
            tvTemperature.setText(weatherInfo.low + "/" + weatherInfo.high + "℃");
            tvPre.setVisibility(View.VISIBLE);
            tvNext.setVisibility(View.GONE);
            // Long ranges get a smaller font. For example, "-5/12℃" has 6 characters, so it drops
            // to 30dip.
            if (tvTemperature.getText().length() > 5) {
                tvTemperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            }
        }


    }

    /**
     * Parses the string with the shared TimeUtils format and uses the result only to find the
     * weekday. The weekday comes from the dayofweek array at index DAY_OF_WEEK - 1, so Sunday (1)
     * maps to index 0. The input string is returned unchanged with a space and that weekday
     * appended, and it must match the format for the parse to yield a date.
     */
    public String formatDate(String dateString) {
        DateFormat df = TimeUtils.getDateFormat();
        ParsePosition pos = new ParsePosition(0);
        Date date = df.parse(dateString, pos);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String[] dateStr = mContext.getResources().getStringArray(R.array.dayofweek);
        String dayOfWeek = dateStr[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        return dateString + " " + dayOfWeek;
    }

    /**
     * The city array is loaded once and cached, and each call wraps it in a fixed-size list view.
     */
    public List<String> getLimitCities() {
        if (limitCities == null) {
            limitCities = mContext.getResources().getStringArray(R.array.limitCity);
        }
        return Arrays.asList(limitCities);
    }

    @Override
    public void onClick(View view) {
        // tv_next always goes to item 1 and tv_pre to item 0, both animated, which matches the
        // two-page cap.
        if (view.getId() == R.id.tv_next) {
            pager.setCurrentItem(1, true);
        } else if (view.getId() == R.id.tv_pre) {
            pager.setCurrentItem(0, true);
        }
    }
}
