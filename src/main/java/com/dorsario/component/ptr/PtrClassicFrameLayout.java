/*
 * Builds its own header in code, a spinner beside a title and a last-update line, and registers
 * itself as the PtrUIHandler, so the frame's refresh callbacks drive the header's text and
 * spinner. onUIRefreshPrepare resets the header when a pull starts. onUIPositionChange switches
 * the title between pull and release as the offset passes the header height. onUIRefreshBegin
 * shows the spinner, and onUIRefreshComplete stores the time of a successful refresh in private
 * shared preferences. That stored time is read back into the last-update line the next time a pull
 * starts or a key is set.
 */
package com.dorsario.component.ptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorsario.lock.lite.R;

/**
 * PtrFrameLayout with the classic header: a spinner, the state text ("pull down", "release",
 * "refreshing", "updated") and the time of the last successful refresh. The time is kept in
 * shared preferences under the key set with setLastUpdateTimeKey.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout implements PtrFrameLayout.PtrUIHandler {
    /**
     * One preferences file holds the times for every key, so screens with different keys keep
     * separate times.
     */
    private static final String PREFS = "cube_ptr_classic_last_update";

    private final TextView titleView;
    private final TextView lastUpdateView;
    private final ProgressBar progressBar;
    private String lastUpdateTimeKey;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        // 12 dp in pixels, for example 36 px at density 3. It is used for all four sides of the
        // header and for the gap before the texts.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        header.setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(INVISIBLE);
        header.addView(progressBar);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTextColor(0xff666666);
        texts.addView(titleView);
        lastUpdateView = new TextView(context);
        lastUpdateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        lastUpdateView.setTextColor(0xff999999);
        // Hidden until a stored time exists.
        lastUpdateView.setVisibility(GONE);
        texts.addView(lastUpdateView);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = padding;
        header.addView(texts, textParams);

        setHeaderView(header);
        setPtrUIHandler(this);
        titleView.setText(R.string.cube_ptr_pull_down_to_refresh);
    }

    public void setLastUpdateTimeKey(String key) {
        this.lastUpdateTimeKey = key;
        // The line updates at once from the time stored under the new key.
        showLastUpdateTime();
    }

    /**
     * Time of the last successful refresh in ms, or 0 when there was none or no key is set.
     */
    public long getLastUpdateTime() {
        if (TextUtils.isEmpty(lastUpdateTimeKey)) {
            return 0L;
        }
        return prefs().getLong(lastUpdateTimeKey, 0L);
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void showLastUpdateTime() {
        long last = getLastUpdateTime();
        // A 0 from a missing entry or an empty key hides the line instead of showing a time at the
        // epoch.
        if (last <= 0) {
            lastUpdateView.setVisibility(GONE);
            return;
        }
        lastUpdateView.setVisibility(VISIBLE);
        // The resolution is one minute, so a refresh less than a minute ago is reported in
        // minutes, not seconds.
        lastUpdateView.setText(getContext().getString(R.string.cube_ptr_last_update)
                + DateUtils.getRelativeTimeSpanString(last, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        progressBar.setVisibility(INVISIBLE);
        titleView.setText(R.string.cube_ptr_pull_down_to_refresh);
        // The stored time is read again on each pull, so a refresh completed since the last pull
        // shows up here.
        showLastUpdateTime();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressBar.setVisibility(VISIBLE);
        titleView.setText(R.string.cube_ptr_refreshing);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame, int code) {
        progressBar.setVisibility(INVISIBLE);
        // Code 2 shows the failed text and keeps the old stored time; any other code is treated as
        // success.
        if (code == 2) {
            titleView.setText(R.string.cube_ptr_refresh_failed);
            return;
        }
        titleView.setText(R.string.cube_ptr_refresh_complete);
        // Only a successful refresh counts as an update.
        if (!TextUtils.isEmpty(lastUpdateTimeKey)) {
            // apply writes in the background. The line on screen is not updated until the next
            // pull prepares.
            prefs().edit().putLong(lastUpdateTimeKey, System.currentTimeMillis()).apply();
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, byte status, int offset, int headerHeight) {
        // Only while preparing, before release. With a header 120 px tall, an offset of 130 shows
        // the release text and an offset of 100 shows the pull text.
        if (status == PTR_STATUS_PREPARE) {
            titleView.setText(offset >= headerHeight ? R.string.cube_ptr_release_to_refresh
                    : R.string.cube_ptr_pull_down_to_refresh);
        }
    }
}
