/*
 * Holds one SectionWrapKeys and groups it through KeyGroupHelper.groupKeys when called, which lets
 * loadGroupedKeysAsync run the grouping via RequestHelper.fromCallable.
 */
package com.dorsario.lock.pass.scan;

import com.dorsario.baselib.task.TaskCallable;
import com.dorsario.lock.pass.domain.SectionWrapKeys;

final class GroupKeysSupplier implements TaskCallable {
  private final SectionWrapKeys keys;

  private GroupKeysSupplier(SectionWrapKeys e) {
    keys = e;
  }

  public static TaskCallable of(SectionWrapKeys input) {
    return new GroupKeysSupplier(input);
  }

  @Override
  public Object call() {
    return KeyGroupHelper.groupKeys(keys);
  }
}
