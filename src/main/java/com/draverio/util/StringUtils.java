package com.draverio.util;

/**
 * StringUtils: string checks
 *
 */
public class StringUtils {

    /**
     * True for null or "" only; text made of spaces is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
