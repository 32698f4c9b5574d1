// Stand-in for the WeChat SDK, old package (libammsdk.jar, not served by any registry): BaseReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** Command type, see ConstantsAPI in the real SDK (1 = send auth). */
    public abstract int getType();
}
