/*
 * Builds a Swing editor for a Kafka transport's settings and moves those settings between its
 * fields and a Config, across three tabs: connection settings, SSL and stubbing. On the settings
 * tab a checkbox switches a CardLayout between a simple form (host, port, client id, proxy and
 * authentication) and an advanced form that holds only producer and consumer URIs. saveState
 * writes exactly one of those two key sets, plus the SSL settings. restoreState picks the form
 * from whether any URI is present and fills the fields. The auth-type combo decides which
 * credential fields are enabled, and it refills user and password from the config most recently
 * saved or restored.
 */
package com.hcl.products.test.it.kafka.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.EditorLauncher;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.net.IDNUtils;
import com.hcl.products.test.it.kafka.KafkaAuthType;
import com.hcl.products.test.it.kafka.StubbingType;
import com.hcl.products.test.it.kafka.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class KafkaTransportConfigPane extends A3GUIPane {

    private final JTabbedPane tabPane = new JTabbedPane();
    private final SslPanel sslPanel = new SslPanel();

    /**
     * Drives the card shown in cardPanel and decides which key set saveState writes. The card
     * names are the strings "true" and "false", so the checkbox state maps straight to a card
     * name.
     */
    private JCheckBox advanced;

    private ScrollingTagAwareTextField kHost;
    private ScrollingTagAwareTextField kPort;
    private ScrollingTagAwareTextField clientId;
    private ScrollingTagAwareTextField proxyKHost;
    private ScrollingTagAwareTextField proxyKport;
    private JComboBox<KafkaAuthType> authType;
    private JLabel userLab;
    private ScrollingTagAwareTextField user;
    private JLabel oAuthClientIdLab;
    private ScrollingTagAwareTextField oAuthClientId;
    private JLabel clientSecretLab;
    private JPasswordProviderField clientSecret;
    private JLabel tokenEndPointLab;
    private ScrollingTagAwareTextField tokenEndPoint;
    private JLabel passwordLab;
    private JPasswordProviderField password;
    private ScrollingTagAwareTextField producerURI;
    private ScrollingTagAwareTextField consumerURI;

    private JPanel cardPanel;
    private CardLayout cardLayout;
    /**
     * Holds the last config that this pane saved or restored. enableFields reads from it when the
     * user picks a username/password auth type, so it must be set before the auth combo can fire.
     */
    private Config mConfig;
    private JComboBox<StubbingType> stubbingMode;
    private ScrollingTagAwareTextField stubPort;

    public KafkaTransportConfigPane(final TagSupport ts) {
        super(ts);

        buildPanel();
    }

    private void buildPanel() {
        advanced = new JCheckBox(GHMessages.KafkaTransportConfigPane_Advanced);
        advanced.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(final ActionEvent e) {
                // The card name is the checkbox state as text: ticking it shows the card added as
                // "true", which is the advanced URI form. cardLayout is read only when the user
                // clicks, so it may be created after this listener is attached.
                cardLayout.show(cardPanel, new Boolean(advanced.isSelected()).toString());
            }
        });

        final JPanel simplePanel = buildSimplePanel();
        final JPanel advancedPanel = buildAdvancedPanel();

        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        // The simple form is registered as "false" and the advanced form as "true", matching
        // Boolean.toString of the checkbox state. The simple form starts visible.
        cardPanel.add(simplePanel, Boolean.FALSE.toString());
        cardPanel.add(advancedPanel, Boolean.TRUE.toString());
        cardLayout.show(cardPanel, Boolean.FALSE.toString());

        // Must exist before buildStubbingPannel runs, because that method adds this combo to its
        // layout and attaches a renderer and a listener to it.
        stubbingMode = new JComboBox<StubbingType>(StubbingType.values());

        final ButtonTitledPanel panel = new ButtonTitledPanel(advanced, cardPanel);

        final JPanel settingsPanel = new JPanel(new BorderLayout());
        settingsPanel.add(panel, BorderLayout.CENTER);
        settingsPanel.setBorder(BorderFactory.createEmptyBorder(1, 5, 5, 5));

        final JPanel sslSpacerPanel = new JPanel(new BorderLayout());
        sslSpacerPanel.add(sslPanel.getEditor(), BorderLayout.CENTER);
        sslSpacerPanel.setBorder(BorderFactory.createEmptyBorder(1, 5, 5, 5));

        final JPanel stubbingPanel = buildStubbingPannel();
        // stubPort is created inside buildStubbingPannel, so this call has to come after the
        // stubbing panel is built or stubPort would still be null.
        stubPort.putClientProperty("stubPort",new Object());
        tabPane.putClientProperty("stubSettings",GHMessages.KafkaTransportConfigPane_stubbing);
        
        tabPane.add(GHMessages.KafkaTransportConfigPane_settings, settingsPanel);
        tabPane.add(GHMessages.KafkaTransportConfigPane_ssl, sslSpacerPanel);
        tabPane.add(GHMessages.KafkaTransportConfigPane_stubbing, stubbingPanel);
    }

    private JPanel buildStubbingPannel() {

        // Column 0 holds labels, column 1 is a 5-pixel gap and column 2 stretches for the
        // controls. Row 1 is a 10-pixel gap between the mode row and the port row.
        final JPanel stubbingPanel = new JPanel(
                new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL },
                                                 { TableLayout.PREFERRED, 10, TableLayout.PREFERRED } }));
        stubbingPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        stubbingPanel.add(new JLabel(GHMessages.KafkaTransportConfigPane_stubbingMode), "0,0");
        stubbingPanel.add(stubbingMode, "2,0");

        // Shows each StubbingType as its localised label instead of its enum name. Constants other
        // than DIRECT and PROXY show "<unknown>".
        stubbingMode.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(final JList list, Object value, final int index, final boolean isSelected, final boolean hasFocus) {

                final StubbingType type = (StubbingType)value;
                String typeName;

                switch (type) {
                    // $CASES-OMITTED$
                    case DIRECT:
                        typeName = GHMessages.KafkaTransportConfigPane_DirectStubbing;
                        break;

                    case PROXY:
                        typeName = GHMessages.KafkaTransportConfigPane_ProxyStubbing;
                        break;

                    default:
                        typeName = "<unknown>";
                }

                return super.getListCellRendererComponent(list, typeName, index, isSelected, hasFocus);
            }

        });

        final JLabel portLabel = new JLabel(GHMessages.KafkaTransportConfigPane_stubPort);
        stubPort = m_tagSupport.createTagAwareIntegerTextField();
        // The port field starts hidden and is shown only while PROXY is the selected mode.
        portLabel.setVisible(false);
        stubPort.setVisible(false);

        // Changing from DIRECT to PROXY fires a DESELECTED event for DIRECT, which hides the
        // field, and then a SELECTED event for PROXY, which shows it. Only a SELECTED event for
        // PROXY sets show to true.
        stubbingMode.addItemListener(new ItemListener() {
            @Override
			public void itemStateChanged(final ItemEvent e) {
                boolean show = false;

                if ((e.getStateChange() == ItemEvent.SELECTED) && (e.getItem() == StubbingType.PROXY)) {
                    show = true;
                }

                portLabel.setVisible(show);
                stubPort.setVisible(show);
            }
        });

        stubbingPanel.add(portLabel, "0,2");
        stubbingPanel.add(stubPort, "2,2");

        return stubbingPanel;
    }

    private JPanel buildSimplePanel() {
        kHost = m_tagSupport.createTagAwareTextField();
        kPort = m_tagSupport.createTagAwareUnsignedShortTextField();
        clientId = m_tagSupport.createTagAwareTextField();
        proxyKHost = m_tagSupport.createTagAwareTextField();
        proxyKport = m_tagSupport.createTagAwareUnsignedShortTextField();
        authType = new JComboBox<KafkaAuthType>(KafkaAuthType.values());
        // Reapplies the enable rules each time the selection changes, including when restoreState
        // selects a type in code. For the username/password types this also reloads User and Pwd
        // from mConfig.
        authType.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(final ActionEvent e) {
                enableFields();
            }

        });

        userLab = new JLabel(GHMessages.KafkaTransportConfigPane_user);
        oAuthClientIdLab = new JLabel(GHMessages.KafkaTransportConfigPane_oAuthClientId);
        clientSecretLab = new JLabel(GHMessages.KafkaTransportConfigPane_clientSecret);
        tokenEndPointLab = new JLabel(GHMessages.KafkaTransportConfigPane_tokenEndPoint);
        tokenEndPoint = m_tagSupport.createTagAwareTextField();
        oAuthClientId = m_tagSupport.createTagAwareTextField();
        clientSecret = new JPasswordProviderField();

        user = m_tagSupport.createTagAwareTextField();
        passwordLab = new JLabel(GHMessages.KafkaTransportConfigPane_password);
        password = new JPasswordProviderField();

        // Odd column indexes hold content (1 for labels, 3 for stretching fields) with 5-pixel
        // gaps around them. Odd row indexes 1 to 11 hold the six label/field rows and the even
        // rows are 5-pixel gaps.
        final JPanel authPanel = new JPanel(new TableLayout(new double[][] {
                { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 },
                { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                    TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                    TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                    TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5} }));
        authPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.KafkaTransportConfigPane_authentication));
        authPanel.add(new JLabel(GHMessages.KafkaTransportConfigPane_authType), "1,1");
        authPanel.add(authType, "3,1");
        authPanel.add(userLab, "1,3");
        authPanel.add(user, "3,3");
        authPanel.add(passwordLab, "1,5");
        authPanel.add(password, "3,5");
        authPanel.add(oAuthClientIdLab, "1,7");
        authPanel.add(oAuthClientId, "3,7");
        authPanel.add(clientSecretLab, "1,9");
        authPanel.add(clientSecret, "3,9");
        authPanel.add(tokenEndPointLab, "1,11");
        authPanel.add(tokenEndPoint, "3,11");

        final JPanel settingsPanel = new JPanel(new TableLayout(new double[][] {
                { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 },
                { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                    TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                    TableLayout.PREFERRED, 5 } }));
        settingsPanel
                .setBorder(BorderFactory.createTitledBorder(GHMessages.KafkaTransportConfigPaneProxyConfig));
        settingsPanel.add(new JLabel(GHMessages.KafkaTransportConfigPane_kafkaProxyhost), "1,1");
        settingsPanel.add(proxyKHost, "3,1");
        settingsPanel.add(new JLabel(GHMessages.KafkaTransportConfigPane_kafkaProxyport), "1,3");
        settingsPanel.add(proxyKport, "3,3");

        final JPanel mainPanel = new JPanel(new TableLayout(new double[][] {
                { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 },
                { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                    TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 } }));
        mainPanel.add(new JLabel(GHMessages.KafkaTransportConfigPane_kafkahost), "1,1");
        mainPanel.add(kHost, "3,1");
        mainPanel.add(new JLabel(GHMessages.KafkaTransportConfigPane_kafkaport), "1,3");
        mainPanel.add(kPort, "3,3");
        mainPanel.add(new JLabel(GHMessages.KafkaTransportConfigPane_ClientId), "1,5");
        mainPanel.add(clientId, "3,5");
        // "1,7,3,7" makes the titled proxy panel span columns 1 to 3 on row 7. The authentication
        // panel below does the same on row 9.
        mainPanel.add(settingsPanel, "1,7,3,7");
        mainPanel.add(authPanel, "1,9,3,9");

        return mainPanel;
    }

    private JPanel buildAdvancedPanel() {
        producerURI = m_tagSupport.createTagAwareTextField();

        final JPanel advancedPanel = new JPanel(new TableLayout(new double[][] { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 }, { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 } }));
        advancedPanel.add(new JLabel(GHMessages.KafkaTransportConfigPane_ProducerURI), "1,1");
        advancedPanel.add(producerURI, "3,1");

        consumerURI = m_tagSupport.createTagAwareTextField();

        advancedPanel.add(new JLabel(GHMessages.KafkaTransportConfigPane_ConsumerURI), "1,3");
        advancedPanel.add(consumerURI, "3,3");

        return advancedPanel;

    }

    /**
     * Each flag starts false, so any field that the selected auth type does not name ends up
     * disabled.
     */
    private void enableFields() {
        boolean enableUser = false;
        boolean enablePassword = false;
        boolean enableTokenEndpoint = false;
        boolean enableClientID = false;
        boolean enableClientSecret = false;

        switch ((KafkaAuthType) authType.getSelectedItem()) {
            case PLAIN:
                enableUser = true;
                enablePassword = true;
                // Switching to a username/password type refills the fields from mConfig. This
                // brings back the stored credentials rather than leaving whatever was typed
                // before.
                restoreOnChangeUsernameAndPassword();
                break;

            case SCRAMSHA256:
                enableUser = true;
                enablePassword = true;
                restoreOnChangeUsernameAndPassword();
                break;

            case SCRAMSHA512:
                enableUser = true;
                enablePassword = true;
                restoreOnChangeUsernameAndPassword();
                break;
            // OAuth leaves the user and password text as it is and only disables those fields.
            case OAUTHBEARER:
                enableTokenEndpoint = true;
                enableClientID = true;
                enableClientSecret = true;
                break;

            // $CASES-OMITTED$
            default:
                user.setText("");
                password.setPasswordConfig("");
        }

        user.setEnabled(enableUser);
        userLab.setEnabled(enableUser);
        password.setEnabled(enablePassword);
        passwordLab.setEnabled(enablePassword);
        tokenEndPoint.setEnabled(enableTokenEndpoint);
        tokenEndPointLab.setEnabled(enableTokenEndpoint);
        oAuthClientIdLab.setEnabled(enableClientID);
        oAuthClientId.setEnabled(enableClientID);
                clientSecretLab.setEnabled(enableClientSecret);
        clientSecret.setEnabled(enableClientSecret);
    }

    private void restoreOnChangeUsernameAndPassword() {
                user.setText(mConfig.getString("User", ""));
        password.setPasswordConfig(mConfig.getString("Pwd", ""));

    }

    @Override
    public void saveState(final Config config) {
        // Clearing first means stale keys from the other mode are dropped. An advanced save
        // therefore holds no Host or Auth keys, and a simple save holds no URIs.
        config.clear();

        if (advanced.isSelected()) {
            config.set("ProducerURI", producerURI.getText().trim());
            config.set("ConsumerURI", consumerURI.getText().trim());
        } else {
            // Host names are stored in their IDN-encoded form and decoded again in restoreState,
            // so non-ASCII host names round-trip.
            config.set("Host", IDNUtils.encodeHost(kHost.getText().trim()));
            config.set("Port", kPort.getText().trim());
            config.set("ClientId", clientId.getText().trim());
            config.set("ProxyHost", IDNUtils.encodeHost(proxyKHost.getText().trim()));
            config.set("ProxyPort", proxyKport.getText().trim());
            config.set("Auth", ((KafkaAuthType)authType.getSelectedItem()));
            config.set("User", user.getText().trim());
            config.set("Pwd", password.getPasswordConfig());
            config.set("StubMode", ((StubbingType)stubbingMode.getSelectedItem()));
            config.set("StubPort", stubPort.getText());
            config.set("OAuthClientId", oAuthClientId.getText().trim());
            config.set("ClientSecret", clientSecret.getPasswordConfig());
            config.set("TokenEndPoint", tokenEndPoint.getText().trim());

        }

        final SslSettings ssl = sslPanel.getValue();

        // Kept so that later auth-type changes in enableFields restore the User and Pwd values
        // that were just saved.
        mConfig = config;

        // SSL settings are written after the clear in both modes, so they survive either branch.
        ssl.saveState(config);


    }

    @Override
    public void restoreState(final Config config) {
        // An empty config is treated as a change, presumably so the host registers that the
        // defaults filled in below need saving.
        if (!config.isNotEmpty()) {
            fireContentsChanged();
        }

        // Set before authType.setSelectedItem further down, because that selection fires
        // enableFields, which reads mConfig for the username/password types.
        mConfig = config;

        // Read the advanced values
        final String producerURIValue = config.getString("ProducerURI", null);
        final String consumerURIValue = config.getString("ConsumerURI", null);

        // The advanced form is chosen if either URI is non-blank. With only ConsumerURI set, the
        // checkbox is ticked and producerURI keeps whatever text it already had.
        if (!StringUtils.isBlankOrNull(producerURIValue)) {
            advanced.setSelected(true);

            producerURI.setText(producerURIValue);
        }

        if (!StringUtils.isBlankOrNull(consumerURIValue)) {
            advanced.setSelected(true);

            consumerURI.setText(consumerURIValue);
        }

        // Expects Host/Port
        if (StringUtils.isBlankOrNull(producerURIValue) && StringUtils.isBlankOrNull(consumerURIValue)) {
            advanced.setSelected(false);

            kHost.setText(IDNUtils.decodeHost(config.getString("Host", "localhost")));
            kPort.setText(config.getString("Port", "9092"));
            clientId.setText(config.getString("ClientId", "API Tester"));

            proxyKHost.setText(IDNUtils.decodeHost(config.getString("ProxyHost", null)));
            proxyKport.setText(config.getString("ProxyPort", null));
            // Selecting the type here triggers enableFields before User and Pwd are set on the
            // next lines. Those lines then write the same config values again, so the final text
            // comes from this config either way.
            authType.setSelectedItem(config.getEnum(KafkaAuthType.class, "Auth", KafkaAuthType.None));
            user.setText(config.getString("User", ""));
            password.setPasswordConfig(config.getString("Pwd", ""));
            stubbingMode.setSelectedItem(config.getEnum(StubbingType.class, "StubMode", StubbingType.DIRECT));
            stubPort.setText(config.getString("StubPort", "0"));
            tokenEndPoint.setText(config.getString("TokenEndPoint",""));
            oAuthClientId.setText(config.getString("OAuthClientId",""));
            clientSecret.setPasswordConfig(config.getString("ClientSecret", ""));

        }

        // Syncs the visible card with the checkbox. setSelected in code does not fire the
        // checkbox's ActionListener, so the card would not change on its own.
        cardLayout.show(cardPanel, new Boolean(advanced.isSelected()).toString());

        // SSL settings are restored from the same config in both forms.
        final SslSettings sslSettings = SslSettings.fromConfig(config);
        sslPanel.setValue(sslSettings);
    }

    @Override
    protected JComponent getEditorComponent() {
                // The three tabs built in buildPanel make up the whole editor the host places on
                // screen.
                return tabPane;
    }

    /**
     * Sets the enabled state of the main controls in one step. When enabling, enableFields then
     * disables again the credential fields that the current auth type does not use, because the
     * lines above switch user and password on for every type.
     */
    @Override
    public void setEnabled(final boolean enable) {
        kHost.setEnabled(enable);
        kPort.setEnabled(enable);
        clientId.setEnabled(enable);
        proxyKHost.setEnabled(enable);
        proxyKport.setEnabled(enable);
        authType.setEnabled(enable);
        user.setEnabled(enable);
        password.setEnabled(enable);
        producerURI.setEnabled(enable);
        consumerURI.setEditable(enable);
        advanced.setEnabled(enable);

        if (enable) {
            enableFields();
        }

        stubbingMode.setEnabled(enable);
    }

    @Override
    public void setListeners(final ListenerFactory factory) {
        kHost.getDocument().addDocumentListener(factory.createDocumentListener());
        kPort.getDocument().addDocumentListener(factory.createDocumentListener());
        clientId.getDocument().addDocumentListener(factory.createDocumentListener());
        proxyKHost.getDocument().addDocumentListener(factory.createDocumentListener());
        proxyKport.getDocument().addDocumentListener(factory.createDocumentListener());
        authType.addItemListener(factory.createItemListener());
        user.getDocument().addDocumentListener(factory.createDocumentListener());
        password.addDocumentListener(factory.createDocumentListener());
        oAuthClientId.getDocument().addDocumentListener(factory.createDocumentListener());
        clientSecret.addDocumentListener(factory.createDocumentListener());
        tokenEndPoint.getDocument().addDocumentListener(factory.createDocumentListener());
        producerURI.getDocument().addDocumentListener(factory.createDocumentListener());
        consumerURI.getDocument().addDocumentListener(factory.createDocumentListener());
        factory.createEditNotifier(sslPanel.getEditor());
        stubbingMode.addItemListener(factory.createItemListener());
        stubPort.getDocument().addDocumentListener(factory.createDocumentListener());
    }

    @Override
    public void onChanged(final MapChangeListener.Change change) {
        final Object value = change.getMap().get(change.getKey());

        if ("authenticationManager".equals(change.getKey()) && (value != null)) {
            sslPanel.setAuthenticationManager((AuthenticationManager) value);
        }

        if (change.getKey().equals("EditorLauncher")) {
            sslPanel.setEditorLauncher((EditorLauncher) value);
        }
    }

}
