package com.dorsario.component.ptr;

import android.view.View;

/**
 * Decides whether a pull may start and is told when a refresh begins. The handler ends the
 * refresh with PtrFrameLayout.refreshComplete.
 */
public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
