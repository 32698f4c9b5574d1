/*
 * Shows the same two weather pages as GalleryPagerAdapter but with a different layout, and
 * inherits getView, onClick and formatDate from it. The temperature is drawn as a row of digit
 * images built from an encoded string. Weather name and air quality share one text view. A
 * car-limit line is filled only for cities in the limitCity array.
 */
package com.dorsario.lock.weather;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsario.component.helper.ViewUtils;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.weather.bean.WeatherInfo;

public class GalleryPagerAdapterNew extends GalleryPagerAdapter implements View.OnClickListener {

    /**
     * A separate copy of the parent's private cap, with the same value of 2.
     */
    private static int pageCount = 2;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weather_item_new;
    }

    @Override
    public void bindItem(View convertView, int position) {
        if (weatherList == null) return;
        if (position >= weatherList.size()) return;
        WeatherInfo weatherInfo = weatherList.get(position);
        if (weatherInfo == null) return;

        Drawable weatherIconDrawable = mContext.getResources().getDrawable(weatherInfo.getWeatherIconId(weatherInfo.weatherId, mContext));

        TextView tvWeatherDate = (TextView) convertView.findViewById(R.id.tv_weather_date);
        // A null date is passed through as null, because formatDate cannot parse it.
        tvWeatherDate.setText(weatherInfo.date == null ? weatherInfo.date : formatDate(weatherInfo.date));

        //温度显示
        LinearLayout tvTemperature = (LinearLayout) convertView.findViewById(R.id.ll_weather_temperature);

        TextView tvWeatherName = (TextView) convertView.findViewById(R.id.tv_weather_name);
        ImageView imageViewId = (ImageView) convertView.findViewById(R.id.iv_weather_id);
        imageViewId.setBackgroundDrawable(weatherIconDrawable);

        TextView tvPre = (TextView) convertView.findViewById(R.id.tv_pre);
        tvPre.setOnClickListener(this);
        TextView tvNext = (TextView) convertView.findViewById(R.id.tv_next);
        tvNext.setOnClickListener(this);

        TextView tvWeatherPm = (TextView) convertView.findViewById(R.id.tv_weather_pm);
        // The weather name is always shown. A newline, the atmosphere label and the pm value are
        // added only when the pm value is non-null.
        tvWeatherPm.setText(weatherInfo.weatherName + (weatherInfo.pm25Quality == null ? "" : "\n" + mContext.getString(R.string.atmosphere) + weatherInfo.pm25Quality));

        //显示当前城市的限行信息
        TextView tvWeatherLimit = (TextView) convertView.findViewById(R.id.tv_weather_limit);

        // For cities outside the list, tvWeatherLimit keeps whatever text the layout or an earlier
        // binding left. For example, a carLimit of [1, 6] gives limit_line + "1" + and + "6", the
        // same format WeatherHelper.getLimitText builds.
        if (getLimitCities().contains(cityName)) {
            if (weatherInfo.carLimit != null && weatherInfo.carLimit.size() > 0) {
                tvWeatherLimit.setText(mContext.getString(R.string.limit_line));
                for (int index = 0; index < weatherInfo.carLimit.size() - 1; index++) {
                    tvWeatherLimit.append(weatherInfo.carLimit.get(index) + mContext.getString(R.string.and));
                }
                tvWeatherLimit.append("" + weatherInfo.carLimit.get(weatherInfo.carLimit.size() - 1));
            } else {
                tvWeatherLimit.setText(mContext.getString(R.string.today_no_limit_line));
            }
        }

        // Encodes the temperature for addTemperatureIcons, where 'a' is the ℃ icon and 'b' is the
        // separator. For example, page 0 at 23 gives "23a", and the last page with low -3 and high
        // 5 gives "-3b5a". For any other position the value stays null, and the layout is only
        // cleared.
        int firstPage = weatherList.size() >= pageCount ? pageCount : weatherList.size();
        int lastPage = firstPage - 1;
        String temperature = null;
        if (position == 0) {
            temperature = weatherInfo.temperature + "a";
        } else if (position == lastPage) {
            temperature = weatherInfo.low + "b" + weatherInfo.high + "a";
        }
        addTemperatureIcons(tvTemperature, temperature, false);
    }

    /**
     * 温度区域显示多个温度图标
     *
     * @param llWeatherTemperature 温度显示布局
     * @param value                温度信息(16进制：数字每个数字代表一个数字图片，a代表℃ c代表负号 b代表分界线)
     * @param fixWidth             是否缩放固定宽度
     */
    private void addTemperatureIcons(LinearLayout llWeatherTemperature, String value, boolean fixWidth) {
        // Existing icons are cleared first so that rebinding a recycled page does not stack
        // digits. A null or empty value leaves the row empty.
        llWeatherTemperature.removeAllViews();
        if (!TextUtils.isEmpty(value)) {
            // A minus sign becomes the hex digit c, so "-3b5a" is read as c, 3, b, 5, a and
            // resolves to the icons temperature_12, 3, 11, 5 and 10.
            value = value.replaceAll("-", "c");

            for (int i = 0; i < value.length(); i++) {
                String substring = value.substring(i, i + 1);
                // Each character is read as one hex digit. Any character outside 0-9 and a-f
                // throws a NumberFormatException.
                int id = Integer.valueOf(substring, 16);
                int iconRes = getTemperatureIconRes(id);
                ImageView icon = new ImageView(mContext);
                icon.setImageResource(iconRes);
                // Equal weight of 1 spreads the icons evenly across the row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                llWeatherTemperature.addView(icon, params);
            }
            if (fixWidth) {
                // The scale shrinks as the string grows. A length of 2 gives 24/24 = 1.0, and a
                // length of 6 gives 20/24 ≈ 0.83. bindItem always passes false here.
                float scale = (26 - value.length()) * 1.0f / 24;
                ViewUtils.scaleView(llWeatherTemperature, scale);
            }
        }
    }

    /**
     * 根据温度数字(0，1，2，...)查找对应图片资源
     *
     * @param id 温度的数字
     * @return 图片资源ID
     */
    private int getTemperatureIconRes(int id) {
        // The drawable is looked up by the name "temperature_" plus the digit value. getIdentifier
        // returns 0 when no drawable has that name.
        int iconRes = mContext.getResources().getIdentifier("temperature_" + id, "drawable", mContext.getPackageName());
        return iconRes;
    }

}
