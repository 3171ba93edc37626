// Stand-in for com.talnoro.ghTester.gui.TransportDefinition of the desktop tester's API (a host
// program, not served): a transport resource of a project, with its template and saved transport
// settings. Written from its callers (014_camel).
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.project.core.Project;

public abstract class TransportDefinition extends EditableResource {

    private final TransportTemplate m_template;
    /** The transport settings, as the host's editor last saved them. */
    private final Config m_transportState = new SimpleXMLConfig();

    public TransportDefinition(Project project, TransportTemplate template) {
        m_template = template;
    }

    public TransportTemplate getTransportTemplate() {
        return m_template;
    }

    /** Copies the transport settings into the config. */
    public void saveTransportState(Config config) {
        m_transportState.getParameters().forEach(config::set);
        m_transportState.getChildren().forEach(config::addChild);
    }
}
