// Stand-in for com.talnoro.a3.plugins.A3Extension of the desktop tester's API (a host program, not
// served): a plug-in's contribution to one of the host's extension points. Written from its callers
// (014_camel).
package com.talnoro.a3.plugins;

public class A3Extension {

    private final String m_id;

    /** @param id what the host passes back to the plug-in's getInstance */
    public A3Extension(String extensionPointId, String id) {
        m_id = id;
    }

    public String getID() {
        return m_id;
    }
}
