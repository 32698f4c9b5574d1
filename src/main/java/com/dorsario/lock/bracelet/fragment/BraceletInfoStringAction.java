/*
 * Action1 that remembers a position and a message, and on each emitted String calls the fragment's
 * saveData.
 */
package com.dorsario.lock.bracelet.fragment;

import rx.functions.Action1;

/**
 * 创建返回 String 的 observable 的处理逻辑
 */
final class BraceletInfoStringAction implements Action1 {
    private final BraceletInfoFragment fragment;
    /**
     * Set at creation, so every value this action receives is saved under the same position and
     * message.
     */
    private final int position;
    private final String message;

    private BraceletInfoStringAction(BraceletInfoFragment fragment, int position, String message) {
        this.fragment = fragment;
        this.position = position;
        this.message = message;
    }

    public static Action1 create(BraceletInfoFragment fragment, int position, String message){
        return new BraceletInfoStringAction(fragment, position, message);
    }

    @Override
    public void call(Object o) {
        // Arguments go in the order position, message, emitted value; a non-String emission throws
        // ClassCastException.
        fragment.saveData(position, message, (String) o);
    }
}
