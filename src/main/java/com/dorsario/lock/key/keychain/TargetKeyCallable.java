/*
 * Wraps a TargetKeySelectFragment as a TaskCallable: create captures the fragment, and call
 * returns whatever its buildCategories produces, so the task's result is that value unchanged.
 */
package com.dorsario.lock.key.keychain;

import com.dorsario.baselib.task.TaskCallable;

final class TargetKeyCallable implements TaskCallable
{
    private final TargetKeySelectFragment fragment;

    private TargetKeyCallable(TargetKeySelectFragment fragment)
    {
        this.fragment = fragment;
    }

    public static TaskCallable create(TargetKeySelectFragment fragment)
    {
        return new TargetKeyCallable(fragment);
    }

    @Override
    public Object call()
    {
        return fragment.buildCategories();
    }
}
