/*
 * Holds prompt boxes in an unbounded first-in, first-out queue shared across the process through a
 * single enum constant.
 */
package com.dorsario.lock.ad;

import com.dorsario.lock.ad.bean.PromptBox;

import java.util.concurrent.LinkedBlockingQueue;

public enum PromptManager {
    INSTANCE;

    private LinkedBlockingQueue<PromptBox> promptBoxes = new LinkedBlockingQueue<>();

    /**
     * offer never blocks on an unbounded queue.
     */
    public <T> void enqueuePrompt(PromptBox<T> box) {
        promptBoxes.offer(box);
    }

    /**
     * Returns null when the queue is empty; the cast to the caller's type is unchecked.
     */
    public <T> PromptBox<T> dequeuePrompt() {
        return promptBoxes.poll();
    }

    /**
     * Only removes the head prompt and discards it; nothing is displayed here.
     */
    public void showPromptWindow() {
        dequeuePrompt();
    }
}
