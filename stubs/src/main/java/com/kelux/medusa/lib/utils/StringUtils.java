/*
 * REPLACEMENT for the NIBSS client library's string helpers, which no registry serves.
 */
package com.kelux.medusa.lib.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /** Pads on the left with the given character up to the given length; a longer string stays. */
    public static String padLeft(String value, int length, char pad) {
        StringBuilder sb = new StringBuilder();
        for (int i = value.length(); i < length; i++) {
            sb.append(pad);
        }
        return sb.append(value).toString();
    }
}
