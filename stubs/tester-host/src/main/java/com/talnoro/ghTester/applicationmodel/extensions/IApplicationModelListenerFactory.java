// Stand-in for com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory of
// the desktop tester's API (a host program, not served): for each project the host opens, a listener
// on its application model, for the events and item types the factory names. Written from its
// callers (016_k8s).
package com.talnoro.ghTester.applicationmodel.extensions;

import java.util.Collection;
import java.util.EnumSet;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.project.core.Project;

public interface IApplicationModelListenerFactory {

    String EXTENSION_POINT_ID = "com.talnoro.ghTester.applicationModelListeners";

    IApplicationModelListener newInstance(IApplicationModel model, Project project);

    EnumSet<ApplicationModelEventType> supportedEvents();

    Collection<String> supportedItems();
}
