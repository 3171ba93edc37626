// Stand-in for com.talnoro.ghTester.project.ProjectTagDataStore of the desktop tester's API (a host
// program, not served): the tags of a project. Written from its callers (016_k8s).
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;

public class ProjectTagDataStore extends TagDataStore {

    public ProjectTagDataStore(Project project) {
    }
}
