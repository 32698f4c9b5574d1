/*
 * Immutable pair of a prompt type and the data it shows; both are fixed at construction.
 */
package com.dorsario.lock.ad.bean;

/**
 * A prompt waiting in PromptManager's queue: what kind of prompt it is and the data it shows.
 */
public class PromptBox<T> {
    public final int type;
    public final T data;

    public PromptBox(int type, T data) {
        this.type = type;
        this.data = data;
    }
}
