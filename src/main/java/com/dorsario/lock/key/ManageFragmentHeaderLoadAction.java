/*
 * Task that binds a fragment and one KeyBean when it is created. Each call returns whatever the
 * fragment's getKeyDevice gives for that bean, as an Object and unchecked.
 */
package com.dorsario.lock.key;

import com.dorsario.baselib.task.TaskCallable;
import com.dorsario.lock.key.bean.KeyBean;


final class ManageFragmentHeaderLoadAction implements TaskCallable {
    private final KeyManageFragment fragment;

    private final KeyBean bean;

    private ManageFragmentHeaderLoadAction(final KeyManageFragment fragment, final KeyBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    public static TaskCallable create(final KeyManageFragment fragment, final KeyBean bean) {
        return new ManageFragmentHeaderLoadAction(fragment, bean);
    }

    @Override
    public Object call() {
        return fragment.getKeyDevice(bean);
    }
}
