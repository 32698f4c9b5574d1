/*
 * Runs the home pass screen: a clock and weather card, a curved carousel of link cards, and an
 * open-door button whose behavior follows the key scanner. All four SectionListener callbacks from
 * ScanDeviceManager go into checkKeyCount. That method shows a single non-gate key, hands gates or
 * several keys to the parent fragment through a gate animation, or clears the key. A press on the
 * open button checks Bluetooth or network, makes sure scanning runs, then opens currentKey or
 * falls back to the stored visible keys in tryOpenOrSearch. Three flags (clickSearching,
 * autoSearching, autoOpen) track a running search; animation callbacks and clearSearchAnimation
 * set and clear them, and isTouchBlocked reads them. onResume stops the parent's default scan and
 * onPause restarts it.
 */
package com.dorsario.lock.pass;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.location.LocationHelper;
import com.dorsario.baselib.util.DateFormats;
import com.dorsario.component.listener.AnimationListenerAdapter;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.component.views.AutoCarouselViewPager;
import com.dorsario.component.views.MeteorShowerView;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.opendoor.OpenDoorChecker;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.scan.BluetoothScanner;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.message.event.AnnounceMessage;
import com.dorsario.lock.pass.domain.KeyCategory;
import com.dorsario.lock.pass.domain.SectionWrapKeys;
import com.dorsario.lock.pass.domain.WraperKey;
import com.dorsario.lock.pass.model.RouletteCard;
import com.dorsario.lock.pass.scan.ScanDeviceManager;
import com.dorsario.lock.pass.scan.SectionListener;
import com.dorsario.lock.pass.view.PassScrollView;
import com.dorsario.lock.pass.weather.WeatherListener;
import com.dorsario.lock.pass.weather.WeatherLoader;
import com.dorsario.lock.service.adapter.BaseListAdapter;
import com.dorsario.lock.service.holder.BaseViewHolder;
import com.dorsario.lock.service.helper.OnClickHelper;
import com.dorsario.lock.service.view.MorseIndicator;
import com.dorsario.lock.user.UserInfo;
import com.dorsario.lock.utils.Logger;
import com.dorsario.lock.weather.WeatherHelper;
import com.dorsario.lock.weather.bean.Weather;
import com.dorsario.lock.weather.bean.WeatherInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.khrystal.library.widget.CircleRecyclerView;

/**
 * The fragment is its own click listener for the open button and the two menu views. It is the
 * SectionListener registered through registerKeyListener and the listener of the WeatherLoader it
 * creates in onResume.
 */
public class DefaultPassFragment extends BaseFragment implements View.OnClickListener, SectionListener, WeatherListener {

    /**
     * 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes. lastWeatherFetch starts at 0, so the
     * first onResume always requests weather.
     */
    private static final long WEATHER_INTERVAL = 1000 * 60 * 30;
    private RelativeLayout rootLayout;
    /**
     * checkKeyCount drops calls that come within 100 ms of this value. onResume and the end of the
     * search pulse set it to now minus 100 so that the next check is not dropped.
     */
    long lastCheckTime;
    /**
     * True from startDelayedSearch until the pulse ends or the overlay is cleared. While it is
     * set, touches on the bottom container are consumed and no second search starts.
     */
    private boolean clickSearching;
    /**
     * True while the gate animation in startGateSearch runs. checkKeyCount does not start another
     * gate search while it is set.
     */
    boolean autoSearching;
    /**
     * When true, showCurrentKey opens the door for the key it receives straight away.
     */
    private boolean autoOpen;
    Button openDoorButton;
    private TextView keyNameView;
    /**
     * Holds a key only when the scanner reports exactly one key and it is not a gate. The open
     * button then opens it directly instead of counting stored keys.
     */
    private WraperKey currentKey;
    private ScanDeviceManager keyManager;
    private View menuKeyView;
    private View menuScanView;
    private PopupWindow menuPopup;
    private MorseIndicator indicator;
    private LayoutInflater mInflater;

    private TextView temperatureView;
    private TextView pmView;
    private TextView qualityView;
    private TextView weekdayView;
    private TextView dateLimitView;

    private View notifyMessageLayout;

    private MeteorShowerView meteorView;
    private AutoCarouselViewPager bannerPager;

