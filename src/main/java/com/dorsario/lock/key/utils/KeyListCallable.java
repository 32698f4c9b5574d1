/*
 * Wraps KeyDatabase.getAll() as a TaskCallable, so loadKeys can read the whole local key list
 * through RequestHelper instead of on the calling thread.
 */
package com.dorsario.lock.key.utils;

import com.dorsario.baselib.task.TaskCallable;
import com.dorsario.lock.library.db.KeyDatabase;

final class KeyListCallable implements TaskCallable {

  private final KeyDatabase keyStore;

  private KeyListCallable(KeyDatabase keyStore)
  {
    this.keyStore = keyStore;
  }

  public static TaskCallable of(KeyDatabase keyStore)
  {
    return new KeyListCallable(keyStore);
  }

  @Override
  public Object call()
  {
    return keyStore.getAll();
  }
}
