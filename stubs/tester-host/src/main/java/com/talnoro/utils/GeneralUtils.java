// Stand-in for com.talnoro.utils.GeneralUtils of the desktop tester's API (a host program, not
// served). Written from its callers (017_kafka, 020_mongo).
package com.talnoro.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class GeneralUtils {

    private GeneralUtils() {
    }

    /** The password of a password config (see JPasswordProviderField); null stays null. */
    public static String getPlainTextPassword(String passwordConfig) {
        return passwordConfig == null ? null : new String(Base64.getDecoder().decode(passwordConfig), StandardCharsets.UTF_8);
    }
}
