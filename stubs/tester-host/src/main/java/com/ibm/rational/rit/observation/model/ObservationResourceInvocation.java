// Stand-in for com.ibm.rational.rit.observation.model.ObservationResourceInvocation of the desktop
// tester's observation API (a host program, not served): an invocation seen on an observed resource
// (a publish to a topic), with its properties, and whether the user selected it for modelling.
// Written from its callers (017_kafka).
package com.ibm.rational.rit.observation.model;

import java.util.Map;

public class ObservationResourceInvocation {

    private final Map<String, String> m_properties;
    private final boolean m_selected;

    public ObservationResourceInvocation(Map<String, String> properties, boolean selected) {
        m_properties = properties;
        m_selected = selected;
    }

    /** The property, or null. */
    public String get(String property) {
        return m_properties.get(property);
    }

    public boolean isSelected() {
        return m_selected;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ObservationResourceInvocation
                && m_properties.equals(((ObservationResourceInvocation) other).m_properties)
                && m_selected == ((ObservationResourceInvocation) other).m_selected;
    }

    @Override
    public int hashCode() {
        return m_properties.hashCode();
    }
}
