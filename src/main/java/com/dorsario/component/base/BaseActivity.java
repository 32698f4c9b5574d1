/*
 * Base activity that keeps at most one registered instance per key, reports page and foreground
 * state on lifecycle changes, and tears down its presenter and loading dialog on destroy. A
 * subclass sets key before onCreate runs. Extras staged in pendingExtras by a caller move into the
 * next activity created and go with its page tracking.
 */
package com.dorsario.component.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.util.AppContextHolder;
import com.dorsario.baselib.util.DeviceInfo;
import com.dorsario.component.R;
import com.dorsario.component.bean.ApiPresenter;
import com.dorsario.component.dialog.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import pub.devrel.easypermissions.EasyPermissions;

public class BaseActivity extends Activity {
    protected String key;
    private static final boolean DEBUG = AppContextHolder.isDebug();
    /**
     * Values are weak references, so the registry never keeps a finished activity alive.
     */
    private static WeakHashMap<String, WeakReference<BaseActivity>> activityRegistry = new WeakHashMap<>();

    private ApiPresenter presenter;
    private boolean hasAnimation = false;
    private final Map<String, String> extras = new HashMap<>();
    public static final Map<String, String> pendingExtras = new HashMap<>();

    private ToastUtils loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (DEBUG) Log.d("BaseActivity", "==== onCreate: " + this.getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        // key must be set before this runs, for example in a field initializer; otherwise the
        // activity is never registered.
        if (key != null) {
            // Opening a second screen with the same key finishes the earlier one.
            BaseActivity previous = findRegisteredActivity();
            if (previous != null) {
                previous.finish();
            }

            synchronized (activityRegistry) {
                activityRegistry.put(key, new WeakReference<>(this));
            }
        }
        try {
            hasAnimation = getIntent().getBooleanExtra("extra.has_anim", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Staged extras go to whichever activity is created next and are then cleared, so they are
        // not reused.
        extras.putAll(pendingExtras);
        pendingExtras.clear();
    }

    private BaseActivity findRegisteredActivity() {
        if (key != null) {
            WeakReference<BaseActivity> ref = activityRegistry.get(key);
            if (ref != null) {
                return ref.get();
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) Log.d("BaseActivity", "==== onDestroy: " + this.getClass().getSimpleName());
        releasePresenter();
        detachPresenter();
        if (loadingDialog != null) {
            loadingDialog.finish();
            loadingDialog = null;
        }
        super.onDestroy();
        // The entry is removed only if it still points to this activity, so a replacement that has
        // already registered under the key keeps its entry.
        if (key != null && findRegisteredActivity() == this) {
            synchronized (activityRegistry) {
                activityRegistry.remove(key);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceInfo.setCurrentActivity(this);
        DeviceInfo.setCurrentPageKey(key);
        DeviceInfo.setForeground(true);
        Analytics.trackPage((Context) this, getClass().getSimpleName(), extras);
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DeviceInfo.setCurrentActivity(null);
        Analytics.trackPage(this, getClass().getSimpleName(), extras);
        Analytics.onPause(this);
    }

    @Override
    protected void onStop() {
        // onPause cleared the current activity; if another of these activities resumed before this
        // stop, it set itself as current again. Foreground is therefore turned off only when
        // nothing took over, as when the app goes to the background.
        if (DeviceInfo.getCurrentActivity() == null) {
            DeviceInfo.setForeground(false);
        }
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out transition runs only when the launching intent set extra.has_anim.
        if (hasAnimation) {
            overridePendingTransition(R.anim.app_slide_hold, R.anim.app_slide_right_out);
        }
    }

    protected void releasePresenter() {
        if (presenter != null) {
            presenter.release();
        }
    }

    private void detachPresenter() {
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
