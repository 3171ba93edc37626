/*
 * Provides the wizard page where a kubeconfig is loaded from a file or typed in, parsed off the
 * event thread, and one of its contexts picked. Every text edit restarts a SwingWorker whose
 * result, together with the chosen context name and the source file, is stored in the shared
 * WizardContext under the keys defined by ImportKubeconfigWizard. Once a context is valid, the
 * page either finishes directly or offers the certificates page, depending on whether the
 * kubeconfig carries any CA certificate, client certificate or client key.
 */
package com.hcl.products.test.it.k8s.ui.wizard;

import com.talnoro.swing.DocumentAdapter;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.swing.ui.GHTextPane;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.hcl.products.test.it.k8s.K8sClusterSettings;
import com.hcl.products.test.it.k8s.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import io.kubernetes.client.util.KubeConfig;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

/**
 * Wizard panel that facilitates entry of a kubeconfig file
 * This panel handles parsing of the input and extraction
 * of relevant information.
 */
public class ImportKubeconfigWizardPanel extends WizardPanel {

	private static final Logger logger = Logger.getLogger(ImportKubeconfigWizardPanel.class.getName());

	private final GHTextPane textArea = new GHTextPane();
	private final JComboBox<String> contextPicker = new JComboBox<>();

	/**
	 * The most recent parse job; a newer edit cancels it so only the latest text's result is
	 * applied.
	 */
	private SwingWorker<KubeConfig, Void> swingWorker;

	public ImportKubeconfigWizardPanel(final WizardContext wizardContext) {
		super(wizardContext);
		buildUi();
		addListeners();
	}

	private void buildUi() {
		final JPanel main = new JPanel(new TableLayout(new double[][]{
				{TableLayout.PREFERRED, 5, TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}
		}));

		main.setBorder(GeneralGUIUtils.emptyBorder());
		main.add(new JButton(new OpenKubeconfigAction()), "0,0");

		final JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);

		main.add(scrollPane, "0,2,2,2");

		main.add(new JLabel(GHMessages.ImportKubeconfigWizardPanel_selectContextLabel), "0,4");
		main.add(contextPicker, "2,4");

