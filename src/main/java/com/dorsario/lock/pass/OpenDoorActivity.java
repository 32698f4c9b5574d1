/*
 * Runs a door-open attempt for the key passed in the launching intent: startOpening binds the key
 * to the content view and creates a DoorOpener whose onSuccess and onError callbacks drive that
 * view. Buttons cancel or restart the attempt, retry after a password is submitted, or resend the
 * open command. A non-parking success sets pendingResult and schedules closeRunnable for 3500 ms
 * later; if the activity is destroyed while that flag is set, it requests an ad and posts a
 * KeyResult. A receiver registered while the screen is resumed reports earned score, either as an
 * animation or as a notification.
 */
package com.dorsario.lock.pass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.stat.StatUtils;
import com.dorsario.component.base.BaseFragmentActivity;
import com.dorsario.component.drawable.AppStateUtils;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.component.helper.DisplayUtils;
import com.dorsario.lock.ad.AdCacheManager;
import com.dorsario.lock.key.results.KeyResult;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.response.ParkingLockResponse;
import com.dorsario.lock.nfclibrary.ConciseNfcKey;
import com.dorsario.lock.notify.nfc.KeyNotifier;
import com.dorsario.lock.pass.door.DoorOpener;
import com.dorsario.lock.pass.door.OpenCallback;
import com.dorsario.lock.pass.domain.WraperKey;
import com.dorsario.lock.pass.view.OpenDoorContentView;

import org.json.JSONObject;

/**
 * 打开门锁Activity
 */
public class OpenDoorActivity extends BaseFragmentActivity implements View.OnClickListener, OpenCallback {

    /**
     * Read once in onCreate from the "wraperKey" parcelable extra; onDestroy calls getKey on it
     * whenever pendingResult is set.
     */
    private WraperKey wraperKey;
    private OpenDoorContentView contentView;

