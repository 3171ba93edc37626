// Stand-in for com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin of the
// desktop tester's API (a host program, not served): maps a physical resource type to the domain
// model item it is. Written from its callers (014_camel).
package com.talnoro.ghTester.domainmodel.extensions;

import java.util.Collections;
import java.util.Map;

public class DomainModelPhysicalItemPlugin {

    public static final String EXTENSION_POINT_ID = "com.talnoro.ghTester.domainModelPhysicalItems";

    private final Map<String, String> m_mappings;

    private DomainModelPhysicalItemPlugin(Map<String, String> mappings) {
        m_mappings = mappings;
    }

    public static Object createSingleMapping(String resourceType, String itemType) {
        return new DomainModelPhysicalItemPlugin(Collections.singletonMap(resourceType, itemType));
    }

    /** A physical resource type that is no logical item (016_k8s). */
    public static Object createPhysicalOnly(String resourceType) {
        return new DomainModelPhysicalItemPlugin(Collections.singletonMap(resourceType, null));
    }

    @Override
    public String toString() {
        return m_mappings.toString();
    }
}
