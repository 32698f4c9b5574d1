package com.dorsario.lock.library.util;

/** Defaults for the fields of a broadcast name. */
public final class KeyGenerator {
    /** Distributor id of locks sold without one: ten zeros. */
    public static final String DEFAULT_DISTRIBUTOR_ID = "0000000000";

    private KeyGenerator() {
    }

    public static String getDefaultDistributorId() {
        return DEFAULT_DISTRIBUTOR_ID;
    }
}
