// Stand-in for com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPage of the desktop
// tester's API (a host program, not served): the recording studio page of a logical resource's
// editor, showing a plug-in's contribution. Written from its callers (017_kafka, 020_mongo).
package com.talnoro.ghTester.recordingstudio.providers;

import java.awt.Component;

import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;

public class RecordingStudioPage implements PageProvider {

    public static final String TAB_NAME = "Recording Studio";

    private final RecordingStudioPageContibution m_contribution;
    private final InfrastructureComponentEditor m_editor;

    public RecordingStudioPage(RecordingStudioPageContibution contribution, InfrastructureComponentEditor editor) {
        m_contribution = contribution;
        m_editor = editor;
    }

    @Override
    public Component getComponent() {
        return m_contribution.getComponent(m_editor);
    }

    @Override
    public void applyChanges() {
        m_contribution.applyChanges();
    }
}
