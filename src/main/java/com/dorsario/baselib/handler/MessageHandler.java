/*
 * Binds to the main looper whatever thread creates it, and resolves the weak reference afresh for
 * each message. The caller must therefore keep its own strong reference to the callback for
 * messages to arrive.
 */
package com.dorsario.baselib.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that hands each message to a {@link MessageCallback}. The callback is
 * held weakly, so a pending message does not keep a finished screen alive; messages that arrive
 * after the callback is gone are dropped.
 */
public class MessageHandler extends Handler {

    /**
     * Receives the messages of a MessageHandler, on the main thread.
     */
    public interface MessageCallback {
        void handleMessage(Message msg);
    }

    private final WeakReference<MessageCallback> callback;

    public MessageHandler(MessageCallback callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // Read once into a local, so the callback cannot be cleared between the null check and the
        // call.
        MessageCallback target = callback.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
