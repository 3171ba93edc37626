/*
 * Builds a Swing editor for a MongoDB connection that can be set either through separate host,
 * port, credential and client-option fields or through one connection URI, with SSL settings on a
 * second tab. The constructor calls buildPanel once, which creates every component, so all later
 * methods depend on it having run. A checkbox switches a CardLayout between the simple and
 * advanced cards; saveState writes only the keys of the mode that is selected, plus the SSL
 * settings, while restoreState picks the mode by whether a non-blank "URI" key exists. The
 * selected authentication type decides which credential fields are enabled, through enableFields,
 * and setEnabled applies that rule again whenever the pane is enabled. setListeners and onChanged
 * connect the pane to the host framework's change notifications and SSL dependencies.
 */
package com.hcl.products.test.it.mongo.gui;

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
import com.hcl.products.test.it.mongo.MongoAuthType;
import com.hcl.products.test.it.mongo.nls.GHMessages;
import com.mongodb.ConnectionString;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Holds one field per saved config key; the advanced checkbox decides which group of keys is read
 * and written.
 */
public class MongoTransportConfigPane  extends A3GUIPane{

    /**
     * Holds the settings tab and the SSL tab; getEditorComponent returns it as the whole editor.
     */
    private final JTabbedPane tabPane = new JTabbedPane();
    

    /**
     * Its editor is shown on the SSL tab, and its value is saved into the same Config as the
     * connection settings.
     */
    private final SslPanel sslPanel = new SslPanel();

    /**
     * Its selected state chooses both the visible card and the branch that saveState takes.
     */
    private JCheckBox advanced;
    private ScrollingTagAwareTextField host;
    private ScrollingTagAwareTextField port;
    private JComboBox<MongoAuthType> authType;
    private JLabel userLab;
    private ScrollingTagAwareTextField user;
    private JLabel passwordLab;
    private JPasswordProviderField password;
    private JLabel databaseLab;
    private ScrollingTagAwareTextField database;
    private JLabel sourceLab;
    private ScrollingTagAwareTextField source;
    private ScrollingTagAwareTextField applicationName;
    private ScrollingTagAwareTextField connectionPerHost;
    private ScrollingTagAwareTextField connectTimeout;
    private ScrollingTagAwareTextField serverSelectTimeout;
    private JCheckBox retryWrites;
    private ScrollingTagAwareTextField uri;

    /**
     * Assigned in buildPanel after the checkbox listener that uses them is registered; the
     * listener only reads them on a click, and by then they are set.
     */
    private JPanel cardPanel;
    private CardLayout cardLayout;
    

    /**
     * All components are created here, so every field is non-null once construction ends.
     */
    public MongoTransportConfigPane(TagSupport ts) {
        super(ts);
        buildPanel();
    }
    
