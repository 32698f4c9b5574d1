/*
 * Carries a server error code next to its message. desc is also passed up as the exception
 * message, so getMessage returns the same text.
 */
package com.dorsario.component.bean;

/**
 * A failed server answer: status is its error code and desc the server's message.
 */
public class TaskException extends Exception {
    public final int status;
    public final String desc;

    public TaskException(int status, String desc) {
        super(desc);
        this.status = status;
        this.desc = desc;
    }
}
