/*
 * Pairs the fixed key given to create with each received value and passes both to
 * SmartDoorDetailsFragment.handleKeyed; the value is forwarded uncast, so any type reaches the
 * fragment.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class DetailsKeyedAction implements Action1 {
  private final SmartDoorDetailsFragment fragment;
  private final String key;

  private DetailsKeyedAction(SmartDoorDetailsFragment fragment, String key) {
    this.fragment = fragment;
    this.key = key;
  }

  public static Action1 create(SmartDoorDetailsFragment fragment, String key) {
    return new DetailsKeyedAction(fragment, key);
  }

  @Override
  public void call(Object value) {
    fragment.handleKeyed(key, value);
  }
}