    private TextView timeView;
    private TextView dayView;

    private ImageView weatherIcon;

    private long lastUpdateTime;

    private RelativeLayout weekLimitLayout;
    private RelativeLayout successLayout;
    private RelativeLayout failureWeatherLayout;

    private WeatherLoader weatherPresenter;
    /**
     * Holds the timestamp passed by the weather loader, not the local clock. The onResume refresh
     * gate compares against it.
     */
    private long lastWeatherFetch;

    private View funcLayout;
    private ImageView pointIcon;
    private PassScrollView bottomContainer;
    private View openDoorLayout;

    private CircleAdapter circleAdapter;

    private int spanCount = 2;
    private int itemLimit = 3;

    /**
     * The same list instance is handed to CircleAdapter, which indexes it modulo its size.
     */
    private List<RouletteCard> keyItems = new ArrayList<>();

    /**
     * Maps a card's click link to the analytics label sent in CircleHolder.onItemClick. A link
     * with no entry sends a null label.
     */
    private Map<String, String> linkNames = new HashMap<>();

    private CircleRecyclerView circleRecycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_pass_key, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout root must be a RelativeLayout. Search and gate overlays are added to it and
        // later found and removed by id.
        rootLayout = ((RelativeLayout) view);
        mInflater = LayoutInflater.from(getContext());

        // A user change dismisses any open key menu and redraws the button. A key error result
        // only redraws the button.
        registerEventBus(UserInfo.class, this::onUserUpdated);
        registerEventBus(KeyErrorResult.class, this::onKeyResult);

        // Location is started as soon as the view exists, before the weather request made in
        // onResume.
        LocationHelper.getInstance().startLocation(1);

        // This must run before showWeatherPlaceholder at the end of the method, which uses the
        // views it binds.
        initWeatherViews(view);
        keyManager = ScanDeviceManager.getInstance(getContext());

        openDoorButton = (Button) view.findViewById(R.id.open_door_btn);
        keyNameView = (TextView) view.findViewById(R.id.one_key_name);
        pointIcon = (ImageView) view.findViewById(R.id.ic_point);
        funcLayout = view.findViewById(R.id.fl_func);
        bottomContainer = (PassScrollView) view.findViewById(R.id.ll_bottom_container);
        // isTouchBlocked returns true while a search runs, and returning true consumes the touch,
        // so the container does not scroll then.
        bottomContainer.setOnTouchListener(this::isTouchBlocked);
        openDoorLayout = view.findViewById(R.id.pass_open_door_layout);
        openDoorButton.setOnClickListener(this);

        menuKeyView = view.findViewById(R.id.pass_menu_key);
        menuScanView = view.findViewById(R.id.pass_menu_scan);
        menuKeyView.setOnClickListener(this);
        menuScanView.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        notifyMessageLayout = view.findViewById(R.id.notify_message_layout);

        meteorView = (MeteorShowerView) view.findViewById(R.id.meteor_view);

        bannerPager = ((AutoCarouselViewPager) view.findViewById(R.id.vp_fixed_pager));
        indicator = ((MorseIndicator) view.findViewById(R.id.indicator));

        initCircleList(view);

