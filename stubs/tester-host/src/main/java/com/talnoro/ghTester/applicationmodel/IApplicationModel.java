// Stand-in for com.talnoro.ghTester.applicationmodel.IApplicationModel of the desktop tester's API (a
// host program, not served): a project's items and their resources, with listeners told of changes.
// Written from its callers (016_k8s).
package com.talnoro.ghTester.applicationmodel;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.gui.EditableResource;

public interface IApplicationModel {

    /** For addListener: items of every type. */
    Collection<String> ALL_ITEMS = Collections.unmodifiableSet(new HashSet<>());

    /** The listener is told of the events of the types, for items of the item types (or ALL_ITEMS). */
    void addListener(IApplicationModelListener listener, EnumSet<ApplicationModelEventType> events, Collection<String> itemTypes);

    void removeListener(IApplicationModelListener listener);

    /** The resource of the item of that id, or null. */
    EditableResource getEditableResource(String id);
}
