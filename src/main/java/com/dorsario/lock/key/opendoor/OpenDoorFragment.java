/*
 * Shows a door-opening panel that either opens the key passed in the arguments right away or scans
 * for nearby devices and lists the matching keys so the user can pick one. A MessageHandler drives
 * the search with three message codes: 2 picks the first step after a short delay, 3 polls for
 * keys to add to the list, and 1 ends the search after ten seconds. Picking a key calls
 * openWithKey, which stops the search and creates an OpenDoorPresenter; the presenter reports back
 * through onResult and onMessage, which update the OpenDoorContentView. A broadcast receiver shows
 * the score reported after an opening, and gate keys that share a group are shown as one row with
 * a horizontally scrolling strip of keys.
 */
package com.dorsario.lock.key.opendoor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.event.BaseEvent;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.handler.MessageHandler;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.component.helper.ViewUtils;
import com.dorsario.component.views.HorizontalListView;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.UserKeyInfoManager;
import com.dorsario.lock.ad.AdCacheManager;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.KeyListDialogFragment;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.key.results.CodeResult;
import com.dorsario.lock.key.results.KeyResult;
import com.dorsario.lock.key.results.ProgressResult;
import com.dorsario.lock.keyaccess.KeyLogHelper;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.response.ParkingLockResponse;
import com.dorsario.lock.library.scan.BluetoothScanner;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.nfclibrary.ConciseNfcKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener, handler callback and presenter listener, so all UI state lives
 * in the fields below and is changed only from these callbacks.
 */
public class OpenDoorFragment extends BaseFragment implements View.OnClickListener, MessageHandler.MessageCallback, OpenDoorCallback {
    /**
     * Key being opened; set from the arguments, by the single-key auto pick in message 2, and by
     * openWithKey, and later used for the ad request and for the KeyResult posted in
     * onDestroyView.
     */
    private KeyBean selectedKey;
    private RecyclerView deviceRecyclerView;
    private Animation loadingAnimation;
    /**
     * Delivers messages back to handleMessage: 1 is the search timeout, 2 the delayed start, 3 a
     * device list refresh.
     */
    private Handler mHandler = new MessageHandler(this);
    private ImageView loadingIcon;
    private TextView loadingNameText;
    private ImageView closeIcon;
    private ImageView keyIcon;
    private OpenDoorContentView openDoorView;
    private FragmentDeviceListAdapter deviceAdapter;
    private OpenDoorPresenter openTask;
    private BluetoothScanner nfcScanner;
    private TextView searchTimeoutText;

    /**
     * Stays null until setPendingKeys or setKeysFromServer runs; message 3 checks it to choose
     * which query refreshes the list.
     */
    private Collection<KeyBean> pendingKeys;
    /**
     * True only between startSearch and stopSearch; it lets showDeviceList queue the next poll and
     * lets the refresh icon restart a search only when none is running.
     */
    private boolean searching = false;
    private boolean paused = false;
    /**
     * Set when a parking lock response arrives, so the close icon can dismiss the panel even
     * though the presenter may still report that it is opening.
     */
    private boolean openSucceeded;
    /**
     * Set when a non-parking result is shown and cleared by a new open or by an error;
     * onDestroyView reads it to decide whether to post a KeyResult.
     */
    private boolean openPending;