        // The placeholder layout and a live clock stay on screen until onWeatherLoaded swaps in
        // the weather layouts.
        showWeatherPlaceholder();
    }

    void onUserUpdated(UserInfo user) {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        refreshOpenDoorButton();
    }

    void onKeyResult(KeyErrorResult errorResult) {
        refreshOpenDoorButton();
    }

    /**
     * Both parameters are ignored. Only the two search flags decide whether a touch is consumed.
     */
    final boolean isTouchBlocked(View pressedView, MotionEvent releaseEvent) {
        return clickSearching || autoSearching;
    }

    /**
     * Sets up the curved horizontal carousel. Its circle offset is derived from the proportions of
     * the gong drawable scaled to the screen width.
     */
    private void initCircleList(View root) {
        clearCircleState();
//圆环位置

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;//只读取图片尺寸
        // In bounds-only mode decodeResource returns no bitmap; only opts.outWidth and
        // opts.outHeight are filled and used.
        BitmapFactory.decodeResource(getResources(), R.drawable.gong, opts);
        int width = getResources().getDisplayMetrics().widthPixels;
        //图片高度
        int imgHeight = (opts.outWidth * opts.outWidth/ (opts.outHeight * 4) + opts.outHeight)/ 2 * width /opts.outWidth;
        // Integer math from left to right, for example: a drawable 800 wide and 200 tall on a
        // 1080-pixel screen with 5dp = 15px gives imgHeight = ((640000/800 + 200)/2)*1080/800 =
        // 675. The radius is then 675 - 200*1080/800 (270) + 1080*19/64 (320) - 15*11/2 (82) =
        // 643.
        int circleRadius = imgHeight - opts.outHeight * width /opts.outWidth+
                width * 19 / 64 - getResources().getDimensionPixelOffset(R.dimen.length_5dp) * 11  / 2;
        circleRecycler = (CircleRecyclerView) root.findViewById(R.id.recycler);
        circleRecycler.setViewMode(new me.khrystal.library.widget.CircularHorizontalMode.Builder().setCircleOffset(circleRadius).build());
        circleRecycler.setNeedCenterForce(true);
        circleRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter receives keyItems by reference, so changes to that list show up after the
        // adapter is notified.
        circleAdapter = new CircleAdapter(this, keyItems);
        circleRecycler.setAdapter(circleAdapter);
    }

    private void clearCircleState() {
    }

    private void initWeatherViews(View view) {
        temperatureView = (TextView) view.findViewById(R.id.tv_weather_temperature);
        pmView = (TextView) view.findViewById(R.id.tv_weather_pm);
        weatherIcon = (ImageView) view.findViewById(R.id.iv_weather_id);
        dateLimitView = (TextView) view.findViewById(R.id.tv_weather_date_limit);
        qualityView = (TextView) view.findViewById(R.id.tv_weather_quality);
        weekdayView = (TextView) view.findViewById(R.id.tv_weather_weekday);
        failureWeatherLayout = (RelativeLayout) view.findViewById(R.id.rl_failure_weather);
        successLayout = (RelativeLayout) view.findViewById(R.id.rl_success);
        weekLimitLayout = (RelativeLayout) view.findViewById(R.id.rl_week_limit);
        dayView = (TextView) view.findViewById(R.id.tv_day);
        timeView = (TextView) view.findViewById(R.id.tv_time);
    }

    /**
     * Switches from the placeholder to the weather layouts and stops the clock that
     * showWeatherPlaceholder started. It also records the loader's timestamp for the 30-minute
     * refresh gate.
     */
    @Override
    public void onWeatherLoaded(Weather weather, long timestamp) {
        failureWeatherLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        weekLimitLayout.setVisibility(View.VISIBLE);
        lastWeatherFetch = timestamp;
        failureWeatherLayout.setVisibility(View.GONE);
        lastUpdateTime = System.currentTimeMillis();
        WeatherInfo todayInfo = weather.todayWeather;

        final String temperature = todayInfo.temperature;

        WeatherHelper weatherHelper = WeatherHelper.getInstance();
        weatherHelper.stopClock(timeView);
        // An empty temperature is written back into the model as "0", so the card shows 0 rather
        // than a blank.
        if (TextUtils.isEmpty(temperature)) {
            todayInfo.temperature = "0";
        }
        temperatureView.setText(todayInfo.temperature);
        pmView.setText(todayInfo.weatherName);
        weatherIcon.setImageResource(weatherHelper.getWeatherIconId(todayInfo.weatherId, getContext()));
        String limitText = weatherHelper.getLimitText(getContext(), todayInfo.carLimit);
        dateLimitView.setText(limitText);
        weekdayView.setText(todayInfo.weekday);
        // An empty or null quality shows the label prefix alone, never the text "null".
        qualityView.setText("空气质量：" + (TextUtils.isEmpty(todayInfo.pm25Quality) ? "" : todayInfo.pm25Quality));


        // 如果成功加载天气，同时也是中国的Locale
        if (Locale.CHINA.getLanguage().equals(getResources().getConfiguration().locale.getLanguage())) {
            // Weather details appear only when the device language matches the Chinese locale's
            // language.
            pmView.setVisibility(View.VISIBLE);
            qualityView.setVisibility(View.VISIBLE);
            dateLimitView.setVisibility(View.VISIBLE);
            pointIcon.setVisibility(View.VISIBLE);
            // The point icon is hidden when there is no car-limit text. INVISIBLE keeps its layout
            // space.
            if (TextUtils.isEmpty(limitText)) {
                pointIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // Other languages hide the PM, quality and limit details and the point icon. INVISIBLE
            // keeps the layout from shifting.
            pmView.setVisibility(View.INVISIBLE);
            pointIcon.setVisibility(View.INVISIBLE);
            qualityView.setVisibility(View.INVISIBLE);
            dateLimitView.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Shows the failure layout with the current time and day. WeatherHelper then keeps timeView
     * ticking until onWeatherLoaded stops it.
     */
    public void showWeatherPlaceholder() {
        weekLimitLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        failureWeatherLayout.setVisibility(View.VISIBLE);

        //开启时钟
        WeatherHelper weatherHelper = WeatherHelper.getInstance();
        String time = DateFormats.getTimeFormat().format(new Date());
        timeView.setText(time);

        String weekday = DateFormats.getDayFormat().format(new Date());
        dayView.setText(weekday);

        // The time is set once before the clock starts, so the view is never empty while it waits
        // for the first tick.
        weatherHelper.startClock(timeView);
    }

    /**
     * A new popup is built on every menu press. The fourth constructor argument makes it
     * focusable, and a background drawable is set so touches outside it can dismiss it.
     */
    private void showMenuPopup() {
        View contentView = mInflater.inflate(R.layout.pp_menu_key, null);

        menuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        contentView.findViewById(R.id.tv_my_keys).setOnClickListener(this::onMyKeysClick);
        contentView.findViewById(R.id.tv_key_list).setOnClickListener(this::onKeyListClick);
        contentView.findViewById(R.id.tv_key_quick).setOnClickListener(this::onQuickKeyClick);

        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuPopup.showAsDropDown(menuKeyView, 0, DensityUtils.dp2px(getContext(), 0.0F));
    }

    /**
     * The three menu handlers exist only on a shown popup, so menuPopup is non-null here. Each
     * dismisses the popup before acting, and the cast needs the host activity to be MainActivity.
     */
    final void onMyKeysClick(View v) {
        menuPopup.dismiss();
        ((MainActivity) getActivity()).openKeyManage();
    }

    final void onKeyListClick(View v) {
        menuPopup.dismiss();
        ((MainActivity) getActivity()).openKeyList();
    }

    /**
     * Adds a launcher shortcut for one-key unlock labeled with R.string.key_lock and logs a
     * Click_Pass event.
     */
    final void onQuickKeyClick(View v) {
        menuPopup.dismiss();
        KeyShortcutHelper.createOneKeyShortcut(getContext(), getString(R.string.key_lock));
        Analytics.onEvent(TerminusApplication.getInstance(), "Click_Pass", "创建一键开锁");
    }

    @Override
    public void onStart() {
        super.onStart();

        // A search the user started survives a stop/start cycle. Otherwise the flag is cleared and
        // any stale overlay is removed.
        if (!clickSearching) {
            resetSearchState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new loader is created only when 30 minutes have passed since the last fetch. The
        // fragment listens to it and onDestroyView detaches it.
        if (System.currentTimeMillis() - lastWeatherFetch >= WEATHER_INTERVAL) {
            weatherPresenter = new WeatherLoader();
            weatherPresenter.setListener(this);
            weatherPresenter.onRefreshRequested(null);
        }

        //初始化key_name的text按钮
        keyNameView.setVisibility(View.VISIBLE);
        // The hint is reset on every resume. checkKeyCount replaces it once the scanner reports
        // keys.
        keyNameView.setText(getString(R.string.pass_not_have_key_near));
        ((MainPassFragment) getParentFragment()).stopDefaultPassScan();

        // Back-dated by 100 ms so the first scanner callback after resuming passes the throttle in
        // checkKeyCount.
        lastCheckTime = System.currentTimeMillis() - 100;

        meteorView.setFlicker(true);
        refreshOpenDoorButton();
    }
    /**
     * Uses the "add" background when the database has no visible keys and the default background
     * otherwise. It does not depend on what the scanner sees.
     */
    void refreshOpenDoorButton() {
        int count = countNearbyKeys();
        if (count <= 0) {
            openDoorButton.setBackgroundResource(R.drawable.pass_open_door_add);
        } else {
            openDoorButton.setBackgroundResource(R.drawable.pass_open_door_default);
        }
    }
    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    public void setClickSearching(boolean clickSearching) {
        this.clickSearching = clickSearching;
    }

    private ArrayList<KeyBean> keyBeans;

    /**
     * An AnnounceMessage is posted on every call, before any check. With a null key the method
     * falls back to tryOpenOrSearch. When that finds exactly one stored key it calls back here
     * with that key, so the recursion goes only one level deep.
     */
    public void requestOpenDoor(WraperKey key) {
        EventBusHelper.getInstance().post(new AnnounceMessage());
        if (OpenDoorChecker.isBluetoothOrNetworkAvailable(getActivity())) {
            if (key != null) {
                launchOpenDoor(key);
            } else {
                int count = tryOpenOrSearch();
                if (count <= 0) { //什么都不干
                    return;
                }
            }
        } else {
            OpenDoorChecker.showBluetoothDialog(getActivity());
        }
    }

    /**
     * Also caches the list in keyBeans, which tryOpenOrSearch reads right after. A null or empty
     * result counts as 0.
     */
    private int countNearbyKeys() {
        keyBeans = LockKeyDatabase.getInstance().findVisibleKeys();
        if (keyBeans == null || keyBeans.isEmpty()) {
            return 0;
        } else {
            return keyBeans.size();
        }
    }

    /**
     * Checks stored visible keys in order: none updates the hint, no Bluetooth or network shows
     * the dialog, one is opened directly, and several start a search pulse unless a search is
     * already running. For example, 3 keys with Bluetooth on and no search running sets the
     * searching hint and calls startDelayedSearch. The count is returned in every case.
     */
    private int tryOpenOrSearch() {

        int count = countNearbyKeys();
        if (count <= 0) { //什么都不干
            keyNameView.setText(getString(R.string.pass_not_have_key_near));
        } else if (!OpenDoorChecker.isBluetoothOrNetworkAvailable(getActivity())) {
            OpenDoorChecker.showBluetoothDialog(getActivity());
        } else if (count == 1) {
            requestOpenDoor(new WraperKey(keyBeans.get(0)));
        } else if (!autoSearching && !clickSearching) {
            keyNameView.setText(getString(R.string.pass_not_have_effect_key_searching));
            startDelayedSearch();
        }
        return count;
    }

    /**
     * The flag is set before posting, so a second press within the 10 ms delay cannot schedule a
     * second pulse.
     */
    private void startDelayedSearch() {
        if (!clickSearching) {
            clickSearching = true;
            openDoorButton.postDelayed(this::playSearchPulseAnimation, 10);
        }
    }

    /**
     * Places an overlay over the open button and pulses it. The window-visible frame's top is
     * subtracted from the button's window Y to get a position in rootLayout.
     */
    final void playSearchPulseAnimation() {
        int[] location = new int[2];
        openDoorButton.getLocationInWindow(location);
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        View animationView = mInflater.inflate(R.layout.layout_animation_button, rootLayout, false);

        View animationImageView = animationView.findViewById(R.id.iv_animation_view);
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) animationImageView.getLayoutParams();
        mParams.leftMargin = location[0];
        mParams.topMargin = location[1] - frame.top;
        rootLayout.addView(animationView);
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.25f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400);
        animation.setRepeatMode(Animation.REVERSE);
        // One pass plus 11 repeats with reverse makes 12 passes of 400 ms, so the pulse lasts 4.8
        // s.
        animation.setRepeatCount(11);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // When the pulse ends, all search state is cleared and the throttle is back-dated,
                // so checkKeyCount runs at once against the scanner's current keys.
                resetSearchState();
                setAutoOpen(false);
                setClickSearching(false);
                lastCheckTime = System.currentTimeMillis() - 100;
                checkKeyCount();
            }
        });
        animationImageView.startAnimation(animation);
    }

    /**
     * Clears clickSearching even when clearSearchAnimation finds no overlay, because
     * clearSearchAnimation clears the flags only when an overlay exists.
     */
    private void resetSearchState() {
        setClickSearching(false);
        clearSearchAnimation();
    }

    /**
     * Scanning goes back to the parent fragment while this page is paused. This is the reverse of
     * the stopDefaultPassScan call in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MainPassFragment) getParentFragment()).startDefaultPassScan();
    }

    @Override
    public void onDestroyView() {
        // The listener is detached before cancelling, so a result that arrives late cannot reach
        // this fragment's views after they are destroyed.
        if (weatherPresenter != null) {
            weatherPresenter.setListener(null);
            weatherPresenter.cancel();
        }

        meteorView.setFlicker(false);
        // Any connection opened for the displayed key is cancelled by its MAC address when the
        // view goes away.
        if (currentKey != null && currentKey.getKey() != null) {
            LockManager.getInstance(getActivity()).cancelConnection(currentKey.getKeyMacAddress());
        }
        super.onDestroyView();
    }

    /**
     * Removes one overlay with id anim_layout if there is one. autoSearching and clickSearching are
     * cleared only when an overlay is found.
     */
    public void clearSearchAnimation() {

        View animationLayout = rootLayout.findViewById(R.id.anim_layout);
        if (animationLayout != null) {
            autoSearching = false;
            clickSearching = false;
            animationLayout.clearAnimation();
            rootLayout.removeView(animationLayout);
            Log.d("DefaultPassFragment", "removeAlphaView:");
        }
    }

    /**
     * An open-button press starts a Bluetooth scan if none is running, then opens currentKey or
     * counts stored keys. The analytics event is sent on every press, including when only the
     * availability dialog appears.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_door_btn:
                if (OpenDoorChecker.isBluetoothOrNetworkAvailable(getActivity())) {
                    if (!BluetoothScanner.getInstance(getContext()).isScanning()) {
                        BluetoothScanner.getInstance(getContext()).startScan();
                    }
                    if (currentKey != null) {
                        launchOpenDoor(currentKey);
                    } else {
                        tryOpenOrSearch();
                    }
                } else {
                    OpenDoorChecker.showBluetoothDialog(getActivity());
                }
                Analytics.onEvent(TerminusApplication.getInstance(), "Click_Main_Openbutton", "点击OPEN");
                break;
            case R.id.pass_menu_scan:
                ((MainActivity) getActivity()).openQrScanner();
                break;
            case R.id.pass_menu_key:
                showMenuPopup();
                break;
            default:
                break;
        }
    }

    /**
     * Availability is checked again because callers such as showCurrentKey reach this without
     * checking. Before OpenDoorActivity starts, all search flags and the overlay are cleared, and
     * the key is passed as the "wraperKey" extra with open mode 1.
     */
    private void launchOpenDoor(WraperKey key) {
        if (!OpenDoorChecker.isBluetoothOrNetworkAvailable(getActivity())) {
            OpenDoorChecker.showBluetoothDialog(getActivity());
        } else {
            setAutoOpen(false);
            setClickSearching(false);
            resetSearchState();

            Intent intent = new Intent(getContext(), OpenDoorActivity.class);
            intent.putExtra("wraperKey", key.setOpenMode(1));
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_slide_bottom_in, 0);
        }
    }

    /**
     * Does nothing while a user search runs, so the searching hint stays. Only a logged-out user
     * whose keys are not loaded sees the login prompt; every other case shows the no-key-nearby
     * text.
     */
    private void updateHintText() {
        if (!clickSearching) {
            if (!keyManager.hasLoadedKeys()) {
                if (UserSession.isLoggedIn(getContext())) {
                    keyNameView.setText(R.string.pass_not_have_key_near);
                } else {
                    keyNameView.setText(R.string.please_login_to_get_keys);
                }
            } else {
                keyNameView.setText(R.string.pass_not_have_key_near);
            }
        }
    }

    private void clearCurrentKey() {
        currentKey = null;
        updateHintText();
    }

    /**
     * The hint names the key. If a user search or autoOpen is pending, the door opens immediately;
     * the search state is reset in every case.
     */
    private void showCurrentKey(WraperKey key) {
        currentKey = key;
        keyNameView.setText(getString(R.string.pass_current_key_hint) + currentKey.getName());
        if (clickSearching || autoOpen) {
            launchOpenDoor(currentKey);
        }
        resetSearchState();
    }

    /**
     * Clears the key and hint, then asks the parent to switch to its multi-key pass page.
     */
    private void resetCurrentKey() {
        currentKey = null;
        keyNameView.setText("");
        ((MainPassFragment) getParentFragment()).showMultiKeyPassFragment();
    }

    /**
     * With Bluetooth off, the page switches to the multi-key view at once without animating. With
     * Bluetooth on, autoSearching is set before the 10 ms delay, so checkKeyCount will not start a
     * second gate search in the meantime.
     */
    private void startGateSearch() {
        //如果菜单弹出, 先收起来
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }

        if (!OpenDoorChecker.isBluetoothEnabled()) {
            if (getActivity() != null) {
                autoSearching = false;
                resetCurrentKey();
            }
        } else {
            autoSearching = true;
            openDoorButton.postDelayed(this::playGateAnimation, 10);
        }
    }

    /**
     * Returns early if the fragment is detached by the time the post runs.
     */
    final void playGateAnimation() {
        if (getActivity() == null) {
            return;
        }
        int[] location = new int[2];
        openDoorButton.getLocationInWindow(location);
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        View animationView = mInflater.inflate(R.layout.layout_animation_button, rootLayout, false);

        View animationImageView = animationView.findViewById(R.id.iv_animation_view);
        View animationBackView = animationView.findViewById(R.id.iv_animation_back);
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) animationImageView.getLayoutParams();
        mParams.leftMargin = location[0];
        mParams.topMargin = location[1] - frame.top;
        rootLayout.addView(animationView);
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setRepeatMode(Animation.REVERSE);
        // Three repeats with reverse make four passes of 300 ms, so the pulse lasts 1.2 s before
        // the expansion starts.
        animation.setRepeatCount(3);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {

                AnimationSet animationSet = new AnimationSet(true);
                // The back view grows sevenfold while fading in from 0.2 to 1 over 300 ms.
                // fillAfter keeps it expanded until the overlay is removed.
                ScaleAnimation innerAnimation = new ScaleAnimation(1f, 7f, 1f, 7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1f);
                animationSet.addAnimation(innerAnimation);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setDuration(300);
                animationSet.setFillAfter(true);
                animationSet.setInterpolator(new LinearInterpolator());
                animationSet.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        resetCurrentKey();
                        // The overlay is removed 100 ms after switching to the multi-key page.
                        // clearSearchAnimation also clears autoSearching at that point.
                        DefaultPassFragment.this.getView().postDelayed(DefaultPassFragment.this::clearSearchAnimation, 100);
                    }
                });
                animationBackView.setVisibility(View.VISIBLE);
                animationBackView.startAnimation(animationSet);
            }
        });
        animationImageView.startAnimation(animation);
    }

    /**
     * Throttled to one run per 100 ms. One gate key, or two or more keys of any kind, leads to
     * startGateSearch. One key of another kind goes to showCurrentKey. A null or empty map clears
     * the current key, and also the search state unless a user search is running.
     */
    private void checkKeyCount() {

        Log.e("DefaultPassFragment", "enter checkKeyCount");
        if (System.currentTimeMillis() - lastCheckTime < 100) {
            return;
        }

        Log.d("DefaultPassFragment", "invoke checkKeyCount mClickSearchFlag " + clickSearching);
        Map<String, WraperKey> wrapperKeys = keyManager.getWrapKeys();
        if (wrapperKeys != null && !wrapperKeys.isEmpty()) {
            if (wrapperKeys.size() == 1) {
                // The map has exactly one entry here; the loop with break just takes its value.
                for (WraperKey key : wrapperKeys.values()) {
                    keyNameView.setVisibility(View.VISIBLE);

                    if (key.getCategory() == KeyCategory.GATE) {
                        setAutoOpen(false);
                        setClickSearching(false);

                        if (!autoSearching && !isHidden()) {
                            resetSearchState();
                            startGateSearch();
                        }
                    } else {
                        showCurrentKey(key);
                    }
                    break;
                }
            } else if (wrapperKeys.size() > 1) {
                keyNameView.setVisibility(View.VISIBLE);

                currentKey = null;
                keyNameView.setText("");

                setAutoOpen(false);
                setClickSearching(false);

                if (!autoSearching && !isHidden()) {
                    resetSearchState();
                    startGateSearch();
                }
            }
        } else {
            if (!clickSearching) {
                resetSearchState();
            }
            clearCurrentKey();
        }

        // Updated only on runs that pass the throttle, so dropped calls do not extend the window.
        lastCheckTime = System.currentTimeMillis();
    }

    /**
     * All four section callbacks ignore their argument and recheck the whole key map.
     */
    @Override
    public void onSectionUpdated(SectionWrapKeys sectionKey) {
        checkKeyCount();
    }

    @Override
    public void onCategoryRemoved(KeyCategory category) {
        checkKeyCount();
    }

    @Override
    public void onSectionAdded(SectionWrapKeys sectionKey) {
        checkKeyCount();
    }

    @Override
    public void onSectionsChanged() {
        checkKeyCount();
    }

    /**
     * The fragment becomes the scanner listener unless the manager's getCount() returns 2, in
     * which case only an error is logged.
     */
    public void registerKeyListener() {
        if (ScanDeviceManager.getInstance(getContext()).getCount() != 2) {
            keyManager.setListener(this);
        } else {
            Log.e("DefaultPassFragment", "startListen: addOnDataChangeListener fail");
        }
    }

    public void unregisterKeyListener() {
        keyManager.clearListener();
    }

    /**
     * The overlay and search flags are cleared before stopping, so onStart never finds a leftover
     * pulse.
     */
    @Override
    public void onStop() {
        clearSearchAnimation();
        super.onStop();
    }

    /**
     * Binds one carousel card. It needs the fragment to be attached and to be a
     * DefaultPassFragment for click analytics.
     */
    static class CircleHolder extends BaseViewHolder<RouletteCard> {

        private final ImageView iconView;
        private final TextView nameView;

        private CircleHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

        public void bindPosition(RouletteCard card) {
            // Tags the item view with the adapter position that CircleAdapter just stored in the
            // card.
            itemView.setTag(card.mPosition);
        }

        public void bindItem(BaseFragment fragment, RouletteCard item) {
            // Binding is skipped when the fragment is detached, because Glide and the window
            // metrics below both need its activity.
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }

            // placeholderIcon serves as both the placeholder and the error image.
            Glide.with(fragment).load(item.imageUrl).placeholder(item.placeholderIcon).error(item.placeholderIcon).into(iconView);

            nameView.setText(item.iconName);

            DisplayMetrics dm = new DisplayMetrics();
            fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Each card is a third of the screen width, so three cards fit across the carousel.
            params.width = dm.widthPixels / 3;
            itemView.setLayoutParams(params);

            OnClickHelper.ClickLink link = new OnClickHelper.ClickLink();
            link.link = item.clickLink;

            ((ViewGroup) itemView).getChildAt(0)
                    .setOnClickListener(v -> onItemClick(link, fragment, v));
        }
        /**
         * Passes the card's link to OnClickHelper, then logs the label that linkNames holds for
         * that link. The cast requires the holder's fragment to be DefaultPassFragment.
         */
        final void onItemClick(OnClickHelper.ClickLink link, BaseFragment fragment, View v) {
            Logger.debug("CircleHolder", link.link);
            OnClickHelper.handleClick(fragment, link);
            Analytics.onEvent(getContext(), "Click_Pass", ((DefaultPassFragment) fragment).linkNames.get(link.link));
        }
    }

    /**
     * Adapter for the carousel. It maps any adapter position back onto the shared card list.
     */
    private static class CircleAdapter extends BaseListAdapter<RouletteCard, CircleHolder> {
        private CircleAdapter(BaseFragment fragment, List<RouletteCard> beans) {
            super(fragment, beans);
        }

        @Override
        protected CircleHolder newHolder(ViewGroup parent, int viewType) {
            return new CircleHolder(getInflater().inflate(R.layout.circle_recycler_item, parent, false));
        }

        @Override
        protected void bindItem(CircleHolder holder, int position) {
            // The list must be non-empty whenever this runs, because its size is the divisor. For
            // example, with 5 cards, position 7 binds card 7 % 5 = 2.
            RouletteCard card = getItems().get(position % getItems().size());
            holder.bindItem(getFragment(), card);
            // The card is shared by every position that maps onto it, so mPosition holds whichever
            // position was bound last.
            card.mPosition = position;
            holder.bindPosition(card);
        }
    }
}
