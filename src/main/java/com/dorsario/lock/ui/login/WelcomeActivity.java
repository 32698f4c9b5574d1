/*
 * Splash screen that shows a start-up ad or an intro video, then moves on to the guide or the main
 * screen. onCreate asks the ad cache to show an ad. If one is picked, showAd reveals a skip
 * button, wires the ad click and reports the display. The countdown timer runs whenever the intro
 * video is not shown. Skip, ad click, timer end and the video's enter button all lead to
 * finishSplash, which guards on the timer so the next screen opens and this activity finishes only
 * once. Small listener classes call back into this activity, and the static hooks let the
 * singleton listeners hold no activity reference.
 */
package com.dorsario.lock.ui.login;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.baselib.util.DeviceInfo;
import com.dorsario.baselib.handler.MessageHandler;
import com.dorsario.baselib.util.UriBuilder;
import com.dorsario.baselib.reporter.EventNames;
import com.dorsario.baselib.reporter.TSLAnalyticsManager;
import com.dorsario.component.base.BaseActivity;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.activities.GuideActivity;
import com.dorsario.lock.activities.LauncherActivity;
import com.dorsario.lock.ad.AdCacheManager;
import com.dorsario.lock.ad.bean.AdBean;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.key.opendoor.BootstrapScanHelper;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.utils.LinkUtils;
import com.dorsario.lock.utils.UriValidator;
import com.dorsario.lock.webkit.WebViewFragment;

/**
 * 欢迎页，显示广告；
 */
public class WelcomeActivity extends BaseActivity implements MessageHandler.MessageCallback {
	
	private boolean needsGuide = true;
	/**
	 * Must stay declared above mCountDownTimer, because the timer's field initializer reads this
	 * value when the activity is constructed.
	 */
	private final int adDuration = AdCacheManager.getInstance().getStartAdDelayMillis();
	private boolean pendingStart = true;
	
