/*
 * Binds the four views of the fingerprint edit layout into the target fragment's fields and routes
 * taps on the delete button to onDelete, while unbind clears the same four fields again.
 */
package com.dorsario.lock.key.fingerprint;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorsario.component.views.ClearableEditText;
import com.dorsario.lock.lite.R;

public class KeyFingerPrintEdit$$ViewBinder<T extends KeyFingerPrintEdit> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is missing from source, so all
    // four views must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.fingerprint_et_content, "field 'mFingerprintEtContent'");
    target.mFingerprintEtContent = finder.castView(view, R.id.fingerprint_et_content, "field 'mFingerprintEtContent'");
    view = finder.findRequiredView(source, R.id.fingerprint_btn_delete, "field 'mKFPDeleteBtn' and method 'onDelete'");
    target.mKFPDeleteBtn = finder.castView(view, R.id.fingerprint_btn_delete, "field 'mKFPDeleteBtn'");
    // The listener goes on the same view just cast into mKFPDeleteBtn, and the debouncing base
    // class filters out rapid repeated taps before they reach onDelete.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onDelete();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_desc, "field 'mTvDesc'");
    target.mTvDesc = finder.castView(view, R.id.tv_desc, "field 'mTvDesc'");
    view = finder.findRequiredView(source, R.id.fingerprint_ll_delete, "field 'mFingerprintLlDelete'");
    target.mFingerprintLlDelete = finder.castView(view, R.id.fingerprint_ll_delete, "field 'mFingerprintLlDelete'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields drops the fragment's references to the destroyed view tree, so code
    // reading them after unbind sees null.
    target.mFingerprintEtContent = null;
    target.mKFPDeleteBtn = null;
    target.mTvDesc = null;
    target.mFingerprintLlDelete = null;
  }
}
