/*
 * Rx Action1 that routes the String result of a delete request to the row holder that started it,
 * whose onDeleteSuccess updates the list.
 */
package com.dorsario.lock.user.smartdoor.adapter;

import rx.functions.Action1;

final class DeleteSuccessAction implements Action1 {
    private final UserListAdapter.ViewHolder viewHolder;

    private DeleteSuccessAction(UserListAdapter.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    /**
     * Each call makes a new action tied to one holder.
     */
    public static Action1 create(UserListAdapter.ViewHolder viewHolder) {
        return new DeleteSuccessAction(viewHolder);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        this.viewHolder.onDeleteSuccess((String) obj);
    }
}
