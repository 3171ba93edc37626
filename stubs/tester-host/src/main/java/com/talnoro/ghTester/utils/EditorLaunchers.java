// Stand-in for com.talnoro.ghTester.utils.EditorLaunchers of the desktop tester's API (a host program,
// not served). Written from its callers (016_k8s).
package com.talnoro.ghTester.utils;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.EditorLauncher;

public final class EditorLaunchers {

    private EditorLaunchers() {
    }

    /** Opens editors on new resources of the project's physical view. */
    public static EditorLauncher newPhysicalResourceEditorLauncher(Project project) {
        return new EditorLauncher();
    }
}
