/*
 * Action1 bound to one fragment at creation that passes each emitted value to showGroups; the
 * generic cast is unchecked, so a wrong element type only fails later, when the list is read.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.bean.ItemGroup;
import com.dorsario.lock.key.bean.HouseBean;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Shows the grouped houses in the expired key list.
 */
final class ExpiredKeyListAction implements Action1 {
    private final ExpiredKeyFragment fragment;

    private ExpiredKeyListAction(ExpiredKeyFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(ExpiredKeyFragment fragment) {
        return new ExpiredKeyListAction(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void call(Object value) {
        fragment.showGroups((ArrayList<ItemGroup<HouseBean>>) value);
    }
}
