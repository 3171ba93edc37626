// Stand-in for com.talnoro.utils.EclipseUtils of the desktop tester's API (a host program, not
// served). Written from its callers (014_camel).
package com.talnoro.utils;

import java.net.URL;

public final class EclipseUtils {

    private EclipseUtils() {
    }

    /**
     * A file shipped by a plug-in. Outside OSGi every plug-in is on the one class path, so the path
     * is looked up there; null when missing.
     */
    public static URL findURL(String pluginId, String path) {
        return Thread.currentThread().getContextClassLoader().getResource(path);
    }
}
