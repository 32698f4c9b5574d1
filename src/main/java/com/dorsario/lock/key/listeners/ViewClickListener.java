package com.dorsario.lock.key.listeners;

import android.view.View;

/**
 * Adapts a KeyItem to View.OnClickListener: each click passes the clicked view to the item's
 * handleClick. Instances come only from create, because the constructor is private.
 */
final class ViewClickListener implements View.OnClickListener {
  private final KeyItem presenter;

  private ViewClickListener(KeyItem presenter) {
    this.presenter = presenter;
  }

  public static View.OnClickListener create(KeyItem presenter) {
    return new ViewClickListener(presenter);
  }

  @Override public void onClick(View view) {
    presenter.handleClick(view);
  }
}
