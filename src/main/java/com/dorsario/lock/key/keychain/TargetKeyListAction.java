/*
 * RxJava callback holding a fragment and a view from create; call casts each emitted value to a
 * raw ArrayList and passes it with that view to showKeyList, so any other type throws
 * ClassCastException.
 */
package com.dorsario.lock.key.keychain;

import android.view.View;

import java.util.ArrayList;

import rx.functions.Action1;

final class TargetKeyListAction implements Action1
{
    private final TargetKeySelectFragment fragment;
    private final View view;

    private TargetKeyListAction(TargetKeySelectFragment fragment, View view)
    {
        this.fragment = fragment;
        this.view = view;
    }

    public static Action1 create(TargetKeySelectFragment fragment, View view)
    {
        return new TargetKeyListAction(fragment, view);
    }

    @Override
    public void call(Object t)
    {
        fragment.showKeyList(view, (ArrayList) t);
    }
}
