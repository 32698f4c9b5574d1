/*
 * Stateless action that calls delete on each emitted File, using one shared instance because
 * nothing is captured.
 */
package com.dorsario.lock.ad;

import java.io.File;

import rx.functions.Action1;

final /* synthetic */ class FileDeleteAction implements Action1 {
    private static final FileDeleteAction INSTANCE = new FileDeleteAction();

    private FileDeleteAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        ((File) obj).delete();
    }
}
