/*
 * Pairs the key fixed at create time with each value this Action1 receives and passes both to
 * GateWayDetailFragment.onNameEdited; the value is forwarded uncast, so any type reaches the
 * fragment.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class GateWayDetailKeyedAction implements Action1 {
  private final GateWayDetailFragment fragment;
  private final String key;

  private GateWayDetailKeyedAction(GateWayDetailFragment fragment, String key) {
    this.fragment = fragment;
    this.key = key;
  }

  public static Action1 create(GateWayDetailFragment fragment, String key) {
    return new GateWayDetailKeyedAction(fragment, key);
  }

  @Override
  public void call(Object value) {
    fragment.onNameEdited(key, value);
  }
}
