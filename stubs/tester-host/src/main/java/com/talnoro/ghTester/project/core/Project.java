// Stand-in for com.talnoro.ghTester.project.core.Project of the desktop tester's API (a host program,
// not served): a test project. Written from its callers (014_camel, which only passes it on).
package com.talnoro.ghTester.project.core;

import com.talnoro.ghTester.applicationmodel.ApplicationModel;

public class Project {

    private final ApplicationModel m_applicationModel = new ApplicationModel();
    private final String m_projectRootPath = System.getProperty("user.dir");

    /**
     * The project's items: each item's id with its type (e.g. "kafka_transport"); as an
     * IApplicationModel also their resources (016_k8s).
     */
    public ApplicationModel getApplicationModel() {
        return m_applicationModel;
    }

    /** The project's folder (016_k8s). */
    public String getProjectRootPath() {
        return m_projectRootPath;
    }
}
