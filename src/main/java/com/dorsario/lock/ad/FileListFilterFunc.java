/*
 * Function that tests each File against the captured list by calling AdCacheManager.isNotInList,
 * so the result depends on what that list holds at call time.
 */
package com.dorsario.lock.ad;

import java.io.File;
import java.util.ArrayList;

import rx.functions.Func1;

final /* synthetic */ class FileListFilterFunc implements Func1 {
    private final ArrayList list;

    private FileListFilterFunc(ArrayList arrayList) {
        this.list = arrayList;
    }

    public static Func1 create(ArrayList arrayList) {
        return new FileListFilterFunc(arrayList);
    }

    @Override
    public Object call(Object obj) {
        return AdCacheManager.isNotInList(this.list, (File) obj);
    }
}
