// Stand-in for com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator of the
// desktop tester's API (a host program, not served): which host a resource runs on. Written from its
// callers (014_camel).
package com.talnoro.ghTester.network.model;

import com.talnoro.ghTester.gui.EditableResource;

public interface EditableResourcePhysicalHostTranslator {

    String getHost(EditableResource resource);
}
