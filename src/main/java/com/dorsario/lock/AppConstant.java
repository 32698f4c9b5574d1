/*
 * Holds app-wide constants: a network-type enum and a lookup table from Chinese characters to a
 * fixed pinyin reading, filled with two entries.
 */
package com.dorsario.lock;

import java.util.HashMap;
import java.util.Map;

public class AppConstant {
    public enum NetType {
        NETWORKTYPE_INVALID, NETWORKTYPE_WAP, NETWORKTYPE_WIFI, NETWORKTYPE_NET
    }

    public final static Map<Character, String> PINYIN = new HashMap<>();

    static {
        PINYIN.put('重', "chong");
        PINYIN.put('长', "chang");
    }
}
