// Stand-in for com.talnoro.fieldactions.FieldActionCategory of the desktop tester's API (a host
// program, not served): the kinds of field actions, with their shown names. Written from its
// callers (017_kafka).
package com.talnoro.fieldactions;

public enum FieldActionCategory {
    FILTER("Filter");

    private final String m_name;

    FieldActionCategory(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
