/*
 * Hosts one fragment, keeps DeviceInfo told which activity and page are in front, and runs server
 * requests and bus events through a lazily created ApiPresenter. A caller builds the intent with
 * buildIntent, and onCreate sets the layout from getLayoutId. The subclass then calls addFragment,
 * which creates the fragment with the intent extras as its arguments. Back presses and key events
 * reach that fragment before the activity, and onDestroy unsubscribes whatever the presenter
 * holds.
 */
package com.dorsario.component.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.dorsario.baselib.event.BusEvent;
import com.dorsario.baselib.util.DeviceInfo;
import com.dorsario.component.bean.ApiPresenter;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.lite.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Support-library activity that can host one fragment in R.id.fragment_container. The fragment
 * class travels in the "extra.fragcls" extra and the intent extras become its arguments.
 */
public class BaseFragmentActivity extends AppCompatActivity {
    public static final String EXTRA_FRAGMENT_CLASS = "extra.fragcls";
    public static final String EXTRA_TITLE = "extra.title";
    public static final String EXTRA_TAG = "extra.tag";

    protected String mActivityName;
    /**
     * Set only by addFragment and replaceFragment and null until one runs; every fragment-first
     * dispatch below checks for that.
     */
    private Fragment mFragment;
    /**
     * Created on first use by getPresenter, so an activity that never sends a request has nothing
     * to unsubscribe.
     */
    private ApiPresenter presenter;

