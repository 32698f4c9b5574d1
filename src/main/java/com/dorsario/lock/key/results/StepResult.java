/*
 * An event reporting a step number, whether that step succeeded and an error text, fixed at
 * construction because there are no setters.
 */
package com.dorsario.lock.key.results;

import com.dorsario.baselib.event.Event;

public class StepResult implements Event {
  private int step;
  private boolean success;
  private String errStr;

  public StepResult() {
  }

  /**
   * Leaves success false and errStr null, so the step reads as not successful.
   */
  public StepResult(int step) {
    this.step = step;
  }

  public StepResult(int step, boolean success, String errStr) {
    this.step = step;
    this.success = success;
    this.errStr = errStr;
  }

  public int getStep() {
    return step;
  }

  public boolean isSuccess() {
    return success;
  }

  public String getErrStr() {
    return errStr;
  }
}
