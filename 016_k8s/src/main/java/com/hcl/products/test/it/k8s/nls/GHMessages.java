/*
 * Holds the plug-in's user-visible texts as public static String fields, which the Eclipse NLS
 * class fills in when the class is first loaded. The static initializer hands BUNDLE_NAME and this
 * class to NLS.initializeMessages. That call looks up the properties bundle of that name and
 * assigns each key's value to the field with exactly the same name. The class is never
 * instantiated, and callers read the fields directly. Renaming a field therefore needs the
 * matching key in the properties file to be renamed too, or the field loses its text. Each field's
 * prefix groups it with the UI element whose text it holds.
 */
package com.hcl.products.test.it.k8s.nls;

import org.eclipse.osgi.util.NLS;

public class GHMessages extends NLS {
	/**
	 * The base name of the properties bundle on the classpath, given without the ".properties"
	 * suffix and with locale variants resolved by NLS. It must stay in step with the package and
	 * file name of the bundle.
	 */
	private static final String BUNDLE_NAME = "com.hcl.products.test.it.k8s.nls.GHMessages"; //$NON-NLS-1$

	/**
	 * Fields are plain non-final statics because NLS assigns them reflectively. Code elsewhere
	 * must not write to them.
	 */
	public static String K8sPlugin_pluginDescription;

	/**
	 * Texts used when describing and creating the cluster resource type in the UI.
	 */
	public static String K8sClusterEditableResourceTypeDescriptor_newItemText;
	public static String K8sClusterEditableResourceTypeDescriptor_description;
	public static String K8sClusterEditableResourceTypeDescriptor_displayType;
	public static String K8sClusterEditableResourceTypeDescriptor_displayTypeTitle;

	/**
	 * Display names for the three ways of authenticating against a cluster.
	 */
	public static String K8sClusterSettings_basicAuthTypeName;
	public static String K8sClusterSettings_tokenAuthTypeName;
	public static String K8sClusterSettings_certAuthTypeName;
	
	/**
	 * Two variants of a resource description, one for when the resource has no name and one for
	 * when it has a name. Any placeholders in the values are filled by the caller.
	 */
	public static String K8sClusterEditableResource_descriptionNoName;
	public static String K8sClusterEditableResource_descriptionWithName;
	
	// K8sClusterConfigPanel
	public static String K8sClusterConfigPanel_tokenLabel;
	/**
	 * The label, message, title and error texts for the cluster settings form, including the
	 * certificate and identity-store pickers and the connection test.
	 */
	public static String K8sClusterConfigPanel_addressLabel;
	public static String K8sClusterConfigPanel_apiServerLabel;
	public static String K8sClusterConfigPanel_nameLabel;
	public static String K8sClusterConfigPanel_typeLabel;
	public static String K8sClusterConfigPanel_usernameLabel;
	public static String K8sClusterConfigPanel_passwordLabel;
	public static String K8sClusterConfigPanel_idStoreLabel;
	public static String K8sClusterConfigPanel_aliasLabel;
	public static String K8sClusterConfigPanel_clientAliasLabel;	
	public static String K8sClusterConfigPanel_namespaceLabel;
	public static String K8sClusterConfigPanel_successMessage;
	public static String K8sClusterConfigPanel_successPopupTitle;
	public static String K8sClusterConfigPanel_failedErrorText;
	public static String K8sClusterConfigPanel_failedMessageTitle;
	public static String K8sClusterConfigPanel_caPickerDefault;
	public static String K8sClusterConfigPanel_clientPickerDefaultText;
	public static String K8sClusterConfigPanel_clientCredstitle;
	public static String K8sClusterConfigPanel_caPickerErrorText;
	public static String K8sClusterConfigPanel_clientPickerError;
	public static String K8sClusterConfigPanel_clientIdStoreLabel;
	public static String K8sClusterConfigPanel_importButtonText;
	public static String K8sClusterConfigPanel_importButtonDescription;
	public static String K8sClusterConfigPanel_testConnectionButtonText;
	public static String K8sClusterConfigPanel_caTitle;
	public static String K8sClusterConfigPanel_skipTlsVerify;
	
	/**
	 * Texts for the wizard page that reads a kubeconfig file and lets the user pick a context.
	 */
	public static String ImportKubeconfigWizardPanel_description;
	public static String ImportKubeconfigWizardPanel_title;
	public static String ImportKubeconfigWizardPanel_parsingError;
	public static String ImportKubeconfigWizardPanel_selectContextLabel;
	public static String ImportKubeconfigWizardPanel_openFileError;
	public static String ImportKubeconfigWizardPanel_openButton;
	public static String ImportKubeconfigWizardPanel_browseButton;
	
	/**
	 * Texts for the wizard page that turns kubeconfig certificate data into a key store, including
	 * one error text for each step that can fail.
	 */
	public static String ImportKubeconfigCertificatesWizardPanel_caCertReadError;
	public static String ImportKubeconfigCertificatesWizardPanel_clientCertReadError;
	public static String ImportKubeconfigCertificatesWizardPanel_clientKeyReadError;
	public static String ImportKubeconfigCertificatesWizardPanel_clientKeyBorderTitle;
	public static String ImportKubeconfigCertificatesWizardPanel_storePickerLabel;
	public static String ImportKubeconfigCertificatesWizardPanel_createNewOption;
	public static String ImportKubeconfigCertificatesWizardPanel_useExistingOption;
	public static String ImportKubeconfigCertificatesWizardPanel_passwordLabel;
	public static String ImportKubeconfigCertificatesWizardPanel_confirmPasswordLabel;
	public static String ImportKubeconfigCertificatesWizardPanel_wizardPageTitle;
	public static String ImportKubeconfigCertificatesWizardPanel_wizardPageDescription;
	public static String ImportKubeconfigCertificatesWizardPanel_CertFactoryError;
	public static String ImportKubeconfigCertificatesWizardPanel_newKeyStoreError;
	public static String ImportKubeconfigCertificatesWizardPanel_addClientKeyPairError;
	public static String ImportKubeconfigCertificatesWizardPanel_addCaCertError;
	public static String ImportKubeconfigCertificatesWizardPanel_saveFailedError;
	public static String ImportKubeconfigCertificatesWizardPanel_passwordEmptyError;
	public static String ImportKubeconfigCertificatesWizardPanel_passwordMismatchError;
	public static String ImportKubeconfigCertificatesWizardPanel_clientKeyPairReadError;
	
	/**
	 * Texts for the port-forwarding proxy's cluster selector.
	 */
	public static String K8sPortForwardingProxyExtension_proxyName;
	public static String K8sPortForwardingProxyExtension_clusterSelectorLabel;
	public static String K8sPortForwardingProxyExtension_noClusterDescriptionText;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
	}

	/**
	 * Private so the class serves only as a holder for the static fields.
	 */
	private GHMessages() {
	}
}