	/**
	 * 启动页广告的倒计时
	 */
	CountDownTimer mCountDownTimer = new CountDownTimer(adDuration, 50) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			
			// 显示跳过按钮上的倒计时
			if (skipView != null) {
				// The remaining time is rounded up to whole seconds, e.g. 2400 ms left gives
				// (2400+1000)/1000 = 3, shown as "3s".
				skipView.setText(getString(R.string.skip)
					+ "\n"
					+ ((millisUntilFinished + 1000) / 1000) + "s");
			} else if (millisUntilFinished < (adDuration - 1000)) { // 如果有1秒钟还没显示出来就直接结束启动界面
				finishSplash();
			}
		}
		
		@Override
		public void onFinish() {
			finishSplash();
		}
	};
	
	private TextView skipView;
	private MessageHandler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The scan and the launch event both happen before the task-root check, so they run even
		// when this instance finishes at once.
		BootstrapScanHelper.getInstance(getApplicationContext()).start();
		// 每次打开后都发送一个事件
		TSLAnalyticsManager.getInstance(getApplicationContext())
				.trackEvent(EventNames.didLaunch, null,
						TSLAnalyticsManager.AnalyticsManagerOptions.AnalyticsManagerForce);
		// 不是任务栈的根界面时直接结束
		if (!isTaskRoot()) {
			// Returning here leaves handler null, which is why onResume and onDestroy check it.
			finish();
			return;
		}

		handler = new MessageHandler(this);

		setContentView(R.layout.activity_splash);
		ImageView splashView = (ImageView) findViewById(R.id.iv_ad);

		AdCacheManager.getInstance().displayAd(
				splashView, AdShowCallback.create(this, splashView));

		AppPreferences.setMoiveShow(this,true);
		if (!AppPreferences.isMoiveShow(this)) {

			final VideoView videoView = (VideoView) findViewById(R.id.video_view);
			final View layout = findViewById(R.id.video_layout);
			findViewById(R.id.video_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.enter).setOnClickListener(EnterClickListener.create(this, videoView));
			videoView.setVideoURI(Uri.parse("android.resource://" + this.getPackageName() + "/raw/" + "guide"));
			videoView.requestFocus();
			videoView.start();

			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.setLooping(true);
				}
			});
			videoView.setOnCompletionListener(VideoCompletionListener.getInstance());
			layout.setOnTouchListener(VideoTouchListener.getInstance());
		}else {
			mCountDownTimer.start();
		}
	}

	final void onAdClicked(AdBean ad, View ignored) {

		// The last argument is 1 for this click report, while showAd sends 0 for the display
		// report.
		ServiceManager.getInstance().getCommonService().
				reportAd(1, ad.id, 1).compose(SchedulerProvider.applySchedulers()).
				subscribe(BeanReportAction.getInstance(), ThrowableReportAction.getInstance());

		// This runs before navigation, so the main or guide screen is started first and the timer
		// is cancelled.
		finishSplash();

		// 广告点击跳转页面；
		Uri uri = Uri.parse(ad.ADURL);
		// App-scheme links are rebuilt from host and query into an internal URI and dispatched by
		// LauncherActivity. Any other URL opens in the web view.
		if (UriValidator.isTerminusScheme(uri.getScheme())) {

			String terminus = uri.getHost();
			String targetId = uri.getQuery();

			Uri newUri =
					UriBuilder.from(LinkUtils.terminusUri(terminus)).appendQuery(targetId).build();
			LauncherActivity.dispatchUri(newUri, null, null, this);
		} else {
			WebViewFragment.open(ad.ADURL, this);
		}
	}

	void showAd(ImageView splashView, AdBean adInfo) {
		// Once skipView is set, onTick shows the countdown on it instead of ending the splash
		// early.
		skipView =  (TextView) findViewById(R.id.tv_skip);
		skipView.setVisibility(View.VISIBLE);
		// 设置跳过广告点击事件
		skipView.setOnClickListener(SkipClickListener.create(this));

		// The ad image is clickable only when the ad carries a URL.
		if (!TextUtils.isEmpty(adInfo.ADURL)) {
			// 为广告设置点击事件，若是html跳到html页，否则使用app加载
			splashView.setOnClickListener(AdClickListener.create(this, adInfo));
		}

		ServiceManager.getInstance().getCommonService().
			reportAd(1, adInfo.id, 0).
			compose(SchedulerProvider.applySchedulers()).
			subscribe(BeanLoadAction.getInstance(), ThrowableLoadAction.getInstance());
		
	}


	void onVideoEnd(VideoView videoView,View videoLayout) {
		videoView.stopPlayback();
		AppPreferences.setMoiveShow(this,true);
		AppPreferences.setGuideVersionCode(WelcomeActivity.this, DeviceInfo.getVersionCode(WelcomeActivity.this));
		finishSplash();
	}

	final void onSkipClicked(View v) {
		finishSplash();
	}
	
	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	
		// Posts the start runnable only on the first resume. The flag stops later resumes from
		// posting it again.
		if(pendingStart && handler != null) {
			handler.postDelayed(DelayedStartRunnable.create(this), 100);
			pendingStart = false;
		}
	}

	final void onSplashReady() {

		TerminusApplication.getInstance().ensureVersionChecked(this);

	}

	private void finishSplash() {

		// Nulling the timer makes later calls from other paths return without effect, so only one
		// next screen is opened.
		if(mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
			AdCacheManager.getInstance().setSuppressed(false);

			AdCacheManager.getInstance().cancelImageSubscription();
			int v = DeviceInfo.getVersionCode(this);
			// 根据引导页记录的版本决定打开的界面
			needsGuide = false;
			// A stored guide version equal to the installed one opens main. Otherwise the
			// needsGuide flag chooses between the guide and main.
			if(AppPreferences.getGuideVersionCode(this) == v) {
				openMain();
			} else if(needsGuide) {
				openGuide(v);
			} else {
				openMain();
			}

			this.finish();
		}
	}

	private void openGuide(int v) {

		AppPreferences.setGuideVersionCode(this, v);
		startActivity(new Intent(this, GuideActivity.class));
	}

	private void openMain() {
		Intent currentIntent = getIntent();
		
		// 如果是开门的启动，沿用原来的Intent启动主界面
		Intent intent;
		// An "open_door" launch reuses its own intent, retargeted to MainActivity, so its extras
		// reach the main screen. Both branches end with the "open_door" action.
		if (currentIntent != null && "open_door".equals(currentIntent.getAction())) {
			intent = currentIntent;
			intent.setClass(this, MainActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		intent.setAction("open_door");

		startActivity(intent);
		// Passing 0, 0 removes the transition animation between the splash and the main screen.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		// 禁止掉后退键，不快速返回；
	}

	@Override
	protected void onDestroy() {
		// Clears the pending DelayedStartRunnable so onSplashReady cannot run after destruction.
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * These static hooks are empty, so report and video results have no effect on the splash flow.
	 */
	static void onAdRequestSuccess(ApiResponse response) {

	}

	static void onAdRequestError(Throwable ignored) {
	}

	static void onAdReportSuccess(ApiResponse rs) {
	}

	static void onAdReportError(Throwable e) {
	}

	static void onVideoCompleted(MediaPlayer ignored) {
	}

	static boolean onVideoTouch(View ignored, MotionEvent ignored1) {
		return true;
	}
}
