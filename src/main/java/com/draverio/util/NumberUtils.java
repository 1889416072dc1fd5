package com.draverio.util;

/**
 * NumberUtils: number conversion
 *
 */
public class NumberUtils {

    /**
     * Returns 0 for null, "" or text that is not a whole number.
     */
    public static int convertStringToInteger(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return 0;
        }
    }
}
