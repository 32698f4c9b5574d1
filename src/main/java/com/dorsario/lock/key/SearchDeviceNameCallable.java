/*
 * TaskCallable that captures a SearchDeviceFragment and a name string; when run, it returns
 * whatever that fragment's createDeviceBean builds from the name.
 */
package com.dorsario.lock.key;

import com.dorsario.baselib.task.TaskCallable;

final class SearchDeviceNameCallable implements TaskCallable {
    private final SearchDeviceFragment fragment;
    private final String name;

    private SearchDeviceNameCallable(SearchDeviceFragment searchDeviceFragment, String str) {
        this.fragment = searchDeviceFragment;
        // The name is fixed at creation, so the callable always builds from the same string.
        this.name = str;
    }

    public static TaskCallable create(SearchDeviceFragment searchDeviceFragment, String str) {
        return new SearchDeviceNameCallable(searchDeviceFragment, str);
    }

    @Override
    public Object call() {
        return this.fragment.createDeviceBean(this.name);
    }
}
