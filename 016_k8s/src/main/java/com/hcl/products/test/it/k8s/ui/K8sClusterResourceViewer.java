/*
 * Editor view for a Kubernetes cluster resource with a configuration tab and a documentation tab.
 * The constructor builds tag support, a keystore model factory and an editor launcher from the
 * resource's project, and hands them to one K8sClusterConfigPanel. Edits in that panel mark the
 * viewer dirty, and applying the configuration page copies the panel's settings back into the
 * resource.
 */
package com.hcl.products.test.it.k8s.ui;

import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.MultiPageResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.utils.EditorLaunchers;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.ssl.gui.ComboBoxModelFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.EditorLauncher;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.hcl.products.test.it.k8s.K8sClusterEditableResource;

public class K8sClusterResourceViewer extends MultiPageResourceViewer<K8sClusterEditableResource> {

	private final K8sClusterConfigPanel configPanel;
	
	public K8sClusterResourceViewer(K8sClusterEditableResource resource) {
		super(resource);
		
		TagDataStore tds = new ProjectTagDataStore(resource.getProject());
		TagSupport tagSupport = new TagSupport(tds);
				
		ComboBoxModelFactory factory = new ComboBoxModelFactory();
		// The factory gets the shared AuthenticationManager instance, the same one the panel's
		// connection test passes to K8sClusterUtils.
		factory.setAuthenticationManager(AuthenticationManager.getInstance());
		EditorLauncher editorLauncher = EditorLaunchers.newPhysicalResourceEditorLauncher(resource.getProject());
		configPanel = new K8sClusterConfigPanel(resource.getSettings(), tagSupport, factory, editorLauncher, resource.getProject());
		// Every edit the panel reports marks the viewer dirty so the host can offer to apply or
		// save.
		EditNotifier.create(() -> fireDirty(), configPanel);
		
		withPages(new String[] {CONFIGURATION_TAB_NAME, DocumentationPanel.TAB_NAME});
	}

	@Override
	protected PageProviderFactory getPageProviderFactory(String name) {
		// Each newInstance wraps the same configPanel instance rather than a new form, so page
		// providers share one set of widgets.
		if (CONFIGURATION_TAB_NAME.equals(name)) {
			return new AbstractPageProviderFactory(CONFIGURATION_TAB_NAME) {
				@Override
				public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
					return new ComponentPageProvider(getName(), configPanel) {
						@Override
						public void applyChanges() {
							K8sClusterResourceViewer.this.saveState();
						}
					};
				}
			};
		} else {
			return super.getPageProviderFactory(name);
		}
	}
	
	/**
	 * Replaces the resource's settings with a freshly built object taken from the current form
	 * values.
	 */
	private void saveState() {
		getResource().setSettings(configPanel.getSettings());
	}
}
