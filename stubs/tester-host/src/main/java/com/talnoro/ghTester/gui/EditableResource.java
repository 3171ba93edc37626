// Stand-in for com.talnoro.ghTester.gui.EditableResource of the desktop tester's API (a host
// program, not served): a resource of a project. Written from its callers (014_camel).
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.project.core.Project;

public abstract class EditableResource {

    /** A new resource of the same kind in the project. */
    public abstract EditableResource create(Project project);

    public abstract String getType();
}
