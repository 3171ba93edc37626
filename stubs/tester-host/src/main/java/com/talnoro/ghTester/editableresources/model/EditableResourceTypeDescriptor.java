// Stand-in for com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor of the
// desktop tester's API (a host program, not served): how the host names and shows a resource type.
// Written from its callers (016_k8s).
package com.talnoro.ghTester.editableresources.model;

public interface EditableResourceTypeDescriptor {

    String getGroupName();

    String getDisplayType();

    String getDisplayTypeForTitle();

    String getNewItemText();

    String getDisplayDescription();

    /** The icon, as a path in the plug-in. */
    String getIconURL();
}
