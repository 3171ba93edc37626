/*
 * Plugs a page provider factory into the logical resource viewer for resources of type
 * "mongo_transport" only. The willContribute methods tell the caller which getters to use: menus
 * are declined and the page provider factory is offered.
 */
package com.hcl.products.test.it.mongo.gui;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContribution;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPage;

import javax.swing.JMenuItem;

public class MongoLogicalResourceUIContribution implements LogicalResourceUIContribution {

    @Override
    public JMenuItem[] getMenus(final IWorkbenchWindow window, final GHTesterWorkspace testerWorkspace) {
        return null;
    }

    @Override
    public PageProviderFactory getPageProviderFactory() {
        // Each call builds a new factory instance.
        return new MongoPageProviderFactory();
    }

    @Override
    public boolean willContributeMenus() {
        return false;
    }

    @Override
    public boolean willContributePageProviderFactory() {
        return true;
    }

    @Override
    public boolean willContributeTo(final String typeId) {
        // The literal is the receiver, so a null type id gives false rather than an exception, and
        // the match is case-sensitive.
        return "mongo_transport".equals(typeId);
    }

    private static final class MongoPageProviderFactory extends AbstractPageProviderFactory {
        private MongoPageProviderFactory() {
            // The factory is registered under the tab name taken from
            // RecordingStudioPage.TAB_NAME.
            super(RecordingStudioPage.TAB_NAME);
        }

        @Override
        public PageProvider newInstance(final AbstractResourceViewer<?> resourceViewer) {
            return null;
        }

    }

}
