/*
 * Swing form for editing one Kubernetes cluster connection: name, API server address, CA store and
 * alias or a skip-TLS flag, one of three client credential types, and a namespace. The constructor
 * creates every widget, lays them out, fills them from a K8sClusterSettings, sets enabled states
 * and only then attaches listeners. getSettings turns the current widget values into a new
 * settings object; the test action feeds that object to K8sClusterUtils and asks the server for
 * its version. The import action runs a kubeconfig wizard and reloads the form from its result.
 */
package com.hcl.products.test.it.k8s.ui;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.ssl.gui.ComboBoxModelFactory;
import com.talnoro.ssl.gui.ExpectedValueComboBox;
import com.talnoro.ssl.gui.IdentityStoreEditorLaucher;
import com.talnoro.ssl.gui.KeyStoreAliasComboBoxModel;
import com.talnoro.ssl.gui.KeyStoreComboBoxFactory;
import com.talnoro.ssl.gui.KeyStoreComboBoxItem;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.EditorLauncher;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardDialog;
import com.hcl.products.test.it.k8s.K8sClusterSettings;
import com.hcl.products.test.it.k8s.K8sClusterSettings.K8sAuthType;
import com.hcl.products.test.it.k8s.K8sClusterUtils;
import com.hcl.products.test.it.k8s.nls.GHMessages;
import com.hcl.products.test.it.k8s.ui.wizard.ImportKubeconfigWizard;

import info.clearthought.layout.TableLayout;

