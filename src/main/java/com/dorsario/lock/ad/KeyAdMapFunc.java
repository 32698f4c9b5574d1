/*
 * Function that combines the KeyBean captured at creation with each emitted AdListBean and returns
 * the request built by AdCacheManager.buildKeyAdRequest.
 */
package com.dorsario.lock.ad;

import com.dorsario.lock.ad.bean.AdListBean;
import com.dorsario.lock.key.bean.KeyBean;

import rx.functions.Func1;

final /* synthetic */ class KeyAdMapFunc implements Func1 {
    private final KeyBean keyBean;

    private KeyAdMapFunc(KeyBean keyBean) {
        this.keyBean = keyBean;
    }

    public static Func1 create(KeyBean keyBean) {
        return new KeyAdMapFunc(keyBean);
    }

    @Override
    public Object call(Object obj) {
        // The same KeyBean is paired with every list that is emitted.
        return AdCacheManager.buildKeyAdRequest(this.keyBean, (AdListBean) obj);
    }
}
