/*
 * Task that loads a user record for `SecurityFragment`. It stores the fragment and a user key and,
 * when run, returns the result of `fragment.loadUser(userKey)`.
 */
package com.dorsario.lock.setting;

import com.dorsario.baselib.task.TaskCallable;

final class UserLoader implements TaskCallable {

    private final SecurityFragment fragment;
    private final String userKey;

    private UserLoader(SecurityFragment fragment, String userKey) {
        this.fragment = fragment;
        this.userKey = userKey;
    }

    public static TaskCallable create(SecurityFragment fragment, String userKey) {
        return new UserLoader(fragment, userKey);
    }

    /**
     * Holds the fragment strongly until the task finishes, and returns its result as a plain
     * `Object` for the paired action to cast.
     */
    @Override public Object call() {
        return fragment.loadUser(userKey);
    }
}
