/*
 * Drives the screen that enrolls one fingerprint on a lock, moving the user through three
 * placement steps and then to a success or error state. Progress arrives two ways: as StepResult
 * events from the subscription made in onViewCreated, and through the LockManager callback started
 * by the retry button. Both paths map status codes to showStep or showAddSuccess. A MessageHandler
 * carries three codes, which start the hint animation, hide the finger image, or save after a
 * delay. On success the record goes to the fingerprint DAO and the edit screen opens.
 */
package com.dorsario.lock.key.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.handler.MessageHandler;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.OnBackListener;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.db.dao.DBFingerPrint;
import com.dorsario.lock.key.results.FingerPrintResult;
import com.dorsario.lock.key.results.StepResult;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.db.DaoManager;
import com.dorsario.lock.lite.R;

import rx.Subscription;

public class KeyFingerPrintAdd extends BaseFragment implements MessageHandler.MessageCallback {

    @Bind(R.id.fingerprint_tv_step)
    TextView mFingerprintTvStep;
    @Bind(R.id.fingerprint_tv_step_info)
    TextView mFingerprintTvStepInfo;
    @Bind(R.id.fingerprint_iv_loading)
    ImageView mFingerprintIvLoading;
    @Bind(R.id.fingerprint_tv_result)
    TextView mFingerprintIvLoadingInfo;
    @Bind(R.id.fingerprint_btn_retry)
    HaloButton mFingerprintBtnRetry;
    @Bind(R.id.color)
    ImageView color;
    @Bind(R.id.imageView)
    ImageView ivFinger;

    /**
     * Kept so that onKeyDown and onDestroyView can cancel the sliding hint on ivFinger.
     */
    private TranslateAnimation hintAnimation;
    /**
     * Set to null in onDestroyView. The async callbacks and showStep check for null, so results
     * that arrive after teardown are dropped.
     */
    private MessageHandler handler = new MessageHandler(this);
    private Subscription subscription;
    private AppTitleBar titleBar;

    /**
     * Set by showAddSuccess and cleared when a scan starts. onKeyDown saves the record only while
     * this is true.
     */
    private boolean addFinished = false;
    /**
     * Slot index passed to addFingerprint and stored in the record. The saved name shows this
     * value plus one.
     */
    private int lastIndex;
    private int pageIndex;
    private String address;

    /**
     * A new timer is created on each hint-animation repeat; onDestroyView cancels the current one.
     */
    private CountDownTimer countDownTimer;
    private int alpha;

    /**
     * Stores the slot, page and lock address under the same keys that onViewCreated reads back
     * from the fragment arguments.
     */
    public static void launch(Context context, String mac, int lastIndex, int pageIndex) {
        Intent intent = TitleBarFragmentActivity.createIntent(context, context.getString(R.string.finger_print_add), null, KeyFingerPrintAdd.class);
        intent.putExtra("extra.date", lastIndex);
        intent.putExtra("extra.date_page_index", pageIndex);
        intent.putExtra("extra.date_mac", mac);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fingerprint_add, container, false);
        // Views must be bound here, because onViewCreated immediately touches ivFinger and the
        // text views through showStep.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lastIndex = getArguments().getInt("extra.date");
        pageIndex = getArguments().getInt("extra.date_page_index");
        address = getArguments().getString("extra.date_mac");

        titleBar = getTitleBar();
        // Stops the finger animation before the host activity finishes.
        titleBar.setOnBackListener(new OnBackListener() {
            @Override
            public boolean onBack() {
                ivFinger.clearAnimation();
                getActivity().finish();
                return true;
            }
        });

