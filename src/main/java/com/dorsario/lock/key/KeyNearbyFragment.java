/*
 * Shows a scanning screen with the user's avatar and two rings that expand and fade in turn, while
 * the Bluetooth search inherited from KeyNearbyBaseFragment runs. Each ring's scale listener
 * starts the other ring when it passes halfway, so together they loop. onResume clears earlier
 * results and restarts both the search and the rings. onPause stops both. The list-mode link opens
 * KeyNearbyListFragment on top of this page.
 */
package com.dorsario.lock.key;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorsario.baselib.handler.MessageHandler;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;

public class KeyNearbyFragment extends KeyNearbyBaseFragment implements View.OnClickListener, MessageHandler.MessageCallback {
    public static final String TAG = KeyNearbyFragment.class.getSimpleName();
    private View circleOne, circleTwo;
    private ImageView avatarView;
    private AnimatorSet circleOneAnimSet, circleTwoAnimSet;

    /**
     * The argument Bundle is empty. The title string is passed, but onInitView hides the title
     * bar.
     */
    public static void startNearbyPage(Context context) {
        Bundle args = new Bundle();
        context.startActivity(TitleBarFragmentActivity.createIntent(context
                , context.getString(R.string.key_list_title)
                , args
                , KeyNearbyFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_nearby, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitView(view);
    }

    @Override
    protected void onInitView(View v) {
        getTitleBar().setVisibility(View.GONE);
        circleOne = v.findViewById(R.id.be_circle1);
        circleTwo = v.findViewById(R.id.be_circle2);
        avatarView = (ImageView) v.findViewById(R.id.iv_avatar);
        // The avatar is loaded only for a logged-in session that has a stored user. It is cropped
        // to a circle, and the default avatar shows as a placeholder until it loads.
        if (UserSession.isLoggedIn(getContext())) {
            DBUser user = UserSession.getCurrentUser(getContext());
            if (user != null) {
                Glide.with(this)
                        .load(user.getAvatar())
                        .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(getActivity()))
                        .placeholder(R.drawable.default_avatar_l)
                        .into(avatarView);
            }
        }
        v.findViewById(R.id.back).setOnClickListener(this);
        v.findViewById(R.id.tv_list_mode).setOnClickListener(this);
        restartRipple();
    }

    private void startCircleOneAnimation(){
        // A one-element array lets the anonymous listener set the flag. It ensures each run of
        // this ring starts the other ring only once, even though many frames pass the threshold.
        final boolean[] handled = {false};
        circleOne.setVisibility(View.VISIBLE);
        // Both scales grow from 1.0 to 2.2 while alpha falls from 1 to 0, all together and
        // linearly over 2000 ms, so the ring expands as it fades.
        ObjectAnimator circleOneX = ObjectAnimator.ofFloat(circleOne,"scaleX",new float[]{1.0f,2.2f});
        ObjectAnimator circleOneY = ObjectAnimator.ofFloat(circleOne,"scaleY",new float[]{1.0f,2.2f});
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(circleOne, "alpha", new float[]{1.0f, 0.0f});

        // Any earlier set is cancelled before it is replaced, so only one animation drives
        // circleOne at a time.
        if(circleOneAnimSet != null) circleOneAnimSet.cancel();

        circleOneAnimSet = new AnimatorSet();
        circleOneAnimSet.play(circleOneX).with(circleOneY).with(objectAnimator);
        circleOneAnimSet.setDuration(2000);
        circleOneAnimSet.setInterpolator(new LinearInterpolator());
        circleOneAnimSet.start();
        circleOneX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With linear timing, scaleX reaches 1.6 at (1.6 − 1.0) / (2.2 − 1.0) = 0.5 of
                // 2000 ms. The second ring therefore starts 1000 ms after the first, and the rings
                // keep alternating every second.
                float scaleX = roundToHundredths((float)animation.getAnimatedValue());
                // once this ripple has grown far enough, start the other one
                if(scaleX >= 1.6f && !handled[0]){
                    handled[0] = true;
                    startCircleTwoAnimation();
                }
            }
        });
    }

    private void startCircleTwoAnimation(){
        final boolean[] handled = {false};
        circleTwo.setVisibility(View.VISIBLE);

        ObjectAnimator circleTwoX = ObjectAnimator.ofFloat(circleTwo,"scaleX",new float[]{1.0f,2.2f});
        ObjectAnimator circleTwoY = ObjectAnimator.ofFloat(circleTwo,"scaleY",new float[]{1.0f,2.2f});
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(circleTwo, "alpha", new float[]{1.0f, 0.0f});

        if(circleTwoAnimSet != null) circleTwoAnimSet.cancel();

        circleTwoAnimSet = new AnimatorSet();
        circleTwoAnimSet.play(circleTwoX).with(circleTwoY).with(objectAnimator);
        circleTwoAnimSet.setDuration(2000);
        circleTwoAnimSet.setInterpolator(new LinearInterpolator());
        circleTwoAnimSet.start();
        circleTwoX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scaleX = roundToHundredths((float)animation.getAnimatedValue());
                if(scaleX >= 1.6f && !handled[0]){
                    handled[0] = true;
                    // This run reaches halfway at the moment circle one's previous 2000 ms run
                    // ends, so the loop restarts circle one without overlapping its earlier run.
                    startCircleOneAnimation();
                }
            }
        });
    }

    /**
     * Rounds to two decimals through Math.round of the value times 100. For example, 1.5996
     * becomes 159.96, then 160, then 1.6, so a frame landing just under the threshold still
     * counts.
     */
    public float roundToHundredths(float input){
               return (float)(Math.round(input * 100)) / 100;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both collections from KeyNearbyBaseFragment are emptied before each new search, so
        // devices seen before the pause are reported again.
        foundDevices.clear();
        devices.clear();
        startSearch();
        restartRipple();
    }

    /**
     * Hides both rings and starts circle one after 500 ms on circleOne's message queue. Circle two
     * is started later by circle one's update listener.
     */
    private void restartRipple(){
        circleOne.setVisibility(View.GONE);
        circleTwo.setVisibility(View.GONE);
        circleOne.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCircleOneAnimation();
            }
        },500);
    }

    /**
     * Cancelling stops the update callbacks, so neither ring can start the other and the loop
     * ends. The fields are set to null so the next start builds fresh sets.
     */
    private void cancelAnimations(){
        if(circleOneAnimSet != null){
            circleOneAnimSet.cancel();
            circleOneAnimSet = null;
        }
        if(circleTwoAnimSet != null){
            circleTwoAnimSet.cancel();
            circleTwoAnimSet = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The search and the rings stop together while the page is not visible, and onResume
        // restarts both.
        stopSearch();
        cancelAnimations();
    }


    @Override
    public void onDestroy() {
        if(circleOneAnimSet != null){
            circleOneAnimSet.cancel();
            circleOneAnimSet = null;
        }
        if(circleTwoAnimSet != null){
            circleTwoAnimSet.cancel();
            circleTwoAnimSet = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.tv_list_mode:
                // Unlike the found page, this page stays open under the list, so back from the
                // list returns to the scan screen.
                KeyNearbyListFragment.startListPage(getContext());
                break;
        }
    }
}
