// Stand-in for com.talnoro.ghTester.domainmodel.utils.DomainModelUtils of the desktop tester's API (a
// host program, not served). Written from its callers (016_k8s).
package com.talnoro.ghTester.domainmodel.utils;

import com.talnoro.ghTester.applicationmodel.ApplicationModel;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;

public final class DomainModelUtils {

    private DomainModelUtils() {
    }

    /** Adds the resource to the project's physical view as a new item. */
    public static IApplicationItem addPhysicalResource(IApplicationModel model, EditableResource resource) throws ApplicationModelException {
        if (!(resource instanceof AbstractEditableResource)) {
            throw new ApplicationModelException("Not a resource of a project: " + resource);
        }
        return ((ApplicationModel) model).add((AbstractEditableResource) resource);
    }
}
