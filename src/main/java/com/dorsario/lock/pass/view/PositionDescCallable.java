/*
 * TaskCallable that, when called, returns the position description computed by the wrapped
 * KeyCardView's getPositionDesc.
 */
package com.dorsario.lock.pass.view;

import com.dorsario.baselib.task.TaskCallable;

final class PositionDescCallable implements TaskCallable {
    private final KeyCardView keyCardView;

    private PositionDescCallable(KeyCardView keyCardView) {
        this.keyCardView = keyCardView;
    }

    public static TaskCallable create(KeyCardView keyCardView) {
        return new PositionDescCallable(keyCardView);
    }

    @Override
    public Object call() {
        return keyCardView.getPositionDesc();
    }
}
