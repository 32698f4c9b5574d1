/*
 * Holds the progress of one door-open attempt in public, mutable fields: the current State, a
 * verified flag, start and end times, error text, retry count and key bytes. reset() returns all
 * of them to starting values so the object can be reused.
 */
package com.dorsario.lock.nfclibrary.helper;

public class OpenState {

    public enum State {
        original(),
        receiveMac(),
        searchKey(),
        waiting(),
        success(),
        failure(),
        keyError(),   // 本地key不对
        needNetwork(),  // 需要联网同步
        overdue(),      // key 过期了
        expire(),
        hidden(),       // 隐藏了
        disable(),
        noKey()         // 暂时无钥匙
    }

    public static final byte[] EMPTY_BYTES = new byte[0];

    public State state = State.original;

    public boolean verified;

    public long startTime;

    public long endTime;

    public String errorMessage;

    public int retryCount;

    public byte[] key = EMPTY_BYTES;

    /**
     * After this, the times are -1 and the message is empty, whereas a new instance starts with 0
     * and null.
     */
    public void reset() {
        state = State.original;
        verified = false;
        startTime = -1L;
        endTime = -1L;
        errorMessage = "";
        retryCount = 0;
        key = EMPTY_BYTES;
    }

}
