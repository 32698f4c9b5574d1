/*
 * Shares one SecureRandom so that all callers draw from a single generator.
 */
package com.dorsario.baselib.utils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * One shared random source for ids such as notification ids.
 */
public final class RandomUtils {
    /**
     * Random's methods are thread-safe, so this one instance serves every thread.
     */
    private static final Random RANDOM = new SecureRandom();

    private RandomUtils() {
    }

    public static Random getRandom() {
        return RANDOM;
    }
}
