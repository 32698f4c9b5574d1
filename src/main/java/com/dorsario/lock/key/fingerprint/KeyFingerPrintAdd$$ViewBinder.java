/*
 * Binds each of the fragment's seven annotated views from the source by id, and fails when a
 * required view is missing. It also attaches a debouncing click listener to the retry button that
 * forwards to the fragment's onClick. Unbinding clears all seven fields again.
 */
package com.dorsario.lock.key.fingerprint;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.lite.R;

public class KeyFingerPrintAdd$$ViewBinder<T extends KeyFingerPrintAdd> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fingerprint_tv_step, "field 'mFingerprintTvStep'");
    target.mFingerprintTvStep = finder.castView(view, R.id.fingerprint_tv_step, "field 'mFingerprintTvStep'");
    view = finder.findRequiredView(source, R.id.fingerprint_tv_step_info, "field 'mFingerprintTvStepInfo'");
    target.mFingerprintTvStepInfo = finder.castView(view, R.id.fingerprint_tv_step_info, "field 'mFingerprintTvStepInfo'");
    view = finder.findRequiredView(source, R.id.fingerprint_iv_loading, "field 'mFingerprintIvLoading'");
    target.mFingerprintIvLoading = finder.castView(view, R.id.fingerprint_iv_loading, "field 'mFingerprintIvLoading'");
    // The result text view is bound to mFingerprintIvLoadingInfo. The quoted string names the
    // field and labels the error raised when the view cannot be found.
    view = finder.findRequiredView(source, R.id.fingerprint_tv_result, "field 'mFingerprintIvLoadingInfo'");
    target.mFingerprintIvLoadingInfo = finder.castView(view, R.id.fingerprint_tv_result, "field 'mFingerprintIvLoadingInfo'");
    view = finder.findRequiredView(source, R.id.fingerprint_btn_retry, "field 'mFingerprintBtnRetry' and method 'onClick'");
    target.mFingerprintBtnRetry = finder.castView(view, R.id.fingerprint_btn_retry, "field 'mFingerprintBtnRetry'");
    // Debouncing drops rapid repeat taps, so a burst of clicks on retry starts a single scan.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.color, "field 'color'");
    target.color = finder.castView(view, R.id.color, "field 'color'");
    view = finder.findRequiredView(source, R.id.imageView, "field 'ivFinger'");
    target.ivFinger = finder.castView(view, R.id.imageView, "field 'ivFinger'");
  }

  /**
   * Nulls every bound field so the fragment stops holding its views. ButterKnife.unbind, called
   * last in the fragment's onDestroyView, reaches this.
   */
  @Override public void unbind(T target) {
    target.mFingerprintTvStep = null;
    target.mFingerprintTvStepInfo = null;
    target.mFingerprintIvLoading = null;
    target.mFingerprintIvLoadingInfo = null;
    target.mFingerprintBtnRetry = null;
    target.color = null;
    target.ivFinger = null;
  }
}
