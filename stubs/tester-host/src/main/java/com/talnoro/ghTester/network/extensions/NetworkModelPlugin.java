// Stand-in for com.talnoro.ghTester.network.extensions.NetworkModelPlugin of the desktop tester's API
// (a host program, not served): places a resource type in the host's network view. Written from its
// callers (014_camel).
package com.talnoro.ghTester.network.extensions;

import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

public class NetworkModelPlugin {

    public static final String EXTENSION_POINT_ID = "com.talnoro.ghTester.networkModel";

    private final String m_type;
    private final EditableResourcePhysicalHostTranslator m_translator;

    public NetworkModelPlugin(String type, EditableResourcePhysicalHostTranslator translator) {
        m_type = type;
        m_translator = translator;
    }

    @Override
    public String toString() {
        return m_type + " via " + m_translator.getClass().getSimpleName();
    }
}
