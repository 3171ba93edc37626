// Stand-in for the virtualisation server's client library (com.zaldarex.vie.comms.util.Utils).
package com.zaldarex.vie.comms.util;

public final class Utils {

    private Utils() {
    }

    public static String defaultIfEmpty(String value, String defaultValue) {
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /** The constant named by the value (any case), or the default when it names none. */
    public static <T extends Enum<T>> T defaultIfNotEnumValue(String value, T defaultValue) {
        if (value != null) {
            for (T constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(value.trim())) {
                    return constant;
                }
            }
        }
        return defaultValue;
    }
}
