/*
 * Shows a coupon-style ad in the same layout as the plain ad dialog, using a box image and a
 * hidden coupon image. 350 ms after the first onResume the box swaps to its open drawable; 80 ms
 * later the coupon, showing the ad bitmap, slides up 80 dp into place while fading from 0.8 to
 * full alpha. Close or an announce message dismisses it, and onDestroy clears AdCacheManager's
 * suppressed flag.
 */
package com.dorsario.lock.ad;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.dorsario.component.bean.ApiPresenter;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.lock.ad.bean.AdBean;
import com.dorsario.lock.message.event.AnnounceMessage;
import com.dorsario.lock.lite.R;

import rx.android.schedulers.AndroidSchedulers;

public class OpenDoorCouponDialogFragment extends DialogFragment {
        private ApiPresenter eventSubscriptions;
        private ImageView boxImage;
        private ImageView couponImage;
        public static OpenDoorCouponDialogFragment newInstance(AdBean bean) {
        OpenDoorCouponDialogFragment instance = new OpenDoorCouponDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable("extra.key_bean", bean);
            instance.setArguments(args);
            return instance;
        }
        /**
         * Runs at most once: onResume posts it and then sets the field to null, so later resumes
         * do not replay the reveal.
         */
        private Runnable revealRunnable = new Runnable() {
            @Override
            public void run() {
                boxImage.setImageResource(R.drawable.ad_gold_open);
                boxImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The coupon becomes visible only when the animation starts, so it is
                        // never seen before sliding in.
                        com.github.florent37.viewanimator.ViewAnimator.animate(couponImage)
                .translationY(DensityUtils.dp2px(getContext(), 80.0f), 0.0f)
                .alpha(0.8f, 1.0f)
                .duration(120L)
                .interpolator(new AccelerateInterpolator()).onStart(new com.github.florent37.viewanimator.AnimationListener.Start() {
                @Override
                public void onStart() {
                    couponImage.setVisibility(View.VISIBLE);
                }
            }).start();
                    }
                }, 80L);
            }
        };
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        AdBean bean = getArguments().getParcelable("extra.key_bean");
        eventSubscriptions = new ApiPresenter();
        Dialog dialog = new Dialog(getActivity(), R.style.MyWidget_CustomDialog);
            dialog.setContentView(R.layout.dialog_open_door_ad);
        // The box is made visible explicitly, so the layout can hide it for the plain ad dialog.
        boxImage = dialog.findViewById(R.id.iv_box);
        boxImage.setVisibility(View.VISIBLE);
        couponImage = dialog.findViewById(R.id.iv_coupon);
        couponImage.setImageBitmap(bean.mBitmap);
        dialog.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);
        setCancelable(false);
        eventSubscriptions.subscribeEvent(AnnounceMessage.class, this::onDismissEvent, AndroidSchedulers.mainThread());
            return dialog;
        }
        final void onCloseClicked(View view) {
            dismiss();
        }
        final void onDismissEvent(AnnounceMessage event) {
            dismiss();
        }
        @Override
        public void onResume() {
        super.onResume();
        // new Handler() binds to the main looper because onResume runs on the main thread.
        if (revealRunnable != null) {
                new Handler().postDelayed(revealRunnable, 350L);
                revealRunnable = null;
            }
        }
        @Override
        public void onDestroy() {
            super.onDestroy();
        eventSubscriptions.unsubscribeEvents();
        AdCacheManager.getInstance().setSuppressed(false);
        }
}
