// Stand-in for com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPageContibution of the
// desktop tester's API (a host program, not served): a plug-in's part of a resource's recording
// studio page. Written from its callers (017_kafka).
package com.talnoro.ghTester.recordingstudio.providers;

import java.awt.Component;

import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;

public interface RecordingStudioPageContibution {

    Component getComponent(InfrastructureComponentEditor editor);

    /** Saves the edits into the resource. */
    void applyChanges();
}
