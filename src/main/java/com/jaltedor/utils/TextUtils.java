/*
 * Null-safe emptiness check that treats null and zero-length strings alike.
 */
package com.jaltedor.utils;

public class TextUtils {
    public TextUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