		setLayout(new BorderLayout());
		add(BannerPanel.create(GHMessages.ImportKubeconfigWizardPanel_title,
				GHMessages.ImportKubeconfigWizardPanel_description), BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);
	}

	public void addListeners() {
		// Any insert, remove or attribute change to the text triggers a full reparse.
		textArea.getDocument().addDocumentListener(DocumentAdapter.createForAll(t -> reloadConfig()));

		contextPicker.addItemListener(e -> {
			// Changing the selection also fires a DESELECTED event for the old item, which is
			// ignored here.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				setContext((String) e.getItem());
				getButtonMeditator().updateButtons();
			}
		});
	}

	/**
	 * Clearing the stored config and disabling the picker first keeps Next and Finish off until
	 * the new parse succeeds.
	 */
	private void reloadConfig() {
		contextPicker.setEnabled(false);
		setKubeConfig(null);
		getButtonMeditator().updateButtons();

		if (swingWorker != null) {
			// A cancelled worker still runs done(), which returns early on isCancelled(), so a
			// stale result never overwrites the current one.
			swingWorker.cancel(true);
		}

		swingWorker = new SwingWorker<KubeConfig, Void>() {

			@Override
			protected KubeConfig doInBackground() throws Exception {
				// Blank text yields null, which done() treats as no config, leaving the page in
				// its cleared state.
				if (StringUtils.isBlankOrNull(ImportKubeconfigWizardPanel.this.textArea.getText())) {
					return null;
				} else {
					try {
						return KubeConfig.loadKubeConfig(new StringReader(ImportKubeconfigWizardPanel.this.textArea.getText()));
					} catch (final ClassCastException e) {
						logger.fine(() -> MessageFormat.format(GHMessages.ImportKubeconfigWizardPanel_parsingError, e));
						return null;
					}
				}
			}

			@Override
			protected void done() {
				if (isCancelled()) {
					return;
				}

				try {
					final KubeConfig config = get();
					if (config == null) {
						return;
					}

					// Ensure the Kubeconfig is aware of where it has come from
					config.setFile(getKubeConfigFile());

					// Find context names
					final List<String> contextNames = config.getContexts().stream()
							.map(o -> ((Map<?, ?>) o).get("name"))
							.map(name -> (String)name)
							.collect(Collectors.toList());

					// Gather data set
					ImportKubeconfigWizardPanel.this.contextPicker.setModel(new DefaultComboBoxModel<>(contextNames.toArray(new String[contextNames.size()])));

					// Restore existing context
					final String previousContext = getContext();
					// With no earlier choice, the file's current-context is selected; an earlier
					// choice is kept only if the new text still defines it, otherwise the new
					// model's default selection stands. Selection events fired here see no stored
					// config yet, so setContext records nothing until a later user choice.
					if (previousContext == null) {
						ImportKubeconfigWizardPanel.this.contextPicker.setSelectedItem(config.getCurrentContext());
					} else if (contextNames.contains(previousContext)) {
						ImportKubeconfigWizardPanel.this.contextPicker.setSelectedItem(previousContext);
					}

					// The config is published only after the picker holds the new context names.
					setKubeConfig(config);
					ImportKubeconfigWizardPanel.this.contextPicker.setEnabled(true);
					getButtonMeditator().updateButtons();
				} catch (final InterruptedException e) {
					// Restores the interrupt flag rather than swallowing it.
					Thread.currentThread().interrupt();
				} catch (final ExecutionException e) {
					// Parse errors are logged at fine level and leave the config cleared and the
					// picker disabled.
					logger.fine(() -> MessageFormat.format(GHMessages.ImportKubeconfigWizardPanel_parsingError, e.getCause()));
				}
			}
		};

		swingWorker.execute();
	}

	@Override
	public boolean canFinish() {
		// Finish and Next are complementary once a context is valid: Finish only without any
		// certificate or key data, Next only with it.
		if (!verifySelectedContext()) {
			return false;
		}
		if (KubeConfigUtils.containsCertificateInformation(getKubeConfig())) {
			return false;
		}
		return true;
	}

	@Override
	public boolean validateFinish(final List<String> list) {
		return true;
	}

	@Override
	public void finish() {
		// No identity store or aliases are passed because this path has no certificates, so
		// authentication comes from a token or username and password only.
		final K8sClusterSettings settings = KubeConfigUtils.createSettings(getKubeConfig(), null, null, null);
		getWizardContext().setAttribute(ImportKubeconfigWizard.IMPORTED_SETTINGS, settings);
	}

	@Override
	public boolean hasNext() {
		if (!verifySelectedContext()) {
			return false;
		}
		if (!KubeConfigUtils.containsCertificateInformation(getKubeConfig())) {
			return false;
		}
		return true;
	}

	private boolean verifySelectedContext() {
		final KubeConfig config = getKubeConfig();
		if (config == null) {
			return false;
		}
		// The selection can name a context the config lacks, so it is checked against the config
		// below.
		final String selectedContext = (String) contextPicker.getSelectedItem();
		if (selectedContext == null) {
			return false;
		}

		// Verify this context exists
		return config.setContext(selectedContext);
	}

	@Override
	public boolean validateNext(final List<String> list) {
		return true;
	}

	@Override
	public WizardPanel next() {
		// A fresh certificates page shares the same WizardContext and therefore sees the stored
		// config and file.
		return getWizardContext().getWizardPanelProvider().createNewPanel(ImportKubeconfigWizardPanelProvider.WizardPanels.CERTIFICATES_PANEL.name());
	}

	private void setContext(final String context) {
		final KubeConfig kubeconfig = getKubeConfig();
		if (kubeconfig != null) {
			// The name is stored only when the loaded config accepts it; with no config loaded
			// nothing is recorded.
			if (kubeconfig.setContext(context)) {
				getWizardContext().setAttribute(ImportKubeconfigWizard.SELECTED_CONTEXT, context);
			}
		}
	}

	private String getContext() {
		return (String) getWizardContext().getAttribute(ImportKubeconfigWizard.SELECTED_CONTEXT);
	}

	private KubeConfig getKubeConfig() {
		return (KubeConfig) getWizardContext().getAttribute(ImportKubeconfigWizard.KUBECONFIG);
	}

	private void setKubeConfig(final KubeConfig kubeconfig) {
		getWizardContext().setAttribute(ImportKubeconfigWizard.KUBECONFIG, kubeconfig);
	}

	private File getKubeConfigFile() {
		return (File) getWizardContext().getAttribute(ImportKubeconfigWizard.KUBECONFIG_FILE);
	}

	private void setKubeConfigFile(final File file) {
		// Keeps an already parsed config pointing at the new file so relative certificate paths
		// resolve against it.
		final KubeConfig config = getKubeConfig();
		if (config != null) {
			config.setFile(file);
		}
		getWizardContext().setAttribute(ImportKubeconfigWizard.KUBECONFIG_FILE, file);
	}

	private final class OpenKubeconfigAction extends AbstractAction {

		private OpenKubeconfigAction() {
			super(GHMessages.ImportKubeconfigWizardPanel_browseButton);
		}

		public void actionPerformed(ActionEvent e) {
			final GHFileChooser fileChooser = new GHFileChooser();
			if (fileChooser.showDialog(ImportKubeconfigWizardPanel.this, GHMessages.ImportKubeconfigWizardPanel_openButton) == GHFileChooser.APPROVE_OPTION) {
				try {
					final File file = fileChooser.getSelectedFile();
					// The file must be stored before setText, because setText triggers a reparse
					// whose done() reads it.
					setKubeConfigFile(file);
					final String configFileContents = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
					textArea.setText(configFileContents);
				} catch (final IOException ioe) {
					// Clearing the text also triggers a reparse, which leaves no config stored.
					setKubeConfigFile(null);
					textArea.setText("");					
					logger.log(Level.WARNING, ioe, () -> MessageFormat.format(GHMessages.ImportKubeconfigWizardPanel_openFileError, ioe.getMessage()));
				}
			}
		}
	}
}
