// Stand-in for com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin of the
// desktop tester's API (a host program, not served): puts a resource type under a root of the
// project tree. Written from its callers (014_camel).
package com.talnoro.ghTester.applicationmodel.extensions;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;

public class ApplicationModelPlugin {

    public static final String EXTENSION_POINT_ID = "com.talnoro.ghTester.applicationModel";

    private final String m_type;
    private final ApplicationModelRoot m_root;

    public ApplicationModelPlugin(String type, ApplicationModelRoot root) {
        m_type = type;
        m_root = root;
    }

    @Override
    public String toString() {
        return m_type + " under " + m_root;
    }
}
