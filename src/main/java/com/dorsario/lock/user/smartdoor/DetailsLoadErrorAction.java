package com.dorsario.lock.user.smartdoor;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

/**
 * Relays a load error to the fragment; a non-Throwable value makes the cast throw
 * ClassCastException.
 */
final class DetailsLoadErrorAction implements Action1 {
  private final SmartDoorDetailsFragment fragment;

  private DetailsLoadErrorAction(SmartDoorDetailsFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(SmartDoorDetailsFragment fragment) {
    return new DetailsLoadErrorAction(fragment);
  }

  @Override
  @LambdaForm$Hidden
  public void call(Object value) {
    fragment.showLoadError((Throwable) value);
  }
}
