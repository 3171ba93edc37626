package com.hcl.products.test.it.k8s.ui.wizard;

import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

/**
 * Provides wizard panels of various types
 */
public class ImportKubeconfigWizardPanelProvider implements WizardPanelProvider {
	
	enum WizardPanels {
		KUBECONFIG_PANEL,
		CERTIFICATES_PANEL,
	}
	
	private final WizardContext context;
	
	/**
	 * Creates the provider for wizard panels
	 * @param context the wizard context settings
	 */
	public ImportKubeconfigWizardPanelProvider(final WizardContext context) {
		this.context = context;
	}

	@Override
	public WizardPanel createNewPanel(final String wizardPanelId) {
		// valueOf throws IllegalArgumentException for an unknown id before the switch is reached;
		// the throw below only covers enum values without a case.
		switch(WizardPanels.valueOf(wizardPanelId)) {
		case KUBECONFIG_PANEL:
			return new ImportKubeconfigWizardPanel(context);
		case CERTIFICATES_PANEL:
			return new ImportKubeconfigCertificatesWizardPanel(context);
		}
		throw new IllegalArgumentException("Unknown wizard panel "+wizardPanelId); //$NON-NLS-1$
	}
}
