/*
 * Null-aware string checks: a null or zero-length string counts as empty.
 */
package com.alnovo.android.base_library.utils;

public class StringUtils {

    /**
     * Null counts as empty.
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
