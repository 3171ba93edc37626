// Stand-in for com.talnoro.a3.a3utils.files.TaggedFilePathUtils of the desktop tester's API (a host
// program, not served): file paths as a project stores them. Written from its callers (016_k8s).
package com.talnoro.a3.a3utils.files;

import java.io.File;

public final class TaggedFilePathUtils {

    private TaggedFilePathUtils() {
    }

    /**
     * The path as the project stores it. The host writes paths under the project folder with a tag
     * for that folder; the stand-in's projects are plain folders, so the path stays as it is, with
     * '/' separators.
     */
    public static String asProjectPath(String path) {
        return path.replace(File.separatorChar, '/');
    }
}
