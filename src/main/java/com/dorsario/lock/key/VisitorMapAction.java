/*
 * Adapts an Rx item callback to the visitor-share fragment's showPasswordShare, pairing each
 * emitted Map with the QrcodeInfoBean captured at creation.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.community.visitor.bean.QrcodeInfoBean;

import java.util.Map;

import rx.functions.Action1;

final class VisitorMapAction implements Action1 {
    private final KeyShareToVistorFragment visitorFragment;
    /**
     * The same bean goes to every call and is never replaced.
     */
    private final QrcodeInfoBean qrcodeBean;

    private VisitorMapAction(KeyShareToVistorFragment visitorFragment, QrcodeInfoBean qrcodeBean) {
        this.visitorFragment = visitorFragment;
        this.qrcodeBean = qrcodeBean;
    }

    public static Action1 create(KeyShareToVistorFragment visitorFragment, QrcodeInfoBean qrcodeBean) {
        return new VisitorMapAction(visitorFragment, qrcodeBean);
    }

    @Override
    public void call(Object o) {
        // Cast to the raw Map type, so key and value types are not checked here.
        visitorFragment.showPasswordShare(qrcodeBean, (Map) o);
    }
}
