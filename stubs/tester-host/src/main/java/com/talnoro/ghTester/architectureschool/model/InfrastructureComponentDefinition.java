// Stand-in for com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition of the
// desktop tester's API (a host program, not served): a logical infrastructure component (a broker),
// with its endpoints and its recording settings. Written from its callers (017_kafka).
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.Recordable;

public class InfrastructureComponentDefinition implements Recordable {

    private final MEPProperties m_properties = new MEPProperties();
    private Config m_recordingSettings = new SimpleXMLConfig();

    @Override
    public MEPProperties getProperties() {
        return m_properties;
    }

    public Config getRecordingSettings() {
        return m_recordingSettings;
    }

    public void setRecordingSettings(Config settings) {
        m_recordingSettings = settings;
    }
}
