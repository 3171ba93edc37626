package com.hcl.products.test.it.utils;

import java.util.Locale;

/**
 * Locale for the plug-in's messages.
 */
public final class LocaleUtils {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private LocaleUtils() {
    }

    /**
     * Returns the locale the messages are asked for in: the JVM's default locale.
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
