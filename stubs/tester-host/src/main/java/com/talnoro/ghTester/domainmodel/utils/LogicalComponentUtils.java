// Stand-in for com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils of the desktop tester's
// API (a host program, not served). Written from its callers (017_kafka).
package com.talnoro.ghTester.domainmodel.utils;

import com.talnoro.ghTester.project.core.Project;

public final class LogicalComponentUtils {

    private LogicalComponentUtils() {
    }

    /** The type of the project's logical item of that id, or null. */
    public static String getLogicalItemType(String id, Project project) {
        return id == null ? null : project.getApplicationModel().get(id);
    }
}
