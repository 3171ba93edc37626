// Stand-in for com.talnoro.utils.UniqueNameGenerator of the desktop tester's API (a host program, not
// served). Written from its callers (016_k8s).
package com.talnoro.utils;

import java.util.List;

public final class UniqueNameGenerator {

    private UniqueNameGenerator() {
    }

    /**
     * The name when it is not taken, else the first free name + separator + prefix + index + suffix
     * (index 1, 2, ...).
     */
    public static String generateIndexed(String name, List<String> taken, String separator, String prefix, String suffix) {
        String unique = name;
        for (int i = 1; taken.contains(unique); i++) {
            unique = name + separator + prefix + i + suffix;
        }
        return unique;
    }
}
