/*
 * Defers QR-code generation for fixed content: call runs the fragment's generateQrcode on the
 * content captured at creation and returns its result.
 */
package com.dorsario.lock.key;

import com.google.zxing.WriterException;
import com.dorsario.baselib.task.TaskCallable;


final class KeyQrcodeGenerateCall implements TaskCallable {
    private final KeyQrcodeFragment fragment;
    private final String content;

    private KeyQrcodeGenerateCall(KeyQrcodeFragment fragment, String content) {
        this.fragment = fragment;
        this.content = content;
    }

    public static TaskCallable create(KeyQrcodeFragment fragment, String content) {
        return new KeyQrcodeGenerateCall(fragment, content);
    }

    @Override
    public Object call() throws WriterException {
        // A WriterException from generation is not caught here; it propagates to whatever invokes
        // call.
        return this.fragment.generateQrcode(this.content);
    }
}
