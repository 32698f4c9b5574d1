// Stand-in for the WeChat SDK, old package (libammsdk.jar, not served by any registry): WXTextObject,
// a text shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public WXTextObject() {
    }

    public WXTextObject(String text) {
        this.text = text;
    }

    @Override
    public boolean checkArgs() {
        return text != null && text.length() > 0 && text.length() <= 10240;
    }
}