    private void buildPanel(){
        advanced = new JCheckBox(GHMessages.MongoTransportConfigPane_Advanced);
        advanced.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The card name is "true" or "false", matching the names given to the two cards
                // when they are added below.
                cardLayout.show(cardPanel, new Boolean(advanced.isSelected()).toString());
            }
        });
        
        // Both builders run before the card panel is assembled, and they also create every field
        // that saveState, restoreState and setEnabled use.
        JPanel simplePanel = buildSimplePanel();
        JPanel advancedPanel = buildAdvancedPanel();
        
        // cards are keyed by the string form of the advanced flag
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        cardPanel.add(simplePanel, Boolean.FALSE.toString());
        cardPanel.add(advancedPanel, Boolean.TRUE.toString());
        
        // Starts on the simple card; restoreState shows the card again to match the restored mode.
        cardLayout.show(cardPanel, Boolean.FALSE.toString());
   
        ButtonTitledPanel panel = new ButtonTitledPanel(advanced, cardPanel);
        
        JPanel settingsPanel = new JPanel(new BorderLayout());
        settingsPanel.add(panel, BorderLayout.CENTER);
        settingsPanel.setBorder(BorderFactory.createEmptyBorder(1, 5, 5, 5));
        
        JPanel sslSpacerPanel = new JPanel(new BorderLayout());
        sslSpacerPanel.add(sslPanel.getEditor(), BorderLayout.CENTER);
        sslSpacerPanel.setBorder(BorderFactory.createEmptyBorder(1, 5, 5, 5));
        
        
        // Tab order is settings first, then SSL.
        tabPane.add(GHMessages.MongoTransportConfigPane_settings, settingsPanel);
        tabPane.add(GHMessages.MongoTransportConfigPane_ssl, sslSpacerPanel);
    }
    
    private JPanel buildSimplePanel(){
        host = m_tagSupport.createTagAwareTextField();
        // Unlike the other text fields, the port is created with the tag support's unsigned-short
        // field factory.
        port = m_tagSupport.createTagAwareUnsignedShortTextField();
        authType = new JComboBox<>(MongoAuthType.values());
        // Each selection change runs enableFields, so the user, password and source fields follow
        // the chosen authentication type.
        authType.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                enableFields();            
            }
        });

        userLab = new JLabel(GHMessages.MongoTransportConfigPane_user);
        user = m_tagSupport.createTagAwareTextField();
        
        
        passwordLab = new JLabel(GHMessages.MongoTransportConfigPane_password);
        password = new JPasswordProviderField();
        
        databaseLab = new JLabel(GHMessages.MongoTransportConfigPane_Database);
        database = m_tagSupport.createTagAwareTextField();

        sourceLab = new JLabel(GHMessages.MongoTransportConfigPane_source);
        source = m_tagSupport.createTagAwareTextField();

        applicationName = m_tagSupport.createTagAwareTextField();
        connectionPerHost = m_tagSupport.createTagAwareTextField();
        connectTimeout = m_tagSupport.createTagAwareTextField();
        serverSelectTimeout = m_tagSupport.createTagAwareTextField();
        retryWrites = new JCheckBox(GHMessages.MongoTransportConfigPane_RetryWrites);

        // Columns are a 5-pixel gap, a preferred-width label column, a gap, a column that fills
        // the rest, and a gap; rows alternate gaps and preferred rows, so components sit at odd
        // indexes and "3,5" means field column, third component row.
        JPanel authPanel = new JPanel(new TableLayout(new double[][] { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 },
                { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 } }));
        authPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.MongoTransportConfigPane_authentication));
        authPanel.add(new JLabel(GHMessages.MongoTransportConfigPane_authType), "1,1");
        authPanel.add(authType, "3,1");
        authPanel.add(userLab, "1,3");
        authPanel.add(user, "3,3");
        authPanel.add(passwordLab , "1,5");
        authPanel.add(password, "3,5");
        authPanel.add(sourceLab, "1,7");
        authPanel.add(source, "3,7");

        // Five component rows; the retry checkbox sits in the field column of row 9 with no label
        // beside it.
        JPanel settingsPanel = new JPanel(new TableLayout(new double[][] { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 },
                { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 } }));
        settingsPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.MongoTransportConfigPane_clientOptions));
        settingsPanel.add(new JLabel(GHMessages.MongoTransportConfigPane_AppName), "1,1");
        settingsPanel.add(applicationName, "3,1");
        settingsPanel.add(new JLabel(GHMessages.MongoTransportConfigPane_ConnectionsPerHost), "1,3");
        settingsPanel.add(connectionPerHost, "3,3");
        settingsPanel.add(new JLabel(GHMessages.MongoTransportConfigPane_ConnectTimeout), "1,5");
        settingsPanel.add(connectTimeout, "3,5");
        settingsPanel.add(new JLabel(GHMessages.MongoTransportConfigPane_ServerSelectTimeout), "1,7");
        settingsPanel.add(serverSelectTimeout, "3,7");
        settingsPanel.add(retryWrites, "3,9");

        JPanel mainPanel = new JPanel(new TableLayout(new double[][] { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 },
                { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 } }));
        mainPanel.add(new JLabel(GHMessages.MongoTransportConfigPane_host), "1,1");
        mainPanel.add(host, "3,1");
        mainPanel.add(new JLabel(GHMessages.MongoTransportConfigPane_port), "1,3");
        mainPanel.add(port, "3,3");
        mainPanel.add(databaseLab, "1,5");
        mainPanel.add(database, "3,5");
        // "1,7,3,7" spans columns 1 through 3 on row 7, so the nested panel stretches across both
        // the label and field columns.
        mainPanel.add(authPanel, "1,7,3,7");
        mainPanel.add(settingsPanel, "1,9,3,9");

        return mainPanel;
    }
    
    private JPanel buildAdvancedPanel(){
        uri = m_tagSupport.createTagAwareTextField();
        
        // Same column scheme with a single component row for the URI.
        JPanel p = new JPanel(new TableLayout(new double[][] { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 }, { 5, TableLayout.PREFERRED, 5} }));
        p.add(new JLabel(GHMessages.MongoTransportConfigPane_URI), "1,1");
        p.add(uri, "3,1");
        
        return p;
    }
    
    /**
     * Starts with all three flags false and sets only those the selected type needs. For example,
     * SSL enables just the user field, Plain enables user and password, and None, reaching the
     * default branch, leaves all three disabled.
     */
    private void enableFields(){
        boolean enableUser = false;
        boolean enablePassword = false;
        boolean enableSource = false;
        
        switch ((MongoAuthType) authType.getSelectedItem()) {
            case ScramSha1:
            case ScramSha256:
                enableUser = true;
                enablePassword = true;
                enableSource = true;
                break;
            case Plain:
            case MongDbCR:
                enableUser = true;
                enablePassword = true;
                break;
            case SSL:
                enableUser = true;
                break;
            default:
                break;
        }
        
        // Each label is toggled together with its field, so a greyed-out field also has a
        // greyed-out label.
        user.setEnabled(enableUser);
        userLab.setEnabled(enableUser);
        
        password.setEnabled(enablePassword);
        passwordLab.setEnabled(enablePassword);
        
        source.setEnabled(enableSource);
        sourceLab.setEnabled(enableSource);
    }

    @Override
    public void saveState(Config config) {
        // Clearing first removes keys of the mode that is not selected; for example, after
        // switching from simple to advanced, "Host" and "Port" no longer remain in the config.
        config.clear();
        
        if (advanced.isSelected()) {
            config.set("URI", uri.getText().trim());
            // The database is taken from the URI itself, so "DB" is still present in advanced
            // mode. A URI that ConnectionString cannot parse leaves "DB" unset, and the SSL
            // settings are still saved.
            try {
                ConnectionString clientURI = new ConnectionString(uri.getText().trim());
                config.set("DB", clientURI.getDatabase());
            } catch (IllegalArgumentException ex) {
                // the database cannot be read from this URI
            }
        } else {
            // The host is stored in the form IDNUtils.encodeHost gives, and restoreState runs
            // decodeHost, so the field shows the form the user typed.
            config.set("Host", IDNUtils.encodeHost(host.getText().trim()));
            config.set("Port", port.getText().trim());
            // Stored as the enum value; restoreState reads it back with getEnum and falls back to
            // None.
            config.set("Auth", (MongoAuthType) authType.getSelectedItem());
            config.set("User", user.getText().trim());
            // Stores the password provider field's configuration string rather than the field
            // text; restoreState hands it back through setPasswordConfig.
            config.set("Pwd", password.getPasswordConfig());
            config.set("DB", database.getText().trim());
            config.set("SOURCE", source.getText().trim());
            config.set("appName", applicationName.getText().trim());
            config.set("connsPerHost", connectionPerHost.getText().trim());
            config.set("timout", connectTimeout.getText().trim());
            config.set("servSelTO", serverSelectTimeout.getText().trim());
            config.set("retry", retryWrites.isSelected());
        }
        
        // Runs after both branches and after the clear, so the SSL settings are saved in either
        // mode.
        SslSettings ssl = sslPanel.getValue();
        ssl.saveState(config);
    }

    @Override
    public void restoreState(Config config) {
        // fireContentsChanged is called only when the config has no entries, before the defaults
        // below fill the fields.
        if (!config.isNotEmpty()) {
            fireContentsChanged();
        }

        String uriValue = config.getString("URI", null);
        // A missing or blank URI selects simple mode; for example, a stored URI of only spaces
        // restores the separate fields.
        if(StringUtils.isBlankOrNull(uriValue)){
            advanced.setSelected(false);
            
            // Defaults for absent keys are "localhost", port "27017", authentication None, a
            // server selection timeout of "5000", retry off, and empty strings for the rest.
            host.setText(IDNUtils.decodeHost(config.getString("Host", "localhost")));
            port.setText(config.getString("Port", "27017"));
            authType.setSelectedItem(config.getEnum(MongoAuthType.class, "Auth", MongoAuthType.None));
            user.setText(config.getString("User", ""));
            password.setPasswordConfig(config.getString("Pwd", ""));
            database.setText(config.getString("DB", ""));
            source.setText(config.getString("SOURCE", ""));
            applicationName.setText(config.getString("appName", ""));
            connectionPerHost.setText(config.getString("connsPerHost", ""));
            connectTimeout.setText(config.getString("timout", ""));
            serverSelectTimeout.setText(config.getString("servSelTO", "5000"));
            retryWrites.setSelected(config.getBoolean("retry", false));
        }else{
            // Only the URI field is filled in advanced mode; the simple-mode fields keep whatever
            // they already held.
            advanced.setSelected(true);
            uri.setText(uriValue);
        }
        
        // setSelected on the checkbox does not fire its ActionListener, so the matching card has
        // to be shown here.
        cardLayout.show(cardPanel, new Boolean(advanced.isSelected()).toString());
        // SSL settings are read from the same Config that saveState wrote them into.
        SslSettings sslSettings = SslSettings.fromConfig(config);
        sslPanel.setValue(sslSettings);
    }

    @Override
    protected JComponent getEditorComponent() {
        return tabPane;
    }
    

    @Override
    public void setEnabled(boolean enable) {
        host.setEnabled(enable);
        port.setEnabled(enable);
        authType.setEnabled(enable);
        user.setEnabled(enable);
        password.setEnabled(enable);
        database.setEnabled(enable);
        source.setEnabled(enable);
        applicationName.setEnabled(enable);
        connectionPerHost.setEnabled(enable);
        connectTimeout.setEnabled(enable);
        serverSelectTimeout.setEnabled(enable);
        retryWrites.setEnabled(enable);
        uri.setEnabled(enable);
        advanced.setEnabled(enable);

        if(enable){
            enableFields();
        }
    }
    
    /**
     * Each text field gets its own document listener from the factory; the combo box and checkbox
     * have no document and get item listeners, the password field takes its listener directly, and
     * the SSL editor is registered through an edit notifier.
     */
    public void setListeners(final ListenerFactory factory) {

        host.getDocument().addDocumentListener(factory.createDocumentListener());
        port.getDocument().addDocumentListener(factory.createDocumentListener());
        authType.addItemListener(factory.createItemListener());
        user.getDocument().addDocumentListener(factory.createDocumentListener());
        password.addDocumentListener(factory.createDocumentListener());
        database.getDocument().addDocumentListener(factory.createDocumentListener());
        source.getDocument().addDocumentListener(factory.createDocumentListener());
        applicationName.getDocument().addDocumentListener(factory.createDocumentListener());
        connectionPerHost.getDocument().addDocumentListener(factory.createDocumentListener());
        connectTimeout.getDocument().addDocumentListener(factory.createDocumentListener());
        serverSelectTimeout.getDocument().addDocumentListener(factory.createDocumentListener());
        retryWrites.addItemListener(factory.createItemListener());
        uri.getDocument().addDocumentListener(factory.createDocumentListener());
        factory.createEditNotifier(sslPanel.getEditor());
    }

    @Override
    public void onChanged(MapChangeListener.Change change) {
        Object value = change.getMap().get(change.getKey());
        try {
            if ("authenticationManager".equals(change.getKey()) && value != null) {
                sslPanel.setAuthenticationManager((AuthenticationManager) value);
            }
            if (change.getKey().equals("EditorLauncher")){ //$NON-NLS-1$
                sslPanel.setEditorLauncher((EditorLauncher) value);
            }
        } catch (ClassCastException ex) {
            // values of an unexpected type are ignored
        }
    }

}