import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.ApiException;
import io.kubernetes.client.openapi.apis.VersionApi;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class K8sClusterConfigPanel extends JPanel {

	private final ScrollingTagAwareTextField name;
	private final ScrollingTagAwareTextField address;
	private final JComboBox<KeyStoreComboBoxItem> caIdStorePicker;
	private final KeyStoreAliasComboBoxModel caAliasModel;
	private final JComboBox<String> caAliasPicker;
	private final JCheckBox skipTlsVerify;
	
	/**
	 * Lists every K8sAuthType in declaration order, renders each by getShortDescription rather
	 * than toString, and narrows getSelectedItem so callers get a K8sAuthType without casting.
	 */
	private static final class AuthTypeComboBox extends JComboBox<K8sAuthType> {
		private AuthTypeComboBox() {
			super(K8sAuthType.values());
			setRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					K8sAuthType type = (K8sAuthType) value;
					return super.getListCellRendererComponent(list, type.getShortDescription(), index, isSelected, cellHasFocus);
				}
			});
		}

		@Override
		public K8sAuthType getSelectedItem() {
			return (K8sAuthType) super.getSelectedItem();
		}
	}
	
	private final AuthTypeComboBox authTypePicker;
	private final JComboBox<KeyStoreComboBoxItem> clientIdStorePicker;
	private final KeyStoreAliasComboBoxModel clientCertAliasModel;
	private final JComboBox<String> clientKeyAliasPicker;

	private final ScrollingTagAwareTextField userToken;
	private final ScrollingTagAwareTextField username;
	private final JPasswordProviderField password;

	private final ScrollingTagAwareTextField namespace;
	
	private final JButton testConnectionButton;
	private final JButton importButton;

	/**
	 * Holds the three credential panels, registered under K8sAuthType names in
	 * buildClientCredentialsPanel; every show call must pass the same enum name or no card
	 * changes.
	 */
	private final JPanel authCards = new JPanel(new CardLayout());
	
	private final Project project;
	private final ComboBoxModelFactory keyStoreModelFactory;
	
	public K8sClusterConfigPanel(K8sClusterSettings settings, TagSupport tagSupport, ComboBoxModelFactory keyStoreModelFactory, EditorLauncher editorLauncher, Project project) {
		this.keyStoreModelFactory = keyStoreModelFactory;
		this.project = project;
		
		
		this.name = tagSupport.createTagAwareTextField();
		this.address = tagSupport.createTagAwareTextField();

		// One launcher is shared by both store pickers; it opens the identity store editor through
		// editorLauncher when one was supplied, and returns null when editorLauncher is null.
		IdentityStoreEditorLaucher launcher = () -> {
			if (editorLauncher != null) {
				return editorLauncher.launchEditor("identity_store_resource"); //$NON-NLS-1$
			}
			return null;
		};
		
		this.caIdStorePicker = KeyStoreComboBoxFactory.createComboBox(keyStoreModelFactory, launcher, GHMessages.K8sClusterConfigPanel_caPickerDefault, true);
		// The CA alias list is built with the "Trusted Certificate" argument, while the client
		// alias model below is built without one.
		this.caAliasModel = keyStoreModelFactory.createKeyStoreAliasComboBoxModel("Trusted Certificate"); //$NON-NLS-1$
		this.caAliasPicker = new ExpectedValueComboBox(caAliasModel, GHMessages.K8sClusterConfigPanel_caPickerErrorText);
		
		this.skipTlsVerify = new JCheckBox(GHMessages.K8sClusterConfigPanel_skipTlsVerify);
		this.authTypePicker = new AuthTypeComboBox();
		
		this.clientIdStorePicker = KeyStoreComboBoxFactory.createComboBox(keyStoreModelFactory, launcher, GHMessages.K8sClusterConfigPanel_clientPickerDefaultText, true);
		this.clientCertAliasModel = keyStoreModelFactory.createKeyStoreAliasComboBoxModel();
		this.clientKeyAliasPicker = new ExpectedValueComboBox(clientCertAliasModel, GHMessages.K8sClusterConfigPanel_clientPickerError);
		
		this.userToken = tagSupport.createTagAwareTextField();
		this.username = tagSupport.createTagAwareTextField();
		this.password = new JPasswordProviderField();
		
		this.namespace = tagSupport.createTagAwareTextField();
		
		// The buttons must exist before buildUi, which places them; their actions are inner
		// classes that read this panel's fields when clicked.
		this.testConnectionButton = new JButton(new TestConnectionAction());
		this.importButton = new JButton(new ImportSettingsAction());
		
		// Order matters: buildUi needs the widgets, loadFromSettings fills them,
		// refreshEnabledStates reads the loaded values, and addListeners comes last.
		buildUi();
		loadFromSettings(settings);
		refreshEnabledStates();
		addListeners();
	}

	private void buildUi() {
		// In TableLayout, columns are label, a 5-unit gap and a filling field column. Rows
		// alternate content and 5-unit gaps, so content sits in rows 0, 2, 4, 6 and 8. "0,2,2,2"
		// spans columns 0 to 2 of row 2.
		double[][] tl = {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		setLayout(new TableLayout(tl));
		
		add(new JLabel(GHMessages.K8sClusterConfigPanel_nameLabel), "0,0"); //$NON-NLS-1$
		add(name, "2,0"); //$NON-NLS-1$
		
		add(buildServerPanel(), "0,2,2,2"); //$NON-NLS-1$
		add(buildClientCredentialsPanel(), "0,4,2,4"); //$NON-NLS-1$

		add(new JLabel(GHMessages.K8sClusterConfigPanel_namespaceLabel), "0,6"); //$NON-NLS-1$
		add(namespace, "2,6"); //$NON-NLS-1$
		
		add(buildButtonPanel(), "0,8,2,8"); //$NON-NLS-1$
	}

	private JPanel buildServerPanel() {
		JPanel caCertPanel;
		// Address on row 0; the nested CA panel spans both columns on row 2.
		JPanel panel = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
		panel.setBorder(BorderFactory.createTitledBorder(GHMessages.K8sClusterConfigPanel_apiServerLabel));
		panel.add(new JLabel(GHMessages.K8sClusterConfigPanel_addressLabel), "0,0"); //$NON-NLS-1$
		panel.add(address, "2,0"); //$NON-NLS-1$
		
		caCertPanel = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
		caCertPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.K8sClusterConfigPanel_caTitle));
		caCertPanel.add(new JLabel(GHMessages.K8sClusterConfigPanel_idStoreLabel), "0,0"); //$NON-NLS-1$
		caCertPanel.add(caIdStorePicker, "2,0"); //$NON-NLS-1$
		caCertPanel.add(new JLabel(GHMessages.K8sClusterConfigPanel_aliasLabel), "0,2"); //$NON-NLS-1$
		caCertPanel.add(caAliasPicker, "2,2"); //$NON-NLS-1$
		
		// The skip flag spans the full width of the CA panel's third content row;
		// refreshEnabledStates disables both CA pickers while it is checked.
		caCertPanel.add(skipTlsVerify, "0,4,2,4"); //$NON-NLS-1$
		panel.add(caCertPanel, "0,2,2,2"); //$NON-NLS-1$
		return panel;
	}

	private JPanel buildClientCredentialsPanel() {
		final JPanel clientCerts = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
		clientCerts.add(new JLabel(GHMessages.K8sClusterConfigPanel_clientIdStoreLabel), "0,0"); //$NON-NLS-1$
		clientCerts.add(clientIdStorePicker, "2,0"); //$NON-NLS-1$
		clientCerts.add(new JLabel(GHMessages.K8sClusterConfigPanel_clientAliasLabel), "0,2"); //$NON-NLS-1$
		clientCerts.add(clientKeyAliasPicker, "2,2"); //$NON-NLS-1$
		final JPanel token = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED}}));
		token.add(new JLabel(GHMessages.K8sClusterConfigPanel_tokenLabel), "0,0"); //$NON-NLS-1$
		token.add(userToken, "2,0"); //$NON-NLS-1$
		final JPanel basic = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
		basic.add(new JLabel(GHMessages.K8sClusterConfigPanel_usernameLabel), "0,0"); //$NON-NLS-1$
		basic.add(username, "2,0"); //$NON-NLS-1$
		basic.add(new JLabel(GHMessages.K8sClusterConfigPanel_passwordLabel), "0,2"); //$NON-NLS-1$
		basic.add(password, "2,2"); //$NON-NLS-1$
		
		// Adding CERTS first makes it the card CardLayout shows until show is called with another
		// name.
		authCards.add(clientCerts, K8sAuthType.CERTS.name());
		authCards.add(token, K8sAuthType.TOKEN.name());
		authCards.add(basic, K8sAuthType.BASIC.name());
		
		// The second row is FILL, so the card area takes whatever height remains below the type
		// picker.
		final JPanel authPanel = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.FILL}}));
		authPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.K8sClusterConfigPanel_clientCredstitle));
		authPanel.add(new JLabel(GHMessages.K8sClusterConfigPanel_typeLabel), "0,0"); //$NON-NLS-1$
		authPanel.add(authTypePicker, "2,0"); //$NON-NLS-1$
		authPanel.add(authCards, "0,2,2,2"); //$NON-NLS-1$
		return authPanel;
	}

	private JPanel buildButtonPanel() {
		// The FILL middle column pushes the import button to the right edge, opposite the test
		// button.
		JPanel panel = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
		panel.add(testConnectionButton, "0,0"); //$NON-NLS-1$
		panel.add(importButton, "2,0"); //$NON-NLS-1$
		return panel;
	}
	
	/**
	 * Runs at construction and again from ImportSettingsAction. On that second run, listeners are
	 * attached, so a changed picker selection also fires its item listener before the explicit
	 * alias model updates here.
	 */
	private void loadFromSettings(K8sClusterSettings settings) {
		this.name.setText(settings.getName());
		this.address.setText(settings.getAddress());

		if(settings.getCaIdentityStoreId() == null) {
			this.caIdStorePicker.setSelectedItem(KeyStoreComboBoxItem.DEFAULT);
		} else {
			this.caIdStorePicker.setSelectedItem(KeyStoreComboBoxItem.create(settings.getCaIdentityStoreId(), null));
			this.caAliasModel.setKeyStore(settings.getCaIdentityStoreId());
		}
		// Set after the alias model has been pointed at the store, so the saved alias is applied
		// against that store's list.
		this.caAliasPicker.setSelectedItem(settings.getCaCertAlias());
		this.skipTlsVerify.setSelected(settings.isSkipTlsVerify());
		
		K8sAuthType authType = settings.getAuthType();
		// With a null auth type, the picker keeps its initial selection, the first enum value, and
		// the card area keeps its first card, CERTS.
		if (authType != null) { 
			this.authTypePicker.setSelectedItem(authType);
			// the item listener may not be registered yet, so show the matching card directly
			((CardLayout) authCards.getLayout()).show(authCards, authType.name());
		}

		if(settings.getClientIdStoreId() == null) {
			this.clientIdStorePicker.setSelectedItem(KeyStoreComboBoxItem.DEFAULT);
			this.clientCertAliasModel.setKeyStore(null);
		} else {
			this.clientIdStorePicker.setSelectedItem(KeyStoreComboBoxItem.create(settings.getClientIdStoreId(), null));
			this.clientCertAliasModel.setKeyStore(settings.getClientIdStoreId());
		}
		this.clientKeyAliasPicker.setSelectedItem(settings.getClientKeyAlias());
		
		this.userToken.setText(settings.getBearerToken());
		this.username.setText(settings.getUsername());
		this.password.setPasswordConfig(settings.getPassword());

		this.namespace.setText(settings.getNamespace());
	}

	/**
	 * These run only for selection changes made after construction. Loading at construction
	 * happens before this point, so it fires none of them.
	 */
	private void addListeners() {
		// A selection change fires DESELECTED for the old item and then SELECTED for the new one.
		// Both are handled, but the new item's card is shown last, so it wins.
		authTypePicker.addItemListener(e -> {
			K8sAuthType type = (K8sAuthType) e.getItem();
			CardLayout cardLayout = (CardLayout) authCards.getLayout();
			cardLayout.show(authCards, type.name());
		});
		
		// As with the auth picker, the deselect event briefly loads the old store and the select
		// event then loads the new one. Choosing DEFAULT clears the alias list by setting a null
		// store.
		caIdStorePicker.addItemListener(e -> {
			KeyStoreComboBoxItem item = ((KeyStoreComboBoxItem) e.getItem());
			if(item.equals(KeyStoreComboBoxItem.DEFAULT)) {
				caAliasModel.setKeyStore((String) null);
			} else {
				caAliasModel.setKeyStore(((KeyStoreComboBoxItem) e.getItem()).getId());
			}
		});
		
		clientIdStorePicker.addItemListener(e -> {
			KeyStoreComboBoxItem item = ((KeyStoreComboBoxItem) e.getItem());
			if(item.equals(KeyStoreComboBoxItem.DEFAULT)) {
				clientCertAliasModel.setKeyStore((String) null);
			} else {
				clientCertAliasModel.setKeyStore(((KeyStoreComboBoxItem) e.getItem()).getId());
			}
		});
		
		// Reruns refreshEnabledStates on edits that EditNotifier reports for this panel, such as
		// toggling skip-TLS or changing the CA store.
		EditNotifier.create(() -> refreshEnabledStates(), this);
	}

	/**
	 * Skip checked: both CA pickers are disabled. Unchecked with DEFAULT store: the store picker
	 * is enabled, the alias picker disabled. Unchecked with a real store: both are enabled.
	 */
	private void refreshEnabledStates() {
		caIdStorePicker.setEnabled(!skipTlsVerify.isSelected());
		caAliasPicker.setEnabled(!skipTlsVerify.isSelected() && !KeyStoreComboBoxItem.DEFAULT.equals(caIdStorePicker.getSelectedItem()));
	}

	/**
	 * Builds a new object on each call from the live widgets, so it reflects unsaved edits. Token,
	 * basic and certificate credentials are all copied whatever auth type is selected. A store id
	 * is null only when the picker has no selection.
	 */
	public K8sClusterSettings getSettings() {
		K8sClusterSettings settings = new K8sClusterSettings();
		
		settings.setName(name.getText());
		settings.setAddress(address.getText());
		
		KeyStoreComboBoxItem selectedCAStore = (KeyStoreComboBoxItem) caIdStorePicker.getSelectedItem();
		settings.setCaIdentityStoreId(selectedCAStore != null ? selectedCAStore.getId() : null);
		settings.setCaCertAlias((String) caAliasPicker.getSelectedItem());
		settings.setSkipTlsVerify(skipTlsVerify.isSelected());
		
		settings.setAuthType(authTypePicker.getSelectedItem());
		
		KeyStoreComboBoxItem selectedClientIdStore = (KeyStoreComboBoxItem) clientIdStorePicker.getSelectedItem();
		settings.setClientIdStoreId(selectedClientIdStore != null ? selectedClientIdStore.getId() : null);
		settings.setClientKeyAlias((String) clientKeyAliasPicker.getSelectedItem());
		
		settings.setBearerToken(userToken.getText());
		settings.setUsername(username.getText());
		settings.setPassword(password.getPasswordConfig());

		settings.setNamespace(namespace.getText());
		return settings;
	}

	private final class TestConnectionAction extends AbstractAction {
		private TestConnectionAction() {
			super(GHMessages.K8sClusterConfigPanel_testConnectionButtonText);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Uses the form's current, possibly unsaved values rather than the stored resource.
			K8sClusterSettings settings = K8sClusterConfigPanel.this.getSettings();
			
			try {
				// Runs synchronously on the event thread, so the form does not respond until the
				// version request returns or fails. A response of any kind counts as success.
				ApiClient apiClient = K8sClusterUtils.buildApiClient(settings, AuthenticationManager.getInstance());
				new VersionApi(apiClient).getCode();
				GeneralGUIUtils.showInfoWithTitle(MessageFormat.format(GHMessages.K8sClusterConfigPanel_successMessage, settings.getAddress()), GHMessages.K8sClusterConfigPanel_successPopupTitle, K8sClusterConfigPanel.this);
			} catch (CertificateEncodingException | IOException | ApiException | IllegalArgumentException ex) {
				GeneralGUIUtils.showErrorWithTitle(MessageFormat.format(GHMessages.K8sClusterConfigPanel_failedErrorText, settings.getAddress(), ex.toString()), GHMessages.K8sClusterConfigPanel_failedMessageTitle, K8sClusterConfigPanel.this);
				ex.printStackTrace();
			}
		}
	}

	private final class ImportSettingsAction extends AbstractAction {
		private ImportSettingsAction() {
			super(GHMessages.K8sClusterConfigPanel_importButtonText);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The wizard is built from this panel's project and keystore factory, so imported
			// stores resolve against the same project.
			ImportKubeconfigWizard wizard = new ImportKubeconfigWizard(project, keyStoreModelFactory);
			WizardDialog dialog = new WizardDialog(K8sClusterConfigPanel.this, GHMessages.K8sClusterConfigPanel_importButtonDescription, wizard);
			dialog.setVisible(true);
			
			// Read after setVisible returns; a null result means nothing was imported, and the
			// form is left untouched.
			K8sClusterSettings importedSettings = wizard.getImportedClusterSettings();
			if(importedSettings == null) {
				return;
			}
			
			// Overwrites every field, including credentials for auth types other than the imported
			// one, with the imported values.
			K8sClusterConfigPanel.this.loadFromSettings(importedSettings);
		}
	}
}
