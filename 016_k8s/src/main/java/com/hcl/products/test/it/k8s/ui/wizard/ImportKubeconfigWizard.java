package com.hcl.products.test.it.k8s.ui.wizard;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ssl.gui.ComboBoxModelFactory;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanelProvider;
import com.hcl.products.test.it.k8s.K8sClusterSettings;

/**
 * The wizard that guides the user through importing a valid kubeconfig file
 */
public class ImportKubeconfigWizard extends Wizard {
	
	/**
	 * These keys name the shared wizard context attributes, so every panel must read and write the
	 * same string for a value to be passed between steps.
	 */
	static final String KUBECONFIG = "kubeconfig";
	static final String PROJECT = "project";
	static final String SELECTED_CONTEXT = "selected.context";
	static final String IMPORTED_SETTINGS = "settings";
	static final String IDENTITY_STORE_RESOURCE = "idstore";
	static final String ID_STORE_BOX_MODEL_FACTORY = "idstore.box.model.factory";
	static final String KUBECONFIG_FILE = "kubeconfig.path";
	static final String CA_CERTIFICATE_ALIAS = "ca.cert.alias";
	static final String CLIENT_KEY_ALIAS = "client.key.alias";
	
	/**
	 * Creates the wizard
	 * @param project the project
	 * @param idStoreBoxModelFactory the factory which is used to build
	 * an assortment of identity store resources depending on which one is chosen
	 */
	public ImportKubeconfigWizard(final Project project, final ComboBoxModelFactory idStoreBoxModelFactory) {
		// The project and factory are stored before the provider is built, so any panel it creates
		// can already read them from the context.
		final WizardContext context = getWizardContext();
		context.setAttribute(PROJECT, project);
		context.setAttribute(ID_STORE_BOX_MODEL_FACTORY, idStoreBoxModelFactory);
		final WizardPanelProvider panelProvider = new ImportKubeconfigWizardPanelProvider(context);
		context.setWizardPanelProvider(panelProvider);
		this.start(panelProvider.createNewPanel(ImportKubeconfigWizardPanelProvider.WizardPanels.KUBECONFIG_PANEL.name()));
	}

	/**
	 * Returns null until a panel's finish step has stored the settings, for example when the
	 * wizard was cancelled.
	 */
	public K8sClusterSettings getImportedClusterSettings() {
		return (K8sClusterSettings)getWizardContext().getAttribute(IMPORTED_SETTINGS);
	}
}
