/*
 * Event wrapping the WeChat SDK's SendAuth.Resp in one final field for delivery to subscribers.
 */
package com.dorsario.lock.login;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.dorsario.baselib.event.Event;

/**
 * 微信授权返回事件
 */

public class WeChatAuthEvent implements Event {

    public final SendAuth.Resp authResp;

    public WeChatAuthEvent(SendAuth.Resp authResp) {
        this.authResp = authResp;
    }

}
