/*
 * Action1 result callback bound to one KeyCardView: it casts each received value to String and
 * shows it through showPosition, so other types throw ClassCastException.
 */
package com.dorsario.lock.pass.view;

import rx.functions.Action1;

final class KeyCardStringAction implements Action1 {
    private final KeyCardView keyCardView;

    private KeyCardStringAction(KeyCardView keyCardView) {
        this.keyCardView = keyCardView;
    }

    public static Action1 create(KeyCardView keyCardView) {
        return new KeyCardStringAction(keyCardView);
    }

    @Override
    public void call(Object obj) {
        keyCardView.showPosition((String)obj);
    }
}
