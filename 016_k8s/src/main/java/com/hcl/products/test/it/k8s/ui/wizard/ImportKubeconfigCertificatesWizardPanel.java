/*
 * A wizard page that imports the kubeconfig's certificate-authority certificate and client key
 * pair into a Java key store. The store is either a new one created under the project root or an
 * existing identity store chosen in a combo box. Radio buttons switch a CardLayout between the
 * new-store password fields and the store picker, and edits on the page re-evaluate enabled states
 * and the wizard buttons. validateFinish does the import: it resolves the store, adds the entries,
 * writes the key store file, registers a new store with the application model, and puts the store
 * and aliases into the wizard context, where finish reads them back to build K8sClusterSettings.
 * The wizard context is the shared state: "project", "kubeconfig" and "idstore.box.model.factory"
 * come in through it, and back() saves the UI values there for loadWizardContext to restore.
 */
package com.hcl.products.test.it.k8s.ui.wizard;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.identity.IdentityStoreEditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.EditorLaunchers;
import com.talnoro.identity.PasswordException;
import com.talnoro.ssl.KeyIdObject;
import com.talnoro.ssl.KeyIdStore;
import com.talnoro.ssl.gui.ComboBoxModelFactory;
import com.talnoro.ssl.gui.IdentityStoreEditorLaucher;
import com.talnoro.ssl.gui.KeyStoreComboBoxFactory;
import com.talnoro.ssl.gui.KeyStoreComboBoxItem;
import com.talnoro.utils.EditorLauncher;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.UniqueNameGenerator;
import com.talnoro.utils.concurrent.FutureLatch;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.hcl.products.test.it.k8s.K8sClusterSettings;
import com.hcl.products.test.it.k8s.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import io.kubernetes.client.util.KubeConfig;
import io.kubernetes.client.util.SSLUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;

public class ImportKubeconfigCertificatesWizardPanel extends WizardPanel {
	private static final Logger logger = Logger.getLogger(ImportKubeconfigCertificatesWizardPanel.class.getName());

	/**
	 * Keys under which saveUiState writes and restoreUiState reads the page's values in the wizard
	 * context.
	 */
	private static final String CLIENT_KEY_CONFIRM_PASSWORD = "clientKeyConfirmPassword";
	private static final String CLIENT_KEY_PASSWORD = "clientKeyPassword";
	private static final String KEY_STORE_CONFIRM_PASSWORD = "keyStoreConfirmPassword";
	private static final String KEY_STORE_PASSWORD = "keyStorePassword";
	private static final String USE_EXISTING = "useExisting";
	private static final String SELECTED_ID_STORE = "idStorePicker";
	/**
	 * Used both as the alias suffix (giving "<context>-ca") and as the prefix of the context key
	 * "ca.cert.alias", which hands the alias from validateFinish to finish.
	 */
	private static final String CA_CERT_ALIAS_SUFFIX = "ca";
	private static final String CLIENT_KEY_ALIAS_SUFFIX = "client";
	/**
	 * Card names inside identityStoreCards; the new-store card is added first, so CardLayout shows
	 * it before any radio event.
	 */
	private static final String EXISTING_STORE_CARD_KEY = "existingstore";
	private static final String NEW_STORE_CARD_KEY = "newstore";

	/**
	 * Prefills both password pairs, so canFinish can pass without typing; it is also inserted into
	 * the banner description.
	 */
	private static final String DEFAULT_PASSWORD = "changeit";

	private final JRadioButton newStore = new JRadioButton(GHMessages.ImportKubeconfigCertificatesWizardPanel_createNewOption);
	private final JRadioButton existingStore = new JRadioButton(GHMessages.ImportKubeconfigCertificatesWizardPanel_useExistingOption);
	private final NewPasswordPanel keyStorePasswordPanel;
	private final NewPasswordPanel clientKeyPasswordPanel;
	private final JComboBox<KeyStoreComboBoxItem> idStorePicker;
	private final JPanel identityStoreCards = new JPanel(new CardLayout());

