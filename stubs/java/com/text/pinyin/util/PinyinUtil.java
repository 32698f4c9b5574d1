// Stand-in for com.text.pinyin.util.PinyinUtil (a small pinyin helper of no public library, not served by any
// registry): getPinyin(char), the same spelling as the stand-in com.chinese.pinyin.core.PinyinUtil gives.
package com.text.pinyin.util;

public final class PinyinUtil {
    private PinyinUtil() {
    }

    public static String getPinyin(char c) {
        return com.chinese.pinyin.core.PinyinUtil.toPinyin(c);
    }
}
