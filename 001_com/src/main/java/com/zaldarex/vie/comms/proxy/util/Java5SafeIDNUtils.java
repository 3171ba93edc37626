package com.zaldarex.vie.comms.proxy.util;

import java.net.IDN;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the host of a URI in its ASCII (punycode) form, so that java.net.URI accepts it.
 */
public final class Java5SafeIDNUtils {

    /** scheme://[userinfo@]host — group 2 is the host. */
    private static final Pattern HOST = Pattern.compile("^([^:/?#]+://(?:[^@/?#]*@)?)([^:/?#\\[\\]]+)");

    private Java5SafeIDNUtils() {
    }

    public static String encodeHostWithinURI(String uri) {
        Matcher matcher = HOST.matcher(uri);
        // With no scheme, or no plain host (for example a bracketed IPv6 literal), the URI is
        // returned unchanged.
        if (!matcher.find()) {
            return uri;
        }
        // Only the host changes. The prefix and everything from the port or path on are kept.
        return matcher.group(1) + IDN.toASCII(matcher.group(2)) + uri.substring(matcher.end());
    }
}