    /**
     * Builds the intent for a host activity. Every entry of args is copied into the intent, so
     * the fragment reads them from getArguments().
     */
    protected static Intent buildIntent(Context context, Class<? extends BaseFragmentActivity> host, String title,
                                        String tag, Bundle args, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(context, host);
        // args go in first, so the three extras below overwrite any key of the same name in args.
        // All of them, the fragment class included, later end up in the fragment's arguments.
        if (args != null) {
            intent.putExtras(args);
        }
        // A Class is Serializable, so it travels as a Serializable extra.
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TAG, tag);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens draw their own title bar (AppTitleBar), so the theme's action bar is dropped.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutId = getLayoutId();
        // A zero id skips setContentView. The subclass must then set a layout holding
        // R.id.fragment_container before it calls addFragment.
        if (layoutId > 0) {
            setContentView(layoutId);
        }
    }

    /**
     * Like BaseActivity: the resumed activity is the one alerts (e.g. a push's kick-out) show on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DeviceInfo.setCurrentActivity(this);
        // The page key is the fragment's tag: the one given to createIntent, else its class name.
        DeviceInfo.setCurrentPageKey(mFragment != null ? mFragment.getTag() : getIntent().getStringExtra(EXTRA_TAG));
        DeviceInfo.setForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so that the check in onStop can tell whether another activity resumed
        // in between.
        DeviceInfo.setCurrentActivity(null);
    }

    @Override
    protected void onStop() {
        // As in BaseActivity: no activity resumed by now means the app went to the background.
        if (DeviceInfo.getCurrentActivity() == null) {
            DeviceInfo.setForeground(false);
        }
        super.onStop();
    }

    /**
     * The layout set in onCreate; 0 means the subclass sets its own content view.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Adds a new instance of fragmentClass to R.id.fragment_container, or returns the one the
     * system restored there. The intent extras become the arguments of a new instance.
     */
    protected Fragment addFragment(Class<? extends Fragment> fragmentClass) {
        // After recreation, super.onCreate has already restored the old fragment into the
        // container; reusing it avoids stacking a second copy on top.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (restored != null) {
            mFragment = restored;
            return restored;
        }
        mFragment = instantiate(fragmentClass);
        String tag = getIntent().getStringExtra(EXTRA_TAG);
        // commitNow runs the transaction at once, so the fragment is attached when this returns.
        // An empty or missing tag falls back to the class's simple name: a class FooFragment gets
        // the tag "FooFragment".
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, mFragment, TextUtils.isEmpty(tag) ? fragmentClass.getSimpleName() : tag)
                .commitNow();
        return mFragment;
    }

    /**
     * Replaces the hosted fragment with a new instance of fragmentClass, whose arguments are the
     * current intent extras.
     */
    protected Fragment replaceFragment(Class<? extends Fragment> fragmentClass) {
        // Unlike addFragment, this never reuses a restored fragment; the new one takes the
        // intent's current extras and tag.
        mFragment = instantiate(fragmentClass);
        String tag = getIntent().getStringExtra(EXTRA_TAG);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, mFragment, TextUtils.isEmpty(tag) ? fragmentClass.getSimpleName() : tag)
                .commitNow();
        return mFragment;
    }

    private Fragment instantiate(Class<? extends Fragment> fragmentClass) {
        if (fragmentClass == null) {
            throw new IllegalArgumentException("No fragment class in " + EXTRA_FRAGMENT_CLASS);
        }
        Fragment fragment;
        try {
            // newInstance needs a public no-argument constructor; without one, the failure is
            // rethrown as an IllegalStateException naming the class.
            fragment = fragmentClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + fragmentClass.getName(), e);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The arguments are a new Bundle built from the extras, so later changes to the
            // intent's bundle do not reach the fragment.
            fragment.setArguments(new Bundle(extras));
        }
        return fragment;
    }

    /**
     * The hosted fragment, or null before addFragment.
     */
    public Fragment getFragment() {
        return mFragment;
    }

    protected ApiPresenter getPresenter() {
        if (presenter == null) {
            presenter = new ApiPresenter();
        }
        return presenter;
    }

    /**
     * Runs a server request; each ApiResponse is unwrapped to its data and a failed one reaches
     * onError as a TaskException. Results arrive on the main thread.
     */
    @SuppressWarnings("unchecked")
    protected <T> Subscription sendRequest(Observable<ApiResponse<T>> ob, Action1<? super T> onNext, Action1<Throwable> onError) {
        // The cast lets items that are not ApiResponse at run time pass through unchanged; each
        // ApiResponse goes through ApiPresenter.toObservable.
        Observable<T> data = ((Observable<Object>) (Observable<?>) ob)
                .flatMap(item -> item instanceof ApiResponse
                        ? (Observable<T>) ApiPresenter.toObservable((ApiResponse) item)
                        : Observable.just((T) item));
        return subscribe(data, onNext, onError);
    }

    /**
     * Subscribes off the main thread and delivers on it; a null onError only logs the failure.
     */
    protected <T> Subscription subscribe(Observable<T> ob, Action1<? super T> onNext, Action1<Throwable> onError) {
        // A null onNext becomes a no-op. The log tag is the runtime subclass's simple name.
        return getPresenter().subscribe(ob, onNext == null ? item -> { } : onNext,
                onError == null ? error -> Log.w(getClass().getSimpleName(), "request failed", error) : onError);
    }

    protected <E extends BusEvent> Subscription subscribeEvent(Class<E> eventType, Action1<? super E> onNext) {
        // Bus events are delivered on the main thread, as in BaseFragment.
        return getPresenter().subscribeEvent(eventType, onNext, AndroidSchedulers.mainThread());
    }

    @Override
    public void onBackPressed() {
        // The hosted fragment sees the back press first: a Dismissible that is holding the screen
        // swallows it, and a BackClickListener that returns true has handled it.
        if (mFragment instanceof Dismissible && ((Dismissible) mFragment).isDismissible()) {
            return;
        }
        if (mFragment instanceof BackClickListener && ((BackClickListener) mFragment).onBackClick()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys follow the same fragment-first order: a true from the fragment skips the activity's
        // default handling.
        if (mFragment instanceof BaseFragment && ((BaseFragment) mFragment).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Only a presenter that already exists is unsubscribed; calling getPresenter here would
        // create one just to drop it.
        if (presenter != null) {
            presenter.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, with this activity as the object whose callbacks
        // it calls.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