        // The screen opens on step one. Later steps come from StepResult events delivered through
        // the subscription below.
        showStep(1);
        subscription = subscribeEvent(StepResult.class, this::handleKeyResult);

    }

    /**
     * Codes -3000, -3001 and -3002 select steps one to three, and -3003 switches to the success
     * state; these are read only when the result is present and not successful. A successful
     * result falls to the else branch, which hides the finger image and shows the result's error
     * string.
     */
    void handleKeyResult(StepResult result) {
        if (result != null && !result.isSuccess()) {
            if (result.getStep() == -3000) {
                showStep(1);
            } else if (result.getStep() == -3001) {
                showStep(2);
            } else if (result.getStep() == -3002) {
                showStep(3);
            } else if (result.getStep() == -3003) {
                dismissProgress();
                ivFinger.clearAnimation();
                ivFinger.setVisibility(View.INVISIBLE);
                color.setVisibility(View.INVISIBLE);
                showAddSuccess();
            }
        } else {
            // handleMessage is called directly rather than sent, so WARNING_ANIMATION_END hides
            // the finger image and overlay before the error text is set.
            Message message = Message.obtain();
            message.what = WARNING_ANIMATION_END;
            if (handler != null) {
                handler.handleMessage(message);
            }
            showError(result.getErrStr());
        }

    }

    @Override
    public void onDestroyView() {
        // Order matters here. The timer and queued messages are cleared first, then handler is
        // nulled so later callbacks see null and return, and the lock connection for this address
        // is cancelled. Views are unbound last, after every step here that still touches ivFinger.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
        handler.removeCallbacksAndMessages(null);
        handler.removeMessages(HANDLER_FINGER_PRINT_FINISH);
        handler.removeMessages(SHOW_ALERT_AN);
        handler.removeMessages(WARNING_ANIMATION_END);
        handler = null;
        if (subscription != null) {
            unsubscribe(subscription);
        }
        subscription = null;
        if (hintAnimation != null) {
            hintAnimation.cancel();
        }
        ivFinger.clearAnimation();

        LockManager.getInstance(getContext()).cancelConnection(address);

        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Resets the labels, clears addFinished and asks the lock to enroll at slot lastIndex. Only
     * the retry button reaches this method.
     */
    private void startFingerPrintScan() {
        titleBar.hideRightButton();
        mFingerprintBtnRetry.setVisibility(View.GONE);
        mFingerprintTvStep.setText(R.string.step_active_finger_print);
        mFingerprintTvStepInfo.setText(R.string.step_active_alert);
        mFingerprintIvLoading.setImageResource(R.drawable.finger_print_key_icon);

        addFinished = false;
        mFingerprintIvLoadingInfo.setVisibility(View.GONE);
        LockManager.getInstance(getContext()).addFingerprint(address, lastIndex, new LockCallback() {
            @Override
            public void onResponse(final LockResult result) {
                // A response that arrives after the activity is gone, or after onDestroyView has
                // nulled handler, is ignored.
                if (getActivity() == null || handler == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ivFinger.setVisibility(View.VISIBLE);

                        // On this path status 0 means success, while the event path uses -3003 for
                        // the same state. Any other status only makes the finger image visible.
                        if (result.getStatus() == -3000) {
                            showStep(1);
                        } else if (result.getStatus() == -3001) {
                            showStep(2);
                        } else if (result.getStatus() == -3002) {
                            showStep(3);
                        } else if (result.getStatus() == 0) {
                            dismissProgress();
                            ivFinger.clearAnimation();
                            ivFinger.setVisibility(View.INVISIBLE);
                            color.setVisibility(View.INVISIBLE);
                            showAddSuccess();
                        }

                    }
                });

            }

            @Override
            public void onError(int errCode) {

                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Follows the same steps as the event-path error: hide the finger
                            // image and overlay, dismiss progress, then show the message that
                            // LockResult maps from errCode.
                            ivFinger.clearAnimation();

                            Message message = Message.obtain();
                            message.what = WARNING_ANIMATION_END;
                            handler.handleMessage(message);
                            dismissProgress();
                            String msg = LockResult.getErrorMessage(getActivity(), errCode);
                            showError(msg);
                        }
                    });
                }
            }
        });

    }

    private void startHintAnimation() {
        // Slides ivFinger from its place to 40 dp left and 75 dp up over 2000 ms, then reverses
        // once, so one run lasts 4000 ms.
        hintAnimation = new TranslateAnimation(0, -DensityUtils.dp2px(getContext(), 40), 0, -DensityUtils.dp2px(getContext(), 75));
        hintAnimation.setDuration(2000);
        hintAnimation.setRepeatCount(1);
        hintAnimation.setRepeatMode(Animation.REVERSE);
        hintAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (color != null) {
                    color.setVisibility(View.INVISIBLE);
                }
            }

            // Fires once, at the turn after 2000 ms. It shows the colour overlay and fades it in
            // with a 1500 ms timer that ticks every 50 ms.
            @Override
            public void onAnimationRepeat(Animation animation) {
                if (color != null) {
                    color.setVisibility(View.VISIBLE);
                }
                countDownTimer = new CountDownTimer(1500, 50) {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Alpha grows with elapsed time measured against a 2000 ms base. With 1500
                        // ms left it is 500*255/2000 = 63, and as the time left nears 0 it
                        // approaches 255.
                        alpha = (int) ((2000 - millisUntilFinished) * 255 / 2000);
                        Log.i("MainActivity", "alpha = " + alpha);
                        if (color != null) {
                            color.setImageAlpha(alpha);
                            color.getBackground().setAlpha(alpha);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The overlay is hidden both here and when the animation ends, whichever
                        // happens first.
                        if (color != null) {
                            color.setVisibility(View.INVISIBLE);
                        }
                    }
                }.start();
            }
        });
        ivFinger.setAnimation(hintAnimation);
        ivFinger.startAnimation(hintAnimation);
    }

    /**
     * Message codes dispatched by handleMessage.
     */
    private static final int SHOW_ALERT_AN = 102;
    private static final int HANDLER_FINGER_PRINT_FINISH = 101;
    private static final int WARNING_ANIMATION_END = 103;


    /**
     * Each step first restarts the hint animation through SHOW_ALERT_AN, then resets the labels. A
     * step outside 1 to 3 keeps the step-one title.
     */
    private void showStep(int step) {
        Message message = Message.obtain();
        message.what = SHOW_ALERT_AN;
        if (handler != null) {
            handler.handleMessage(message);
        }
        mFingerprintBtnRetry.setVisibility(View.GONE);
        String info = getString(R.string.step_add_alert);
        String title = getString(R.string.step_add_1);
        switch (step) {
            case 1:
                title = getString(R.string.step_add_1);
                break;
            case 2:
                title = getString(R.string.step_add_2);
                break;
            case 3:
                title = getString(R.string.step_add_3);
                break;
        }

        mFingerprintBtnRetry.setVisibility(View.GONE);
        mFingerprintTvStep.setText(title);
        mFingerprintTvStepInfo.setText(info);
        mFingerprintIvLoading.setImageResource(R.drawable.finger_print_key_icon);
        mFingerprintIvLoadingInfo.setVisibility(View.GONE);
    }

    private void showAddSuccess() {
        // The title bar's right button becomes Next, which saves at once. Otherwise the save runs
        // on its own after 2000 ms through HANDLER_FINGER_PRINT_FINISH.
        titleBar.showRightButton();
        ivFinger.setVisibility(View.GONE);
        mFingerprintBtnRetry.setVisibility(View.GONE);
        mFingerprintTvStep.setText(R.string.step_add_finish);
        mFingerprintTvStepInfo.setText(R.string.step_add_finish_alert);
        mFingerprintIvLoading.setImageResource(R.drawable.finger_print_input_success);
        mFingerprintIvLoadingInfo.setVisibility(View.VISIBLE);
        mFingerprintIvLoadingInfo.setText(R.string.add_finish_alert);
        addFinished = true;


        if (handler != null) {
            handler.sendEmptyMessageDelayed(HANDLER_FINGER_PRINT_FINISH, 2000);
        }


        titleBar.setRightButton(R.string.finger_print_add_next, this::onNextClicked);
    }

    final void onNextClicked(View view) {
        saveFingerPrint();
    }

    /**
     * Shows the retry button, which is the only way back into startFingerPrintScan.
     */
    private void showError(String erroInfo) {
        mFingerprintTvStep.setText(getString(R.string.get_fair));
        mFingerprintTvStepInfo.setText(R.string.step_active_alert);
        mFingerprintIvLoading.setImageResource(R.drawable.finger_print_input_fail);
        mFingerprintIvLoadingInfo.setVisibility(View.VISIBLE);
        mFingerprintIvLoadingInfo.setText(erroInfo);
        mFingerprintBtnRetry.setVisibility(View.VISIBLE);
    }


    private void saveFingerPrint() {
        // The name is the finger_print_title text followed by lastIndex + 1, so slot 0 gets the
        // title plus "1".
        DBFingerPrint db = new DBFingerPrint(lastIndex, pageIndex, getString(R.string.finger_print_title) + (lastIndex + 1), address);
        DaoManager.getInstance(getContext()).getFingerPrintDao().insertOrReplace(db);
        if (handler != null) {
            // Removing the pending message keeps the delayed auto-save from running a second time
            // after Next was tapped.
            handler.removeMessages(HANDLER_FINGER_PRINT_FINISH);
        }
        // Opens the edit screen with the saved record, then leaves this screen through
        // onBackPressed.
        KeyFingerPrintEdit.start(getContext(), db, true);
        getActivity().onBackPressed();
    }

    @OnClick(R.id.fingerprint_btn_retry)
    public void onClick() {
        titleBar.hideRightButton();
        startFingerPrintScan();
    }

    /**
     * Handles messages sent through handler and also those passed in directly by showStep,
     * handleKeyResult and the error callback.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_FINGER_PRINT_FINISH:
                saveFingerPrint();
                break;
            case SHOW_ALERT_AN:
                startHintAnimation();
                break;
            case WARNING_ANIMATION_END:
                ivFinger.setVisibility(View.GONE);
                color.setVisibility(View.INVISIBLE);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both the back-key branch and the other path return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ivFinger.clearAnimation();
            if (hintAnimation != null) {
                hintAnimation.cancel();
            }

            //添加已完成时，返回前保存指纹并发送事件
            if (addFinished) {
                DBFingerPrint db = new DBFingerPrint(lastIndex, pageIndex, getString(R.string.finger_print_title) + (lastIndex + 1), address);
                DaoManager.getInstance(getContext()).getFingerPrintDao().insertOrReplace(db);

                // Posts the saved record on the event bus as a FingerPrintResult with index 2.
                FingerPrintResult result = new FingerPrintResult();
                result.index = 2;
                result.fingerPrint = db;
                EventBusHelper.getInstance().post(result);
            }


            return false;
        }
        return false;
    }

}
