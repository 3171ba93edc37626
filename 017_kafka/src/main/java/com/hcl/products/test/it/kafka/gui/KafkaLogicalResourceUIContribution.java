/*
 * Declares a viewer contribution for components with type id "kafka_transport" that adds no menus
 * and supplies a page provider factory. The factory is a private static nested class whose tab
 * name is fixed to the recording page's tab name. getPageProviderFactory returns a new instance of
 * it on every call.
 */
package com.hcl.products.test.it.kafka.gui;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContribution;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPage;

import javax.swing.JMenuItem;

public class KafkaLogicalResourceUIContribution implements LogicalResourceUIContribution {

    @Override()
    public boolean willContributeTo(final String typeId) {
        // Comparing from the literal makes a null typeId give false rather than a
        // NullPointerException.
        return "kafka_transport".equals( typeId);
    }

    @Override()
    public boolean willContributeMenus() {
        return false;
    }

    @Override()
    public JMenuItem[] getMenus(final IWorkbenchWindow window, final GHTesterWorkspace testerWorkspace) {
        return null;
    }

    @Override()
    public boolean willContributePageProviderFactory() {
        return true;
    }

    @Override()
    public PageProviderFactory getPageProviderFactory() {
        return new KafkaPageProviderFactory();
    }

    /**
     * Static, so it holds no reference to the enclosing contribution. Its private constructor
     * passes RecordingStudioPage.TAB_NAME to AbstractPageProviderFactory, so every instance
     * reports the same tab name.
     */
    private static final class KafkaPageProviderFactory extends AbstractPageProviderFactory {

        private KafkaPageProviderFactory() {
            super(RecordingStudioPage.TAB_NAME);
        }

        @Override
        public PageProvider newInstance(final AbstractResourceViewer<?> viewer) {
            return null;
        }
    }
}