	/**
	 * The context must already hold the combo model factory and the project, because both are read
	 * here before the UI exists. refreshEnabledStates also reads the "kubeconfig" attribute.
	 */
	public ImportKubeconfigCertificatesWizardPanel(WizardContext context) {
		super(context);
		ComboBoxModelFactory factory = (ComboBoxModelFactory) context.getAttribute("idstore.box.model.factory");
		IdentityStoreEditorLaucher launcher = createLauncher(getProject());
		idStorePicker = KeyStoreComboBoxFactory.createComboBox(factory, launcher, null, false);
		keyStorePasswordPanel = new NewPasswordPanel(DEFAULT_PASSWORD);
		clientKeyPasswordPanel = new NewPasswordPanel(DEFAULT_PASSWORD);
		clientKeyPasswordPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.ImportKubeconfigCertificatesWizardPanel_clientKeyBorderTitle));

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(newStore);
		buttonGroup.add(existingStore);
		// New store starts selected, matching the card CardLayout shows first; the item listeners
		// are only added later in addListeners.
		buttonGroup.setSelected(newStore.getModel(), true);

		buildUi();
		addListeners();
		refreshEnabledStates();
	}

	@Override
	public void loadWizardContext(WizardContext context) {
		restoreUiState(context);
	}

	/**
	 * Each value is applied only when its attribute is present, so a first visit keeps the
	 * constructor defaults.
	 */
	private void restoreUiState(WizardContext context) {
		if (context.getAttribute(SELECTED_ID_STORE) != null) {
			idStorePicker.setSelectedItem(context.getAttribute(SELECTED_ID_STORE));
		}

		if (context.getAttribute(USE_EXISTING) != null) {
			existingStore.setSelected((Boolean) context.getAttribute(USE_EXISTING));
		}

		if (context.getAttribute(KEY_STORE_PASSWORD) != null) {
			keyStorePasswordPanel.setPassword((String) context.getAttribute(KEY_STORE_PASSWORD));
		}

		if (context.getAttribute(KEY_STORE_CONFIRM_PASSWORD) != null) {
			keyStorePasswordPanel.setConfirmPassword((String) context.getAttribute(KEY_STORE_CONFIRM_PASSWORD));
		}

		if (context.getAttribute(CLIENT_KEY_PASSWORD) != null) {
			clientKeyPasswordPanel.setPassword((String) context.getAttribute(CLIENT_KEY_PASSWORD));
		}

		if (context.getAttribute(CLIENT_KEY_CONFIRM_PASSWORD) != null) {
			clientKeyPasswordPanel.setConfirmPassword((String) context.getAttribute(CLIENT_KEY_CONFIRM_PASSWORD));
		}
	}

	/**
	 * Only moving back saves the UI values; loadWizardContext restores them when the page is shown
	 * again.
	 */
	@Override
	public void back() {
		saveUiState();
	}

	private void saveUiState() {
		WizardContext ctx = getWizardContext();
		ctx.setAttribute(SELECTED_ID_STORE, idStorePicker.getSelectedItem());
		ctx.setAttribute(USE_EXISTING, existingStore.isSelected());
		// getPassword(false) skips the match and empty checks, so a mismatched or empty entry is
		// saved exactly as typed.
		ctx.setAttribute(KEY_STORE_PASSWORD, new String(keyStorePasswordPanel.getPassword(false)));
		ctx.setAttribute(KEY_STORE_CONFIRM_PASSWORD, new String(keyStorePasswordPanel.getConfirmPassword()));
		ctx.setAttribute(CLIENT_KEY_PASSWORD, new String(clientKeyPasswordPanel.getPassword(false)));
		ctx.setAttribute(CLIENT_KEY_CONFIRM_PASSWORD, new String(clientKeyPasswordPanel.getConfirmPassword()));
	}

	/**
	 * The returned launcher opens the physical-resource editor for "identity_store_resource" and
	 * returns its result. It returns null when no editor launcher was obtained. The combo box
	 * factory uses it for the picker.
	 */
	private static IdentityStoreEditorLaucher createLauncher(final Project project) {
		final EditorLauncher editorLauncher = EditorLaunchers.newPhysicalResourceEditorLauncher(project);
		return () -> {
			if (editorLauncher != null) {
				return editorLauncher.launchEditor("identity_store_resource");
			}

			return null;
		};
	}

	private void buildUi() {
		// One column with two rows 5 px apart: the store choice above, the client key password
		// panel below.
		JPanel main = new JPanel(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
		main.setBorder(GeneralGUIUtils.emptyBorder());
		main.add(createIdentityStorePanel(), "0,0");
		main.add(clientKeyPasswordPanel, "0,2");

		setLayout(new BorderLayout());
		add(BannerPanel.create(GHMessages.ImportKubeconfigCertificatesWizardPanel_wizardPageTitle, MessageFormat.format(GHMessages.ImportKubeconfigCertificatesWizardPanel_wizardPageDescription, DEFAULT_PASSWORD)), BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);
	}

	private JPanel createIdentityStorePanel() {
		// Row 0 holds the radio buttons in columns 0 and 2; row 2 spans all three columns with the
		// card panel.
		JPanel panel = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
		panel.setBorder(BorderFactory.createTitledBorder(GHMessages.ImportKubeconfigCertificatesWizardPanel_storePickerLabel));
		panel.add(newStore, "0,0");
		panel.add(existingStore, "2,0");

		identityStoreCards.add(keyStorePasswordPanel, NEW_STORE_CARD_KEY);
		identityStoreCards.add(createExistingStorePanel(), EXISTING_STORE_CARD_KEY);
		panel.add(identityStoreCards, "0,2,2,2");
		return panel;
	}

	private JPanel createExistingStorePanel() {
		JPanel panel = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL}, {TableLayout.PREFERRED}}));
		panel.add(new JLabel("Identity Store"), "0,0");
		panel.add(idStorePicker, "2,0");
		return panel;
	}

	private void addListeners() {

		// The event's state change is not checked; each listener just shows its own card whenever
		// its button fires.
		existingStore.addItemListener(e -> ((CardLayout) identityStoreCards.getLayout()).show(identityStoreCards, EXISTING_STORE_CARD_KEY));

		newStore.addItemListener(e -> ((CardLayout) identityStoreCards.getLayout()).show(identityStoreCards, NEW_STORE_CARD_KEY));

		// Each edit reported for this page re-runs refreshEnabledStates before the button mediator
		// updates, so the buttons reflect the new enabled states and canFinish conditions.
		EditNotifier.create(() -> {
			refreshEnabledStates();
			getButtonMeditator().updateButtons();
		}, this);
	}

	/**
	 * The client key password is editable only when the kubeconfig has a client key, the same test
	 * canFinish applies.
	 */
	private void refreshEnabledStates() {
		keyStorePasswordPanel.setEnabled(newStore.isSelected());
		clientKeyPasswordPanel.setEnabled(KubeConfigUtils.containsClientKey(getKubeConfig()));
		idStorePicker.setEnabled(existingStore.isSelected());
	}

	@Override
	public boolean canFinish() {
		// getPassword(true) returns null when the two fields differ or are empty. For example,
		// "abc" against "abd" gives null, so Finish stays unavailable while the new-store option
		// is chosen.
		if ((newStore.isSelected() && keyStorePasswordPanel.getPassword(true) == null) || (existingStore.isSelected() && idStorePicker.getSelectedItem() == null)) {
			return false;
		}

		// This only tests for a client key; validateFinish imports the pair only when a client
		// certificate is also present.
		if (KubeConfigUtils.containsClientKey(getKubeConfig()) && clientKeyPasswordPanel.getPassword() == null) {
			return false;
		}

		return true;
	}

	@Override
	public boolean validateFinish(List<String> errors) {

		// Each step stops on its first error, because the later steps dereference iser and
		// certFactory, which are null after a failure.
		IdentityStoreEditableResource iser = getOrCreateIdentityStore(errors);
		if(!errors.isEmpty()) {
			return false;
		}

		CertificateFactory certFactory = createCertificateFactory(errors);
		if(!errors.isEmpty()) {
			return false;
		}

		// The CA and client steps both run before errors are checked, so one attempt can report
		// problems from both.
		KeyIdStore idStore = (KeyIdStore) iser.getIdStore();
		String caAlias = null;
		if (KubeConfigUtils.containsCaCertificate(getKubeConfig())) {
			caAlias = addCaCertToIdStore(idStore, certFactory, errors);
		}

		String clientKeyAlias = null;
		if (KubeConfigUtils.containsClientKey(getKubeConfig()) && KubeConfigUtils.containsClientCertificate(getKubeConfig())) {
			clientKeyAlias = addClientKeyPairToIdStore(idStore,  certFactory, errors);
		}

		if(!errors.isEmpty()) {
			return false;
		}

		try {
			// The key store file is written before a new store is added to the application model,
			// and the combo models are refreshed only after both steps.
			try (FileOutputStream fos = new FileOutputStream(iser.getKeyStoreUrl())) {
				idStore.getKeyStore().store(fos, idStore.getPassword().toCharArray());
				if (newStore.isSelected()) {
					addItemAndWait(iser);
				}

				// Refreshing every key store combo model lets pickers list the new store or its
				// new entries.
				ComboBoxModelFactory factory = (ComboBoxModelFactory) getWizardContext().getAttribute("idstore.box.model.factory");
				factory.updateAllKeyStoreModels();
			}
		} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException | ApplicationModelException e) {
			errors.add(GHMessages.ImportKubeconfigCertificatesWizardPanel_saveFailedError + e.getMessage());
			logger.log(Level.WARNING, e, () -> "Failed to save Identity Store");
			return false;
		}

		// Hands the store and aliases to finish; an alias stays null when the kubeconfig lacked
		// that material.
		getWizardContext().setAttribute("idstore", iser);
		getWizardContext().setAttribute(CA_CERT_ALIAS_SUFFIX + ".cert.alias", caAlias);
		getWizardContext().setAttribute(CLIENT_KEY_ALIAS_SUFFIX + ".key.alias", clientKeyAlias);

		return true;
	}

	/**
	 * For a new store, this builds an in-memory KeyIdStore at a unique path using the verified
	 * password, relying on canFinish having passed. For an existing store, it looks up the
	 * editable resource by the id of the selected picker item. A PasswordException becomes an
	 * error message and a null result.
	 */
	private IdentityStoreEditableResource getOrCreateIdentityStore(List<String> errors) {
		try {
			if (newStore.isSelected()) {
				IdentityStoreEditableResource iser = new IdentityStoreEditableResource(getProject());
				String keyStorePath = createKeyStorePath();
				KeyIdStore keyIdStore = new KeyIdStore(keyStorePath, new String(keyStorePasswordPanel.getPassword()), true, null);
				iser.setIdStore(keyIdStore);
				iser.setKeyStoreUrl(keyStorePath);

				return iser;
			} else {
				KeyStoreComboBoxItem selectedStoreItem = (KeyStoreComboBoxItem) idStorePicker.getSelectedItem();
				return (IdentityStoreEditableResource) getProject().getApplicationModel().getEditableResource(selectedStoreItem.getId());
			}
		} catch (PasswordException e) {
			errors.add(GHMessages.ImportKubeconfigCertificatesWizardPanel_newKeyStoreError + e.getMessage());
			return null;
		}
	}

	/**
	 * The "X509" factory parses both the CA certificate and the client certificate chain.
	 */
	private CertificateFactory createCertificateFactory(List<String> errors) {
		try {
			return CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			errors.add(GHMessages.ImportKubeconfigCertificatesWizardPanel_CertFactoryError + e.getMessage());
			logger.log(Level.SEVERE, e, () -> "Error creating X509 Certificate Factory");
			return null;
		}
	}

	/**
	 * Parses one certificate from the kubeconfig's CA bytes and stores it as a trusted entry under
	 * a unique alias. It also registers a "Trusted Certificate" identity object for it. On any
	 * failure it records an error and returns null.
	 */
	private String addCaCertToIdStore(KeyIdStore idStore, CertificateFactory certFactory, List<String> errors) {
		try (InputStream is = new ByteArrayInputStream(KubeConfigUtils.readCaCertificate(getKubeConfig()))) {
			X509Certificate caCert = (X509Certificate) certFactory.generateCertificate(is);
			KeyStore keyStore = idStore.getKeyStore();
			String caAlias = createAlias(keyStore, CA_CERT_ALIAS_SUFFIX);

			keyStore.setCertificateEntry(caAlias, caCert);
			KeyIdObject object = new KeyIdObject(caAlias, idStore, "Trusted Certificate");
			idStore.addIdentityObject(object);

			return caAlias;
		} catch (CertificateException | IOException e) {
			errors.add(GHMessages.ImportKubeconfigCertificatesWizardPanel_caCertReadError + e.getMessage());
			logger.log(Level.WARNING, e, () -> "Failed to read certificate-authority certificate");
		} catch (KeyStoreException e) {
			errors.add(GHMessages.ImportKubeconfigCertificatesWizardPanel_addCaCertError + e.getMessage());
			logger.log(Level.WARNING, e, () -> "Failed to add certificate-authority certificate to keystore");
		}

		return null;
	}

	/**
	 * Both reads are attempted before checking, so a missing key and a missing certificate are
	 * each reported. Each read method has already added its own error when it returns null.
	 */
	private String addClientKeyPairToIdStore(KeyIdStore idStore, CertificateFactory certFactory, List<String> errors) {
		byte[] clientKeyData = readKeyData(errors);
		byte[] clientCertData = readClientCertData(errors);
		if(clientKeyData == null || clientCertData == null) {
			return null;
		}

		// The key algorithm is detected from the key bytes and passed to SSLUtils.loadKey.
		String algo = SSLUtils.recognizePrivateKeyAlgo(clientKeyData);
		try (InputStream certIs = new ByteArrayInputStream(clientCertData); InputStream keyIs = new ByteArrayInputStream(clientKeyData)) {
			return addClientKeyToIdStore(keyIs, certIs, algo, idStore, certFactory);

		} catch (IOException | NoSuchAlgorithmException | InvalidKeySpecException | CertificateException e) {
			errors.add(GHMessages.ImportKubeconfigCertificatesWizardPanel_clientKeyPairReadError + e.getMessage());
			logger.log(Level.WARNING, e, () -> "Failed to read client certificate");
		} catch (KeyStoreException e) {
			errors.add(GHMessages.ImportKubeconfigCertificatesWizardPanel_addClientKeyPairError + e.getMessage());
			logger.log(Level.WARNING, e, () -> "Failed to add client certificate to keystore");
		}

		return null;
	}

	/**
	 * Returns the client key bytes, or null after adding an error message if reading fails.
	 */
	private byte[] readKeyData(List<String> errors) {
		try {
			return KubeConfigUtils.readClientKey(getKubeConfig());
		} catch (IOException e) {
			errors .add(GHMessages.ImportKubeconfigCertificatesWizardPanel_clientKeyReadError + e.getMessage());
			logger.log(Level.WARNING, e, () -> "Failed to read client key");
		}
		return null;
	}

	/**
	 * Returns the client certificate bytes, or null after adding an error message if reading
	 * fails.
	 */
	private byte[] readClientCertData(List<String> errors) {
		try {
			return KubeConfigUtils.readClientCertificate(getKubeConfig());
		} catch (IOException e) {
			errors .add(GHMessages.ImportKubeconfigCertificatesWizardPanel_clientCertReadError + e.getMessage());
			logger.log(Level.WARNING, e, () -> "Failed to read client certificate");
		}
		return null;
	}

	/**
	 * generateCertificates reads every certificate in the data, and they become the chain of the
	 * key entry. The key is protected with the client key password, which is also stored on the
	 * "Key" identity object.
	 */
	private String addClientKeyToIdStore(InputStream keyIs, InputStream certIs, String algo, KeyIdStore idStore, CertificateFactory certFactory) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, CertificateException, KeyStoreException {
		PrivateKey privateKey = SSLUtils.loadKey(keyIs, algo);
		Collection<? extends Certificate> clientCerts = certFactory.generateCertificates(certIs);

		char[] keyPassword = clientKeyPasswordPanel.getPassword();
		String clientKeyAlias = createAlias(idStore.getKeyStore(), CLIENT_KEY_ALIAS_SUFFIX);
		idStore.getKeyStore().setKeyEntry(clientKeyAlias, privateKey, keyPassword, clientCerts.toArray(new X509Certificate[] {}));
		KeyIdObject object = new KeyIdObject(clientKeyAlias, idStore, "Key");
		object.setPassword(new String(keyPassword));
		idStore.addIdentityObject(object);
		return clientKeyAlias;
	}

	/**
	 * Builds "<current-context>-<suffix>", for example "dev-client" for context "dev".
	 * UniqueNameGenerator then indexes it against the aliases already in the store. The CA entry
	 * is set before the client alias is made, so the two aliases cannot collide.
	 */
	private String createAlias(KeyStore keyStore, String suffix) throws KeyStoreException {
		String contextName = getKubeConfig().getCurrentContext();
		String alias = contextName + "-" + suffix;
		return UniqueNameGenerator.generateIndexed(alias, Collections.list(keyStore.aliases()), "", "", "");
	}

	/**
	 * The listener is registered before the resource is added, so an ITEM_CREATED event sent
	 * during addPhysicalResource is not missed. waitFor is given the returned id and waits up to 5
	 * seconds. A timeout or interrupt is only logged or printed and does not fail the save. The
	 * finally block removes the listener on every path.
	 */
	private void addItemAndWait(IdentityStoreEditableResource iser) throws ApplicationModelException {
		final FutureLatch<String> fl = new FutureLatch<>();
		IApplicationModelListener al = event -> fl.event(event.getItem().getID());

		IApplicationModel model = getProject().getApplicationModel();
		try {
			model.addListener(al, EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_CREATED), IApplicationModel.ALL_ITEMS);
			IApplicationItem ret = DomainModelUtils.addPhysicalResource(model, iser);

			final String id = ret.getID();
			try {
				if (!fl.waitFor(id, 5L, TimeUnit.SECONDS)) {
					logger.log(Level.WARNING, "Resource " + id + " was not created within 5 seconds");
				}
			} catch (final InterruptedException ie) {
				ie.printStackTrace();
			}
		} finally {
			model.removeListener(al);
		}
	}

	private String createKeyStorePath() {
		// Names the file "<current-context>.jks" in the project root, made unique by
		// FileUtilities, then converted to a project path that is used as the key store URL.
		File keyStoreFile = FileUtilities.makeUnique(Paths.get(getProject().getProjectRootPath(), getKubeConfig().getCurrentContext() + ".jks").toFile());

		return TaggedFilePathUtils.asProjectPath(keyStoreFile.getAbsolutePath());
	}

	/**
	 * Depends on validateFinish having stored "idstore" and both alias attributes; the resulting
	 * settings go back into the context as "settings".
	 */
	@Override
	public void finish() {
		final WizardContext ctx = getWizardContext();

		IdentityStoreEditableResource iser = (IdentityStoreEditableResource) ctx.getAttribute("idstore");
		String caAlias = (String) ctx.getAttribute(CA_CERT_ALIAS_SUFFIX + ".cert.alias");
		String clientAlias = (String) ctx.getAttribute(CLIENT_KEY_ALIAS_SUFFIX + ".key.alias");

		K8sClusterSettings settings = KubeConfigUtils.createSettings(getKubeConfig(), iser, caAlias, clientAlias);
		ctx.setAttribute("settings", settings);
	}

	private Project getProject() {
		return (Project) getWizardContext().getAttribute("project");
	}

	private KubeConfig getKubeConfig() {
		return (KubeConfig) getWizardContext().getAttribute("kubeconfig");
	}

	/**
	 * A password and confirmation pair with defaults. It flags a mismatch or an empty password on
	 * the fields and reports null from getPassword(true) in those cases.
	 */
	private static class NewPasswordPanel extends JPanel {
		private final JPasswordField newPassword;
		private final JPasswordField confirmNewPassword;

		public NewPasswordPanel(String defaultPassword) {
			newPassword = new JPasswordField(defaultPassword);
			confirmNewPassword = new JPasswordField(defaultPassword);
			buildUi();
			addListeners();
		}

		public void setPassword(String password) {
			newPassword.setText(password);
		}

		public void setConfirmPassword(String password) {
			confirmNewPassword.setText(password);
		}

		public char[] getConfirmPassword() {
			return confirmNewPassword.getPassword();
		}

		/**
		 * The no-argument form always verifies, so callers get null for mismatched or empty input.
		 */
		public char[] getPassword() {
			return getPassword(true);
		}

		public char[] getPassword(boolean verify) {
			// If both fields are empty, they match, but the zero length still gives null;
			// "changeit" in both fields returns its characters.
			if (verify && (!passwordsMatch() || newPassword.getPassword().length == 0)) {
				return null;
			}

			return newPassword.getPassword();
		}

		private void buildUi() {
			setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL},{TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED}}));
			add(new JLabel(GHMessages.ImportKubeconfigCertificatesWizardPanel_passwordLabel), "0,0");
			add(newPassword, "2,0");
			add(new JLabel(GHMessages.ImportKubeconfigCertificatesWizardPanel_confirmPasswordLabel), "0,2");
			add(confirmNewPassword, "2,2");
		}

		private void addListeners() {
			// Re-checks the error borders on each edit reported for the panel.
			EditNotifier.create(() -> refreshErrorBorders(), this);
		}

		/**
		 * The two checks are independent: a mismatch marks the confirm field, and an empty
		 * password marks the new-password field.
		 */
		private void refreshErrorBorders() {
			if (!passwordsMatch()) {
				setError(GHMessages.ImportKubeconfigCertificatesWizardPanel_passwordMismatchError, confirmNewPassword);
			} else {
				clearError(confirmNewPassword);
			}

			if (newPassword.getPassword().length == 0) {
				setError(GHMessages.ImportKubeconfigCertificatesWizardPanel_passwordEmptyError, newPassword);
			} else {
				clearError(newPassword);
			}
		}

		private boolean passwordsMatch() {
			// Arrays.equals compares the two char arrays by content; two empty fields count as
			// matching.
			return Arrays.equals(newPassword.getPassword(), confirmNewPassword.getPassword());
		}

		private void clearError(JPasswordField passwordField) {
			GeneralGUIUtils.setNonErrorBorder(passwordField);
			passwordField.setToolTipText(null);
		}

		/**
		 * Marks the field with an error border and puts the message in its tooltip; clearError
		 * undoes both.
		 */
		private void setError(String errorText, JPasswordField passwordField) {
			GeneralGUIUtils.setErrorBorder(passwordField);
			passwordField.setToolTipText(errorText);
		}

		/**
		 * Only the two password fields change state; the panel itself and its labels are left as
		 * they are.
		 */
		@Override
		public void setEnabled(boolean enabled) {
			newPassword.setEnabled(enabled);
			confirmNewPassword.setEnabled(enabled);
		}
	}
}
