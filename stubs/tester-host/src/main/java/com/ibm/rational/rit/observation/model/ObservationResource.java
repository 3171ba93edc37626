// Stand-in for com.ibm.rational.rit.observation.model.ObservationResource of the desktop tester's
// observation API (a host program, not served): a resource seen in observed traffic (a broker), its
// properties and the invocations seen on it. Written from its callers (017_kafka).
package com.ibm.rational.rit.observation.model;

import java.util.Map;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

public class ObservationResource {

    private final Map<String, String> m_properties;
    private final Multiset<ObservationResourceInvocation> m_invocations = HashMultiset.create();

    public ObservationResource(Map<String, String> properties) {
        m_properties = properties;
    }

    /** The property, or null. */
    public String get(String property) {
        return m_properties.get(property);
    }

    /** Each distinct invocation with how often it was seen. */
    public Multiset<ObservationResourceInvocation> getInvocations() {
        return m_invocations;
    }
}