    /**
     * Posted 3500 ms after a result is shown; every user action on the panel removes it first so a
     * stale timer cannot act after the user has moved on.
     */
    Runnable hideOpenViewTask = FragmentFinishTask.create(this);
    /**
     * Re-enables the open button; onOpenButtonClick posts it one second after each click so rapid
     * taps cannot start and stop an opening repeatedly.
     */
    Runnable enableOpenButtonTask = new Runnable() {
        @Override
        public void run() {
            openDoorView.imageview_open.setEnabled(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_door, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nfcScanner = BluetoothScanner.getInstance(getContext());
        // A null key here selects search mode; the arguments bundle itself must be present or this
        // line throws.
        selectedKey = getArguments().getParcelable("extra.key");

        keyIcon = (ImageView) view.findViewById(R.id.dialog_iv_key);
        loadingIcon = (ImageView) view.findViewById(R.id.dialog_iv_loading);
        loadingNameText = (TextView) view.findViewById(R.id.dialog_tv_loading_name);
        openDoorView = (OpenDoorContentView) view.findViewById(R.id.dialog_ov_openview);
        searchTimeoutText = (TextView) view.findViewById(R.id.dialog_tv_search_timeout);
        closeIcon = (ImageView) view.findViewById(R.id.dialog_iv_close);
        closeIcon.setOnClickListener(this);
        keyIcon.setOnClickListener(this);
        loadingIcon.setOnClickListener(this);
        searchTimeoutText.setOnClickListener(this);
        openDoorView.imageview_open.setOnClickListener(OpenButtonClickListener.create(this));
        openDoorView.btn_open_ds.setOnClickListener(RetryOpenClickListener.create(this));
        openDoorView.btn_retry.setOnClickListener(ReopenClickListener.create(this));

        // Registered for the result broadcast on every view creation and unregistered in
        // onDestroyView, so the two calls stay paired per view.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorsario.lock.library.report.RESULT");
        getActivity().registerReceiver(resultReceiver, filter);

        // Must run before openWithKey or startSearch, because both touch deviceRecyclerView and
        // startSearch starts loadingAnimation.
        initDeviceList(view);
        if (selectedKey != null) {
            openWithKey(selectedKey);
        } else {
            // Without a key, message 2 runs 150 ms later and chooses between opening the only
            // usable key and starting a search.
            mHandler.sendEmptyMessageDelayed(2, 150);
        }
        subscribeEvent(ProgressResult.class, FragmentKeyAction.create(this));
        subscribeEvent(CodeResult.class, KeysChangedAction.create(this));
    }

    /**
     * Hands the key reload to runAsync together with a result action and a logging error action;
     * the event itself is not read.
     */
    final void reloadKeys(BaseEvent event) {
        runAsync(FragmentDataCallable.getInstance(),
                FragmentCollectionAction.create(this),
                ThrowableLogAction.getInstance());
    }

    static void onKeysReloadError(Throwable throwable) {
    }

    static void onLocalKeysError(Throwable throwable) {
    }

    static void onDeviceListError(Throwable throwable) {
    }

    /**
     * Opens again with the existing presenter, so openWithKey must have run first; nothing happens
     * when checkPassword returns false.
     */
    final void onReopenClick(View view) {
        if (openDoorView.checkPassword()) {
            openTask.open();
            openDoorView.setOpening();
        }
    }

    /**
     * Asks the current presenter for a remote open, clears the earlier success flag, and hides the
     * remote button and the score line until a new result arrives.
     */
    final void onRetryOpenClick(View view) {
        openSucceeded = false;
        openDoorView.setOpening();
        openTask.openRemote();
        openDoorView.btn_open_ds.setVisibility(View.GONE);
        openDoorView.tv_bottom_alert.setVisibility(View.GONE);
    }

    /**
     * The same button toggles: while the presenter is opening it stops, otherwise it opens the key
     * the panel currently shows.
     */
    final void onOpenButtonClick(View view) {
        if (openTask != null && openTask.isOpening()) {
            stopOpening();
        } else {
            openWithKey(openDoorView.keyBean);
        }
        openDoorView.imageview_open.setEnabled(false);
        // Removing the pending task before posting restarts the one-second lockout on each click
        // instead of stacking several tasks.
        openDoorView.imageview_open.removeCallbacks(enableOpenButtonTask);
        openDoorView.imageview_open.postDelayed(enableOpenButtonTask, 1000);
    }

    /**
     * Puts the UI into scanning mode and restarts the Bluetooth scan, then arms the ten-second
     * timeout and asks for an immediate list refresh.
     */
    private void startSearch() {
        searching = true;
        loadingNameText.setText(R.string.open_door_list_hint_select_key);
        searchTimeoutText.setVisibility(View.GONE);
        deviceRecyclerView.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.INVISIBLE);
        loadingNameText.setVisibility(View.VISIBLE);
        loadingIcon.setImageResource(R.drawable.dialog_fragment_door_loading);
        loadingIcon.startAnimation(loadingAnimation);
        // While BootstrapScanHelper is running its scan is left untouched; otherwise the scan is
        // stopped and started again so each search begins fresh, and only when Bluetooth is on.
        if (!BootstrapScanHelper.getInstance(getContext()).isRunning()) {
            if (nfcScanner.isScanning())
                nfcScanner.stopScan();
            if (nfcScanner.isBluetoothEnabled())
                nfcScanner.startScan();
        }
        // Removing message 1 before sending it again resets the timeout to a full 10 000 ms on
        // each restart.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 10_000);
        mHandler.sendEmptyMessage(3);
    }

    /**
     * Returns the UI to the retry state and stops the polling (3) and the timeout (1), so no
     * refresh or timeout fires after the search ends.
     */
    private void stopSearch() {
        searching = false;
        loadingNameText.setText(R.string.open_door_hint_retry);
        loadingIcon.clearAnimation();
        loadingIcon.setImageResource(R.drawable.ic_open_device_refresh);
        // While the open panel is visible the refresh icon stays hidden, so it does not cover the
        // panel.
        if (openDoorView.getVisibility() != View.VISIBLE)
            loadingIcon.setVisibility(View.VISIBLE);
        if (!BootstrapScanHelper.getInstance(getContext()).isRunning() && nfcScanner.isScanning())
            nfcScanner.stopScan();
        mHandler.removeMessages(3);
        mHandler.removeMessages(1);
    }

    /**
     * Sets up the spinning loading animation (500 ms per turn with a linear interpolator) and the
     * device list with a fade-in of 300 ms for each added row.
     */
    private void initDeviceList(View view) {
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.one_key_loading);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        loadingAnimation.setInterpolator(linearInterpolator);
        loadingAnimation.setDuration(500);

        deviceRecyclerView = (RecyclerView) view.findViewById(R.id.rv_device_list_searched);
        deviceRecyclerView.setVisibility(View.VISIBLE);
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                // Leaves a gap of 10 raw pixels above every row; the value is not converted from
                // dp.
                outRect.top = 10;
            }
        });
        jp.wasabeef.recyclerview.animators.FadeInAnimator itemAnimator = new jp.wasabeef.recyclerview.animators.FadeInAnimator();
        itemAnimator.setAddDuration(300);
        deviceRecyclerView.setItemAnimator(itemAnimator);
        deviceAdapter = new FragmentDeviceListAdapter();
        deviceRecyclerView.setAdapter(deviceAdapter);
    }

    static Collection getLocalKeyValuesAgain() {
        return UserKeyInfoManager.loadAllKeys().values();
    }

    /**
     * Returns the value view of the map that loadAllKeys gives back, so it holds every locally
     * stored key.
     */
    static Collection getLocalKeyValues() {
        return UserKeyInfoManager.loadAllKeys().values();
    }

    @Override
    public void handleMessage(Message message) {
        // Dropping queued messages with the same code first means a burst of refresh requests, for
        // example several 3s sent close together, runs only one query.
        mHandler.removeMessages(message.what);
        if (message.what == 1) {
            // On timeout the polling stops too; an empty list then shows the timeout text in place
            // of the list and the open panel, while a non-empty list stays visible.
            mHandler.removeMessages(3);
            if (deviceAdapter.getItemCount() == 0) {
                deviceRecyclerView.setVisibility(View.GONE);
                searchTimeoutText.setVisibility(View.VISIBLE);
                openDoorView.setVisibility(View.GONE);
                loadingNameText.setVisibility(View.VISIBLE);
            }
            stopSearch();
        } else if (message.what == 2) {
            // Auto-opens only when BootstrapScanHelper is running and exactly one effective key
            // exists; with two keys, or with the helper idle, a normal search starts instead.
            Map<String, KeyBean> effectiveKeys = UserKeyInfoManager.getEffectiveKeys(getContext());
            if (BootstrapScanHelper.getInstance(getContext()).isRunning() && effectiveKeys.size() == 1) {
                Log.i("OpenDoorFragment", "effectiveKeys.size() == 1");
                selectedKey = effectiveKeys.values().iterator().next();
                openWithKey(selectedKey);
            } else {
                startSearch();
            }
        } else if (message.what == 3) {
            // Before any pending keys are stored the list is filled from FragmentQueryCallable;
            // afterwards PendingKeysCallable is used with its own consumer and error action.
            if (pendingKeys == null) {
                runAsync(FragmentQueryCallable.getInstance(),
                        CollectionConsumer.create(this),
                        ErrorLogAction.getInstance());
            } else {
                runAsync(PendingKeysCallable.create(this),
                        ListConsumer.create(this),
                        FragmentErrorAction.getInstance());
            }
        }
    }

    /**
     * Stores the keys and requests a list refresh at once, so the new source is used without
     * waiting for the next poll.
     */
    final void setPendingKeys(Collection pendingKeys) {
        this.pendingKeys = pendingKeys;
        mHandler.sendEmptyMessage(3);
    }

    /**
     * Does the same as setPendingKeys: stores the collection and triggers message 3.
     */
    final void setKeysFromServer(Collection pendingKeys) {
        this.pendingKeys = pendingKeys;
        mHandler.sendEmptyMessage(3);
    }

    /**
     * Returns the values of the map that collectEffectiveKeys builds from the stored pending keys.
     */
    final Collection getEffectiveKeyValues() {
        return UserKeyInfoManager.collectEffectiveKeys(getContext(), pendingKeys).values();
    }

    /**
     * Appends only keys that are not listed yet; addDevices removes the already-listed keys from
     * the passed collection itself, so callers must pass a modifiable collection.
     */
    final void showDeviceList(Collection devices) {
        deviceAdapter.addDevices(devices);
        // While a search is running, each delivered batch queues the next refresh 100 ms later,
        // so the list keeps polling until stopSearch or the timeout ends the search.
        if (searching)
            mHandler.sendEmptyMessageDelayed(3, 100);
    }

    /**
     * Ends the hosting activity and with it this fragment.
     */
    final void finishActivity() {
        getActivity().finish();
    }

    /**
     * Dispatches the clicks of the close icon, refresh icon, key icon and timeout text registered
     * in onViewCreated.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_iv_close: {
                // The auto-hide timer is cancelled first so it cannot fire after the user has
                // closed the panel or left.
                openDoorView.removeCallbacks(hideOpenViewTask);
                if (openDoorView.getVisibility() == View.VISIBLE) {
                    // With the panel open, closing is allowed only when a presenter exists and is
                    // idle, or when the open already succeeded; otherwise the tap is ignored.
                    if ((openTask != null && !openTask.isOpening())
                            || openSucceeded) {
                        stopOpening();
                        openDoorView.setVisibility(View.GONE);
                        // Rotates the close icon back to 0, undoing the 90 degree turn from
                        // openWithKey, then clears the list and searches again.
                        closeIcon.animate().rotation(0).setDuration(100).start();
                        deviceAdapter.clearDevices();
                        startSearch();
                    }
                } else {
                    // With no panel open, the close icon leaves the screen with a slide-out
                    // transition.
                    getActivity().onBackPressed();
                    getActivity().overridePendingTransition(0, R.anim.anim_slide_bottom_out);
                }
                break;
            }
            case R.id.dialog_iv_loading: // Refresh icon: restart the search when idle
            {
                if (!searching) {
                    deviceAdapter.clearDevices();
                    startSearch();
                }
                break;
            }
            case R.id.dialog_iv_key: // Key icon: show the key list
            {
                // Before the key list dialog opens, any running opening is reset, the auto-hide
                // timer is cancelled and the search is stopped, so nothing changes behind the
                // dialog.
                if (openTask != null) {
                    openDoorView.showRetry(openTask.isOpening());
                    openTask.reset();
                }
                openDoorView.removeCallbacks(hideOpenViewTask);
                stopSearch();
                KeyListDialogFragment.showDialog(getFragmentManager());
                Analytics.onEvent(TerminusApplication.getInstance(), "Click_Main_Keylist", "打开");
                break;
            }
            case R.id.dialog_tv_search_timeout: // Click search timeout text
            {
                startSearch();
                break;
            }
        }
    }

    /**
     * A parking lock response only marks success and shows the lock state, with no auto-hide;
     * every other result is shown, hides itself after 3.5 s and requests an ad for the selected
     * key.
     */
    @Override
    public void onResult(LockResult result) {
        if (result instanceof ParkingLockResponse) {
            openSucceeded = true;
            openDoorView.setDoorState(((ParkingLockResponse) result).isOpened());
        } else {
            openPending = true;
            openDoorView.showResult(result);
            openDoorView.postDelayed(hideOpenViewTask, 3500);
            AdCacheManager.getInstance()
                    .requestOpenDoorAd(selectedKey);
        }
    }

    /**
     * Failure path: clearing openPending keeps onDestroyView from posting a KeyResult, and the key
     * icon is shown again so another key can be chosen.
     */
    @Override
    public void onMessage(int status, String errorMessage) {
        openPending = false;
        openDoorView.showError(status, errorMessage);
        keyIcon.setVisibility(View.VISIBLE);
        AdCacheManager.getInstance()
                .cancelKeyAdSubscription();
        Analytics.onEvent(getContext(), "Click_Main_Openbutton", "开锁（失败）");
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set here and cleared in onResume, so it is true only while the fragment is paused.
        paused = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search is stopped only when BootstrapScanHelper is idle, so a scan owned by that
        // helper keeps running.
        if (!BootstrapScanHelper.getInstance(getContext()).isRunning())
            stopSearch();
        openDoorView.removeCallbacks(hideOpenViewTask);
        getActivity().unregisterReceiver(resultReceiver);
        if (openTask != null)
            openTask.reset();
        // Clears every queued message and runnable, including a pending message 2, so nothing
        // reaches the handler after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        searching = false;
        // An open still pending when the view goes away is reported to the rest of the app as a
        // KeyResult for the last selected key. onMessage clears the flag, so failures are not
        // reported this way.
        if (openPending) {
            KeyResult keyResult = new KeyResult(selectedKey);
            EventBusHelper.getInstance().post(keyResult);
        }
    }

    /**
     * Reads isOpening before reset so the retry view reflects the state the opening was in, then
     * cancels the auto-hide timer and the ad subscription.
     */
    public void stopOpening() {
        if (openTask != null) {
            openDoorView.showRetry(openTask.isOpening());
            openTask.reset();
        }
        openDoorView.removeCallbacks(hideOpenViewTask);
        AdCacheManager.getInstance()
                .cancelKeyAdSubscription();
    }

    /**
     * Starts a fresh opening with a new presenter for the given key and switches the screen from
     * the list to the open panel.
     */
    public void openWithKey(KeyBean keyBean) {
        openSucceeded = false;
        closeIcon.setImageResource(R.drawable.dialog_fragment_open_close);
        closeIcon.animate().rotation(90).setDuration(100).start();
        openPending = false;
        openDoorView.removeCallbacks(hideOpenViewTask);
        selectedKey = keyBean;
        // stopSearch may make the loading icon visible because the panel is still hidden at this
        // point, so the icon is hidden again right after it.
        stopSearch();
        loadingIcon.setVisibility(View.GONE);
        loadingIcon.clearAnimation();
        // A new presenter is created for every open; the listener is set before open so the first
        // callbacks already reach this fragment.
        openTask = new OpenDoorPresenter(getContext(), keyBean);
        openTask.setListener(this);
        openTask.open();
        loadingIcon.setVisibility(View.GONE);
        loadingNameText.setVisibility(View.GONE);
        deviceRecyclerView.setVisibility(View.GONE);
        openDoorView.setVisibility(View.VISIBLE);
        openDoorView.setKey(selectedKey);
        openDoorView.setOpening();
    }

    /**
     * Handles the result broadcast: the JSON in the data extra carries a Score, which is shown in
     * the panel when the app is in the foreground and otherwise written as a key log message.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.dorsario.lock.library.report.RESULT")) {
                String data = intent.getStringExtra("data");
                try {
                    // An empty or missing extra is ignored; malformed JSON throws into the catch
                    // below, which only prints the stack trace.
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        // optString returns an empty string when Score is missing, so the score
                        // text then ends without a number.
                        String integral = jsonObject.optString("Score");
                        if (ViewUtils.isAppInForeground(context)) {
                            showIntegral(integral);
                        } else {
                            ConciseNfcKey nfcKey = ConciseNfcKey.createEmpty();
                            nfcKey.errorMessage = "开门成功+" + integral + "分，"
                                    + "打开示例APP查看当前总积分";
                            KeyLogHelper.reportKeyLog(context, nfcKey, false);
                        }
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
    };

    /**
     * Shows the score line in white and animates the score layout in and out again.
     */
    private void showIntegral(String integral) {
        openDoorView.tv_bottom_alert.setVisibility(View.VISIBLE);
        openDoorView.tv_bottom_alert.setText(getString(R.string.open_door_integral) + integral);
        SpannableString spannableString = new SpannableString(openDoorView.tv_bottom_alert.getText());
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
        // The span covers the whole text, from 0 to its length, so the resource text and the score
        // both become white.
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        openDoorView.tv_bottom_alert.setText(spannableString);

        AnimatorSet showSet = new AnimatorSet();
        // The show and hide sets start together, but the hide set waits 1000 ms: 0 to 500 ms the
        // layout rises 30 dp into place while fading and scaling from 0.6 to 1, it then holds for
        // 500 ms, and from 1000 to 1500 ms it moves 30 dp up and fades out.
        showSet.playTogether(ObjectAnimator.ofFloat(openDoorView.dianlog_score_ll, "translationY", DensityUtils.dpToPx(getActivity(), 30), 0),
                ObjectAnimator.ofFloat(openDoorView.dianlog_score_ll, "alpha", 0.6f, 1f),
                ObjectAnimator.ofFloat(openDoorView.dianlog_score_ll, "scaleX", 0.6f, 1f),
                ObjectAnimator.ofFloat(openDoorView.dianlog_score_ll, "scaleY", 0.6f, 1f));
        showSet.setDuration(500).start();
        AnimatorSet hideSet = new AnimatorSet();
        hideSet.playTogether(ObjectAnimator.ofFloat(openDoorView.dianlog_score_ll, "translationY", 0, -DensityUtils.dpToPx(getActivity(), 30)),
                ObjectAnimator.ofFloat(openDoorView.dianlog_score_ll, "alpha", 1f, 0f));
        hideSet.setStartDelay(1000);
        hideSet.setDuration(500).start();
    }

    /**
     * Keeps the found keys in the order they were added; rows are only appended or cleared all at
     * once.
     */
    private class FragmentDeviceListAdapter extends RecyclerView.Adapter {
        private LayoutInflater mInflater;
        /**
         * Backing list for the rows; addDevices appends and clearDevices empties it.
         */
        private List<KeyBean> devices;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((DeviceViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public FragmentDeviceListAdapter() {
            devices = new ArrayList<>();
            mInflater = LayoutInflater.from(getContext());
        }

        public DeviceViewHolder createHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(mInflater.inflate(R.layout.item_open_device, null));
        }

        public void bindHolder(DeviceViewHolder holder, int position) {
            holder.bind(devices.get(position));
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        /**
         * Adds the keys that are not listed yet; of a gate group (type 9 or 95)
         * only the first key is kept.
         *
         * @param keys scanned keys
         **/
        public void addDevices(Collection<KeyBean> keys) {
            // Uses KeyBean equality to drop keys already listed; this changes the caller's
            // collection.
            keys.removeAll(devices);
            // New keys are appended, so the inserted range starts at the old size.
            int headPos = devices.size();
            boolean canAdd = false;

            for (KeyBean key : keys) {

                // For a gate key in a group the group counts as one row: with a listed key of
                // group 7 and a batch holding two group 7 keys and one key of group 0, only the
                // group 0 key is added. The second key of a new group is also skipped, because the
                // first one is already in devices when it is checked.
                if (key.type == 9 ||
                        key.type == 95) {

                    if (key.groupId > 0) {

                        canAdd = true;
                        for (int i = 0; i < devices.size(); i++) {

                            KeyBean oldKey = devices.get(i);

                            if (key.groupId == oldKey.groupId) {
                                canAdd = false;
                                break;
                            }
                        }

                        if (canAdd) {
                            devices.add(key);
                        }
                    } else {
                        devices.add(key);
                    }
                } else {
                    devices.add(key);
                }
            }

            // Notifies only the appended range; when nothing was added the count is zero.
            notifyItemRangeInserted(headPos, devices.size() - headPos);
        }

        /**
         * Empties the list and redraws every row; it is called before each user-started search.
         */
        public void clearDevices() {
            devices.clear();
            notifyDataSetChanged();
        }

    }

    /**
     * Shows one key, or one whole gate group, as a row; its click opens single keys only.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView addressText;
        private TextView nameText;
        private KeyBean keyBean;
        private FrameLayout gateGroup;

        public DeviceViewHolder(View view) {
            super(view);
            addressText = (TextView) view.findViewById(R.id.tv_open_device_address);
            nameText = (TextView) view.findViewById(R.id.tv_open_device_name);
            gateGroup = (FrameLayout) view.findViewById(R.id.fl_open_device_gate_group);
            view.setOnClickListener(this);
        }

        /**
         * Chooses the category text and icon from the key type, using one table for keys with
         * isTerminusKey and another, with village and house names, for the rest.
         */
        public void bind(KeyBean key) {
            keyBean = key;

            int iconResId;

            if (key.isTerminusKey) {
                switch (key.type) {
                    case 8: {
                        addressText.setText(R.string.key_cate_talk);
                        iconResId = R.drawable.ic_device_talk;
                        break;
                    }
                    case 11: {
                        addressText.setText(R.string.device_cate_elevator);
                        iconResId = R.drawable.ic_device_elevator;
                        break;
                    }
                    case 6: {
                        addressText.setText(R.string.key_cate_village);
                        iconResId = R.drawable.ic_device_village;
                        break;
                    }
                    case 0: {
                        addressText.setText(R.string.key_cate_home);
                        iconResId = R.drawable.ic_device_home;
                        break;
                    }
                    case 13: {
                        addressText.setText(R.string.key_cate_hotel);
                        iconResId = R.drawable.ic_device_hotel;
                        break;
                    }
                    case 5: {//单元门（楼栋）
                        addressText.setText(R.string.key_cate_building);
                        iconResId = R.drawable.build_door_icon;
                        break;
                    }
                    case 10: {//车库门（地锁）
                        addressText.setText(R.string.key_cate_garage);
                        iconResId = R.drawable.ds_door_icon;
                        break;
                    }
                    case 9: {//园区门
                        addressText.setText(R.string.key_cate_gate);
                        iconResId = R.drawable.ic_device_gate;
                        break;
                    }
                    default: {
                        addressText.setText(R.string.key_cate_other);
                        iconResId = R.drawable.ic_device_other;
                        break;
                    }
                }
            } else {
                // Looks up house and village on every bind; either may be null, and the text below
                // then uses an empty part.
                HouseBean house = LockKeyDatabase.getInstance()
                        .findHouseById(key.houseId);
                VillageBean villageBean = LockKeyDatabase.getInstance()
                        .findVillageByKey(key);
                switch (key.type) {
                    case 11: //电梯
                    case 99:
                    case 100: {

                        // Builds text as village name, a bar, then house name: a missing village
                        // and a house named A give |A.
                        addressText.setText(new StringBuilder()
                                .append(villageBean != null ? villageBean.name : "")
                                .append("|")
                                .append(house != null && !TextUtils.isEmpty(house.name)
                                        ? house.name : "").toString());
                        iconResId = R.drawable.ic_device_elevator;

                        break;
                    }
                    case 6:
                    case 96:
                    {
                        addressText.setText(new StringBuilder()
                                .append(villageBean != null ? villageBean.name : "")
                                .append("|")
                                .append(house != null && !TextUtils.isEmpty(house.name)
                                        ? house.name : "").toString());
                        iconResId = R.drawable.ic_device_village;
                        break;
                    }
                    case 0: {
                        addressText.setText(R.string.key_cate_home);
                        iconResId = R.drawable.ic_device_home;
                        break;
                    }
                    case 10: {
                        addressText.setText(R.string.key_cate_garage);
                        iconResId = R.drawable.ds_door_icon;
                        break;
                    }
                    case 13: {
                        addressText.setText(R.string.key_cate_hotel);
                        iconResId = R.drawable.ic_device_hotel;
                        break;
                    }
                    case 95:
                    {
                        if (TextUtils.isEmpty(key.groupName)) {
                            addressText.setText(new StringBuilder()
                                    .append(villageBean != null ? villageBean.name : "")
                                    .append("|")
                                    .append(house != null && !TextUtils.isEmpty(house.name)
                                            ? house.name : "").toString());
                        } else {
                            addressText.setText(key.groupName);
                        }
                        iconResId = R.drawable.ic_device_gate;
                        break;
                    }
                    case 97: {//单元门（楼栋）
                        addressText.setText(new StringBuilder()
                                .append(villageBean != null ? villageBean.name : "")
                                .append("|")
                                .append(house != null && !TextUtils.isEmpty(house.name)
                                        ? house.name : "").toString());
                        iconResId = R.drawable.build_door_icon;
                        break;
                    }
                    case 98: {//车库门（地锁）
                        // Without a village the garage category text is shown in place of the
                        // village and house text.
                        if (villageBean == null) {
                            addressText.setText(R.string.key_cate_garage);
                        } else {
                            addressText.setText(new StringBuilder()
                                    .append(villageBean.name)
                                    .append("|")
                                    .append(house != null && !TextUtils.isEmpty(house.name)
                                            ? house.name : "").toString());
                        }
                        iconResId = R.drawable.ds_door_icon;
                        break;
                    }
                    case 101: {
                        addressText.setText(new StringBuilder()
                                .append(villageBean != null ? villageBean.name : "")
                                .append("|")
                                .append(house != null && !TextUtils.isEmpty(house.name)
                                        ? house.name : "").toString());
                        iconResId = R.drawable.ic_device_village;
                        break;
                    }
                    default: {
                        // Only the icon is chosen here; the address text is left as it was.
                        iconResId = R.drawable.ic_device_other;
                        break;
                    }
                }
            }

            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's minimum size first.
            Drawable iconDrawable = getResources().getDrawable(iconResId);
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            addressText.setCompoundDrawables(iconDrawable, null, null, null);

            nameText.setText(key.name);

            // A gate key in a group replaces the name with the scrolling strip and returns; every
            // other row resets both views, because holders are reused for other keys.
            if (key.type == 95 || key.type == 9) {
                if (key.groupId > 0) {
                    nameText.setVisibility(View.GONE);
                    gateGroup.setVisibility(View.VISIBLE);
                    gateGroup.removeAllViews();
                    // The strip is rebuilt on every bind, after the old one is removed, so it
                    // always matches the bound key's group.
                    gateGroup.addView(buildGateGroup());
                    return;
                }
            }
            nameText.setVisibility(View.VISIBLE);
            gateGroup.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Rows of a group do not open on a row click; their keys open through the strip's item
            // click.
            if (keyBean.groupId <= 0) {
                openWithKey(keyBean);
            }
        }

        /**
         * Builds the strip for the bound key's group, loading the group's keys from the database,
         * or using the key alone when it has no group.
         */
        private View buildGateGroup() {
            final ArrayList<KeyBean> groupKeys;
            if (keyBean.groupId > 0) {
                groupKeys = LockKeyDatabase.getInstance().findKeysByGroup(keyBean.groupId);
            } else {
                groupKeys = new ArrayList<>();
                groupKeys.add(keyBean);
            }

            // The adapter and the scroll listener share this sorted list, so its first and last
            // entries are the strip's ends.
            Collections.sort(groupKeys, new KeyBean.SortComparator());

            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_open_device_gates, null);
            final View previous = view.findViewById(R.id.rl_gate_pre);
            // The strip starts at its first key, so the previous button starts disabled with the
            // disabled image.
            previous.setEnabled(false);
            final View next = view.findViewById(R.id.rl_gate_next);
            final ImageView pre_imgIV = (ImageView) view.findViewById(R.id.pre_img);
            pre_imgIV.setBackgroundResource(R.drawable.bg_one_key_public_next_unenable);

            final ImageView nextIV = (ImageView) view.findViewById(R.id.next_img);

            // The next arrow shows as enabled only when the group has more than three keys.
            if (groupKeys.size() <= 3) {
                nextIV.setBackgroundResource(R.drawable.bg_one_key_public_next_unenable);
            } else {
                nextIV.setBackgroundResource(R.drawable.bg_one_key_public_next_enable);
            }

            final HorizontalListView keysList = (HorizontalListView) view.findViewById(R.id.keys_list);
            previous.setOnClickListener(ViewClickListener.create(keysList));
            next.setOnClickListener(ListClickListener.create(keysList, groupKeys));

            final GateAdapter gateAdapter = new GateAdapter(groupKeys);
            keysList.setAdapter(gateAdapter);
            keysList.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

            keysList.setOnItemClickListener(ItemSelectListener.create(this, gateAdapter));

            //需要监听 此时 界面上出现了 第一个 端点 还是出现了 最后一个 端点
            keysList.setOnScrollStateChangedListener(ScrollStateListener.create(gateAdapter, keysList, groupKeys, pre_imgIV, previous, nextIV, next));

            return view;
        }

        /**
         * Opens the tapped key of the strip with the normal openWithKey flow.
         */
        final void onItemClick(GateAdapter gateAdapter, AdapterView<?> parent, View view, int position, long id) {
            KeyBean keyBean = gateAdapter.getKeyAt(position);
            openWithKey(keyBean);
        }

        /**
         * When scrolling stops, each arrow is disabled if the visible edge key has the same cipher
         * as the group's first or last key, and enabled otherwise.
         */
        static void onScrollStateChanged(GateAdapter gateAdapter, HorizontalListView keysList, ArrayList<KeyBean> groupKeys, ImageView pre_imgIV, View previous, ImageView nextIV, View next, HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
            if (scrollState == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
                KeyBean firstKey = gateAdapter.getKeyAt(keysList.getFirstVisiblePosition());
                KeyBean key = groupKeys.get(0);

                if (TextUtils.equals(firstKey.cipher, key.cipher)) {
                    pre_imgIV.setBackgroundResource(R.drawable.bg_one_key_public_next_unenable);
                    previous.setEnabled(false);
                } else {
                    pre_imgIV.setBackgroundResource(R.drawable.bg_one_key_public_next_enable);
                    previous.setEnabled(true);
                }

                KeyBean lastKey = gateAdapter.getKeyAt(keysList.getLastVisiblePosition());
                key = groupKeys.get(groupKeys.size() - 1);

                if (TextUtils.equals(lastKey.cipher, key.cipher)) {
                    nextIV.setBackgroundResource(R.drawable.bg_one_key_public_next_unenable);
                    next.setEnabled(false);
                } else {
                    nextIV.setBackgroundResource(R.drawable.bg_one_key_public_next_enable);
                    next.setEnabled(true);
                }
            }
        }

        /**
         * Scrolls back by one cell: with the first visible position at 2 and cells 100 px wide, it
         * scrolls to 100.
         */
        static void scrollPrevious(HorizontalListView keysList, int widthOfTableCell) {
            int firstVisiblePosition = keysList.getFirstVisiblePosition() - 1;
            keysList.scrollTo(firstVisiblePosition * widthOfTableCell);
        }

        /**
         * Uses the width of the leftmost child as the cell width and posts a scroll only when keys
         * remain past the last visible one: with 6 keys and position 4 the last one visible, 5 > 4
         * posts it.
         */
        static void adjustRightEdge(HorizontalListView keysList, ArrayList<KeyBean> groupKeys, View next) {
            int widthOfTableCell = keysList.getLeftmostChild().getWidth();
            if (groupKeys.size() - 1 > keysList.getLastVisiblePosition()) {
                keysList.post(ScrollToPositionRunnable.create(keysList, widthOfTableCell));
            }
        }

        /**
         * Scrolls forward by one cell: with the first visible position at 2 and cells 100 px wide,
         * it scrolls to 300.
         */
        static void scrollNext(HorizontalListView keysList, int widthOfTableCell) {
            int firstVisiblePosition = keysList.getFirstVisiblePosition() + 1;
            keysList.scrollTo(firstVisiblePosition * widthOfTableCell);
        }

        /**
         * Posts a scroll only when the strip is not already at its first key.
         */
        static void adjustLeftEdge(HorizontalListView keysList, View previous) {
            int widthOfTableCell = keysList.getLeftmostChild().getWidth();
            if (keysList.getFirstVisiblePosition() > 0) {
                keysList.post(ScrollAdjustRunnable.create(keysList, widthOfTableCell));
            }
        }

        /**
         * Serves the group's keys to the strip; it holds the same list that was sorted in
         * buildGateGroup.
         */
        class GateAdapter extends BaseAdapter {
            private List<KeyBean> keys;

            public GateAdapter(List<KeyBean> keys) {
                this.keys = keys;
            }

            @Override
            public int getCount() {
                // A null list counts as empty.
                return keys != null ? keys.size() : 0;
            }

            /**
             * Throws for a position outside the list, as List.get does.
             */
            public KeyBean getKeyAt(int position){
                return keys.get(position);
            }

            @Override
            public Object getItem(int position) {
                return getKeyAt(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * Builds each cell in code: an icon above a single line of text, reused through the
             * tag holder.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                GateViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new GateViewHolder();
                    LinearLayout cellView = new LinearLayout(getContext());
                    cellView.setOrientation(LinearLayout.VERTICAL);
                    // Five cells fill the screen width minus 20 dp: on a 1080 px screen where 20
                    // dp is 60 px, each cell is 1020 / 5 = 204 px wide.
                    cellView.setLayoutParams(new ViewGroup.LayoutParams(
                            (DensityUtils.getScreenWidth(getContext()) - DensityUtils.dpToPx(getContext(), 20)) / 5,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    cellView.setGravity(Gravity.CENTER);
                    ImageView iconImage = new ImageView(getContext());
                    iconImage.setImageResource(R.drawable.public_item_icon);
                    iconImage.setScaleType(ImageView.ScaleType.CENTER);
                    TextView textView = new TextView(getContext());
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.height = DensityUtils.dpToPx(getContext(), 24);
                    textView.setMaxLines(1);
                    textView.setLayoutParams(layoutParams);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    textView.setTextColor(Color.parseColor("#345463"));
                    textView.setGravity(Gravity.CENTER);
                    cellView.addView(iconImage);
                    cellView.addView(textView);
                    viewHolder.textView = textView;
                    convertView = cellView;
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (GateViewHolder) convertView.getTag();
                }
                // Keys of a group are labelled with their remoteSort number, other keys with their
                // name.
                if (getKeyAt(position).groupId > 0) {
                    viewHolder.textView.setText("" + getKeyAt(position).remoteSort);
                } else {
                    viewHolder.textView.setText("" + getKeyAt(position).name);
                }
                return convertView;
            }

            /**
             * Holds the cell's text view so reused cells skip the lookups.
             */
            class GateViewHolder {
                TextView textView;
            }
        }
    }

}
