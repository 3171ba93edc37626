// Stand-in for com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContribution
// of the desktop tester's API (a host program, not served): a plug-in's menus and editor pages for
// logical resources of some types. Written from its callers (017_kafka, 020_mongo).
package com.talnoro.ghTester.architectureschool.ui.contribution;

import javax.swing.JMenuItem;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

public interface LogicalResourceUIContribution {

    boolean willContributeTo(String typeId);

    boolean willContributeMenus();

    JMenuItem[] getMenus(IWorkbenchWindow window, GHTesterWorkspace workspace);

    boolean willContributePageProviderFactory();

    PageProviderFactory getPageProviderFactory();
}
