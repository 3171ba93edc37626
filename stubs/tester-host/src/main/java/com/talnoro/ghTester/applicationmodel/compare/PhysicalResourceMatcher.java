// Stand-in for com.talnoro.ghTester.applicationmodel.compare.PhysicalResourceMatcher of the desktop
// tester's API (a host program, not served): whether a physical resource fits resource properties
// (as from observed traffic). Written from its callers (017_kafka).
package com.talnoro.ghTester.applicationmodel.compare;

import java.util.Map;

import com.talnoro.ghTester.gui.EditableResource;

public interface PhysicalResourceMatcher {

    boolean matches(EditableResource resource, Map<String, Object> properties);
}
