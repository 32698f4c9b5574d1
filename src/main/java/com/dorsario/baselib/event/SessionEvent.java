/*
 * Immutable: the constructor copies one number into both public fields, so state and code are
 * always equal. toString prints both, for example SessionEvent{state=1, code=1} for background.
 */
package com.dorsario.baselib.event;

/**
 * Posted by DeviceInfo.setForeground when the app as a whole moves between foreground and
 * background. {@link #state} is 0 for foreground and 1 for background; {@link #code} carries the
 * same value for subscribers that read it as the result code of the session change.
 */
public class SessionEvent implements Event {
    public static final int STATE_FOREGROUND = 0;
    public static final int STATE_BACKGROUND = 1;

    public final int state;
    public final int code;

    public SessionEvent(int state) {
        this.state = state;
        this.code = state;
    }

    @Override
    public String toString() {
        return "SessionEvent{state=" + state + ", code=" + code + "}";
    }
}