    /**
     * Replaced by a new DoorOpener on every startOpening that binds the key, and null until the
     * first one, which is why most uses check for null first.
     */
    private DoorOpener presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_open_door_layout);

        wraperKey = getIntent().getParcelableExtra("wraperKey");
        contentView = (OpenDoorContentView) findViewById(R.id.open_door_view);
        findViewById(R.id.open_door_close).setOnClickListener(this);
        // Each button gets a small listener class that forwards the click back into a
        // package-private method of this activity.
        contentView.openImage.setOnClickListener(OpenButtonClickListener.create(this));
        contentView.dsButton.setOnClickListener(StartOpenClickListener.create(this));
        contentView.retryButton.setOnClickListener(ReopenClickListener.create(this));
        startOpening();

    }
    final void onOpenButtonClick(View view){
        // The same button toggles: while the presenter reports that it is opening, a tap cancels;
        // otherwise the tap starts a fresh attempt.
        if (presenter != null && presenter.isOpening()) {
            // 如果正在开锁，则取消开锁
            cancelOpening();
        } else {
            // 开锁
            startOpening();
        }
        // The button stays disabled for 1000 ms after each tap; removing the pending runnable
        // first keeps at most one re-enable queued.
        contentView.openImage.setEnabled(false);
        contentView.openImage.removeCallbacks(reenableButtonRunnable);
        contentView.openImage.postDelayed(reenableButtonRunnable,1000);
    }

    final void onStartOpenClick(View view){
        contentView.setOpening();
        // Sends the open command again through the presenter made by the last startOpening,
        // calling openLock instead of open.
        presenter.openLock();
        contentView.dsButton.setVisibility(View.GONE);
        contentView.bottomAlertText.setVisibility(View.GONE);
    }

    Runnable reenableButtonRunnable = new Runnable() {
        @Override
        public void run() {
            contentView.openImage.setEnabled(true);
        }
    };

    final void onReopenClick(View view){
        // Restarts only when the content view accepts the submitted password; otherwise nothing
        // changes.
        if (contentView.submitPassword()) {
            DisplayUtils.reset(this);
            startOpening();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is live only between onResume and onPause, so score broadcasts sent while
        // the screen is paused are not received.
        registerReceiver(resultReceiver, new IntentFilter("com.dorsario.lock.library.report.RESULT"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(resultReceiver);
    }

    @Override
    protected void onDestroy() {
        // Pending re-enable and close runnables are removed first, so neither of them runs after
        // the activity is gone.
        contentView.openImage.removeCallbacks(reenableButtonRunnable);
        contentView.removeCallbacks(closeRunnable);
        contentView.showCancelState(presenter != null && presenter.isOpening());
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
        // Only a non-parking success leaves this flag set, so the ad request and the KeyResult
        // event follow only such a success.
        if(pendingResult) {
            AdCacheManager.getInstance().requestOpenDoorAd(wraperKey.getKey());
            KeyResult result = new KeyResult(wraperKey.getKey());
            EventBusHelper.getInstance().post(result);
        }
    }

    private boolean pendingResult;

    private void startOpening(){
        // A new attempt discards any success from the previous one and cancels its scheduled
        // close.
        pendingResult = false;
        contentView.removeCallbacks(closeRunnable);
        contentView.setVisibility(View.VISIBLE);
        // If the key can't be bound the screen starts closing and no open attempt is made.
        if (!contentView.bindKey(wraperKey)) {
            onBackPressed();
            overridePendingTransition(0, R.anim.anim_slide_bottom_out);
            return;
        }
        contentView.setOpening();
        presenter = new DoorOpener(this, wraperKey);
        presenter.setCallback(this);
        presenter.open();
    }

    /**
     * 取消开锁
     */
    public void cancelOpening() {
        // The cancel state depends on whether an open was still in progress before detach.
        contentView.showCancelState(presenter != null && presenter.isOpening());
        if (presenter != null) {
            presenter.detach();
        }
        contentView.removeCallbacks(closeRunnable);
        StatUtils.onEvent(getApplicationContext(), "Click_Main_Openbutton", "取消开锁");
    }

    /**
     * Posted on the content view 3500 ms after a non-parking success, so the screen closes by
     * itself.
     */
    Runnable closeRunnable = ActivityFinishRunnable.create(this);
    final void closeActivity(){
        onBackPressed();
        overridePendingTransition(0, R.anim.anim_slide_bottom_out);
    }

    @Override
    public void onClick(View v) {
        cancelOpening();
        onBackPressed();
        overridePendingTransition(0, R.anim.anim_slide_bottom_out);
    }

    @Override
    public void onSuccess(LockResult result) {
        // A parking-lock response only updates the auto state; it neither sets pendingResult nor
        // schedules a close, so the screen stays open.
        if (result instanceof ParkingLockResponse) {
            ParkingLockResponse response = (ParkingLockResponse) result;
            contentView.setAutoState(response.isOpened());
        } else {
            pendingResult = true;
            contentView.showOpenSuccess(result, wraperKey);
            contentView.postDelayed(closeRunnable, 3500);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Clearing the flag means onDestroy posts no KeyResult after a failure; cancelOpening then
        // detaches the presenter and drops any scheduled close.
        pendingResult = false;
        contentView.showError(errorCode, errorMsg);
        AdCacheManager.getInstance().cancelKeyAdSubscription();
        cancelOpening();
        StatUtils.onEvent(this, "Click_Main_Openbutton", "开锁（失败）");
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.dorsario.lock.library.report.RESULT")) {
                String json = intent.getStringExtra("data");
                // An empty data extra is ignored, a missing Score field yields an empty string,
                // and malformed JSON is caught and only printed.
                try {
                    if(!TextUtils.isEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        String score = jsonObject.optString("Score");
                        if (AppStateUtils.isForeground(context) ) {
                            showIntegralAnimation(score);
                        } else {
                            // When the foreground check fails, the score goes out through
                            // KeyNotifier on an empty key that carries the message.
                            ConciseNfcKey key = ConciseNfcKey.createEmpty();
                            key.errorMessage = "开门成功" + "+" + score + "分，打开示例APP查看当前总积分";
                            KeyNotifier.show(context, key, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void showIntegralAnimation(String score){
        contentView.bottomAlertText.setVisibility(View.VISIBLE);
        contentView.bottomAlertText.setText(getString(R.string.open_door_integral) + score);
        SpannableString spannableString = new SpannableString(contentView.bottomAlertText.getText());
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.bottomAlertText.setText(spannableString);
        // Timeline: the first set runs from 0 to 500 ms, moving in from 30 dp below while alpha
        // and scale grow from 0.6 to 1; the second set is delayed 1000 ms, runs from 1000 to 1500
        // ms, and rises 30 dp while fading to 0.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(contentView.scoreLayout,"translationY", DensityUtils.dpToPx(this, 30) , 0),
                ObjectAnimator.ofFloat(contentView.scoreLayout,"alpha", 0.6f,1),
                ObjectAnimator.ofFloat(contentView.scoreLayout,"scaleX", 0.6f,1),
                ObjectAnimator.ofFloat(contentView.scoreLayout,"scaleY", 0.6f,1));
        set.setDuration(500).start();

        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(ObjectAnimator.ofFloat(contentView.scoreLayout,"translationY", 0 , -DensityUtils.dpToPx(this, 30)),
                ObjectAnimator.ofFloat(contentView.scoreLayout,"alpha", 1,0));
        set1.setStartDelay(1000);
        set1.setDuration(500).start();

    }
}
