/*
 * Error action for the key-list request started by DownloadHelper.fetchKeyList. It captures the
 * callback, fragment, user id and key list at creation, so the failure report reaches
 * DownloadHelper.notifyErrorWithKeys along with the list that was being sent.
 */
package com.dorsario.lock.key.utils;

import com.dorsario.component.base.BaseFragment;

import java.util.List;

import rx.functions.Action1;

final class ErrorHandler implements Action1 {

  private final DownloadHelper.ResultCallback callback;
  private final BaseFragment fragment;
  private final String userId;
  private final List keys;

  private ErrorHandler(DownloadHelper.ResultCallback callback, BaseFragment fragment, String userId, List keys)
  {
    this.callback = callback;
    this.fragment = fragment;
    this.userId = userId;
    this.keys = keys;
  }

  public static Action1 create(DownloadHelper.ResultCallback callback, BaseFragment fragment, String userId, List keys)
  {
    return new ErrorHandler(callback, fragment, userId, keys);
  }

  @Override
  public void call(Object arg0)
  {
    // The raw Action1 receives an Object; it is cast to Throwable because it is used as an error
    // handler.
    DownloadHelper.notifyErrorWithKeys(callback, fragment, userId, keys, (Throwable)arg0);
  }
}
