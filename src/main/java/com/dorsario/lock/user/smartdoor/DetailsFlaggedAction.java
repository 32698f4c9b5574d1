/*
 * Binds an index and three flags to SmartDoorDetailsFragment when the action is built. On every
 * call it hands them unchanged to handleFlagged, together with the received value cast to
 * Throwable.
 */
package com.dorsario.lock.user.smartdoor;


import rx.functions.Action1;

final class DetailsFlaggedAction implements Action1 {
  private final SmartDoorDetailsFragment fragment;
  private final int index;
  private final boolean visible;
  private final boolean enabled;
  private final boolean checked;

  private DetailsFlaggedAction(SmartDoorDetailsFragment fragment, int index, boolean visible, boolean enabled, boolean checked) {
    this.fragment = fragment;
    this.index = index;
    this.visible = visible;
    this.enabled = enabled;
    this.checked = checked;
  }

  /**
   * The four extra arguments are fixed for the life of the instance, so each index and flag
   * combination needs its own create call.
   */
  public static Action1 create(SmartDoorDetailsFragment fragment, int index, boolean visible, boolean enabled, boolean checked) {
    return new DetailsFlaggedAction(fragment, index, visible, enabled, checked);
  }

  @Override
  public void call(Object value) {
    fragment.handleFlagged(index, visible, enabled, checked, (Throwable) value);
  }
}
