// Stand-in for com.talnoro.utils.StringUtils of the desktop tester's API (a host program, not
// served). Written from its callers (014_camel).
package com.talnoro.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmptyOrNull(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlankOrNull(String s) {
        return s == null || s.trim().isEmpty();
    }
}
