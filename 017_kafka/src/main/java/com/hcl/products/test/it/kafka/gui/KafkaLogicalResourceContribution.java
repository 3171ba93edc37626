/*
 * Plugs Kafka into the resource viewer for components whose type id is "kafka_transport". It adds
 * no menus and offers one page provider factory. That factory carries the recording page's tab
 * name and, for each viewer, creates a RecordingStudioPage around a new
 * KafkaRecordingStudioPageContibution.
 */
package com.hcl.products.test.it.kafka.gui;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContribution;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPage;

import javax.swing.JMenuItem;

public class KafkaLogicalResourceContribution implements LogicalResourceUIContribution {
	@Override
	public boolean willContributeTo(final String typeId) {
		// Calling equals on the literal means a null typeId returns false instead of throwing.
		return "kafka_transport".equals(typeId);
	}

	@Override
	public boolean willContributeMenus() {
		return false;
	}

	@Override
	public JMenuItem[] getMenus(final IWorkbenchWindow window, final GHTesterWorkspace testerWorkspace) {
		return null;
	}

	@Override
	public boolean willContributePageProviderFactory() {
		return true;
	}

	@Override
	public PageProviderFactory getPageProviderFactory() {
		return new AbstractPageProviderFactory(RecordingStudioPage.TAB_NAME) {
			@Override
			public PageProvider newInstance(final AbstractResourceViewer<?> viewer) {
				// Each page gets its own contribution object, so its cached panel and viewer are
				// not shared between viewers. The viewer must be an InfrastructureComponentEditor,
				// or the cast throws.
				return new RecordingStudioPage(new KafkaRecordingStudioPageContibution(),
						(InfrastructureComponentEditor) viewer);
			}
		};
	}
}
