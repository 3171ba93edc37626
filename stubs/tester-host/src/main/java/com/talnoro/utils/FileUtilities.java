// Stand-in for com.talnoro.utils.FileUtilities of the desktop tester's API (a host program, not
// served). Written from its callers (016_k8s).
package com.talnoro.utils;

import java.io.File;

public final class FileUtilities {

    private FileUtilities() {
    }

    /** The file, or when it exists the first of name1.ext, name2.ext, ... that does not. */
    public static File makeUnique(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String extension = dot < 0 ? "" : name.substring(dot);
        File unique = file;
        for (int i = 1; unique.exists(); i++) {
            unique = new File(file.getParentFile(), base + i + extension);
        }
        return unique;
    }
}
