/*
 * Shows an open-door ad as a non-cancelable dialog: the ad bitmap is shown, a tap on the content
 * opens the ad URL and reports the click, and the close button or any announce message dismisses
 * it. On destroy it drops its bus subscription and clears AdCacheManager's suppressed flag, so the
 * next ad may be shown.
 */
package com.dorsario.lock.ad;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.component.bean.ApiPresenter;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.ad.bean.AdBean;
import com.dorsario.lock.message.event.AnnounceMessage;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.webkit.WebViewFragment;

import rx.android.schedulers.AndroidSchedulers;

public class OpenDoorAdDialogFragment extends DialogFragment {
        private ApiPresenter eventSubscriptions;
        public static OpenDoorAdDialogFragment newInstance(AdBean bean) {
        OpenDoorAdDialogFragment instance = new OpenDoorAdDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable("extra.key_bean", bean);
            instance.setArguments(args);
            return instance;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The bean must arrive through newInstance, since it is read from the arguments by key.
        // Its mBitmap is shown directly; no image is loaded here.
        eventSubscriptions = new ApiPresenter();
        final AdBean bean = getArguments().getParcelable("extra.key_bean");
        Dialog dialog = new Dialog(getActivity(), R.style.MyWidget_CustomDialog);
            dialog.setContentView(R.layout.dialog_open_door_ad);
        ImageView imageIv = dialog.findViewById(R.id.iv_bg);
        imageIv.setImageBitmap(bean.mBitmap);
        // The content area only reacts to taps when the ad has a URL.
        if (!TextUtils.isEmpty(bean.ADURL)) {
                dialog.findViewById(R.id.rl_content).setOnClickListener(v -> onContentClicked(bean, v));
            }
        dialog.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);
        // Without cancel, back and outside taps are ignored, so only the close button or an
        // announce message ends the dialog.
        setCancelable(false);
        eventSubscriptions.subscribeEvent(AnnounceMessage.class, this::onDismissEvent, AndroidSchedulers.mainThread());
            return dialog;
        }
        final void onContentClicked(AdBean bean, View v) {
        WebViewFragment.open(bean.ADURL, getActivity());
        ServiceManager.getInstance().getCommonService().reportAdEvent(2, bean.id, 1)
                .subscribeOn(SchedulerProvider.network())
                .subscribe(OpenDoorAdDialogFragment::onResponse, OpenDoorAdDialogFragment::onError);
        }
        static void onResponse(final ApiResponse response) {
        }
        static void onError(final Throwable throwable) {
        }
        final void onCloseClicked(View view) {
            dismiss();
        }
        final void onDismissEvent(AnnounceMessage event) {
            dismiss();
        }
        /**
         * Clearing suppressed here is what lets AdCacheManager show the next open-door ad.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
        eventSubscriptions.unsubscribeEvents();
        AdCacheManager.getInstance().setSuppressed(false);
        }
}
