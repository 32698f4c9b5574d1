package com.dorsario.lock.key.listeners;

/**
 * Adapts a KeyItem to Runnable: each run calls that item's runAction, so the action can be posted
 * wherever a Runnable is accepted.
 */
final class ActionRunnable implements Runnable {
  private final KeyItem presenter;

  private ActionRunnable(KeyItem presenter) {
    this.presenter = presenter;
  }

  public static Runnable create(KeyItem presenter) {
    return new ActionRunnable(presenter);
  }

  @Override public void run() {
    presenter.runAction();
  }
}
