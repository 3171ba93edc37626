// Stand-in for com.talnoro.utils.net.IDNUtils of the desktop tester's API (a host program, not
// served). Written from its callers (014_camel).
package com.talnoro.utils.net;

import java.net.IDN;

public final class IDNUtils {

    private IDNUtils() {
    }

    /** An internationalised host name from its ASCII (punycode) form; other text is kept. */
    public static String decodeHost(String host) {
        return host == null ? null : IDN.toUnicode(host, IDN.ALLOW_UNASSIGNED);
    }

    /** The ASCII (punycode) form of an internationalised host name; ASCII text is kept. */
    public static String encodeHost(String host) {
        return host == null ? null : IDN.toASCII(host, IDN.ALLOW_UNASSIGNED);
    }
}
