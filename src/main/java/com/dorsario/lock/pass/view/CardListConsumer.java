/*
 * Action1 callback that casts each emitted value to a raw List and passes it to the wrapped
 * GateCardAdapter's updateGroups, replacing the shown card groups.
 */
package com.dorsario.lock.pass.view;

import java.util.List;

import com.dorsario.lock.pass.adapter.GateCardAdapter;

import rx.functions.Action1;

final class CardListConsumer implements Action1 {
    private final GateCardAdapter adapter;

    private CardListConsumer(GateCardAdapter adapter) {
        this.adapter = adapter;
    }

    public static Action1 create(GateCardAdapter adapter) {
        return new CardListConsumer(adapter);
    }

    @Override
    public void call(Object obj) {
        adapter.updateGroups((List)obj);
    }
}
