/*
 * Transport settings editor for Camel, shown as three tabs: producer and consumer endpoint fields
 * in CamelTransportConfigPanel, an SSL client editor, and a table of headers. restoreState copies
 * saved strings into the client panel, loads the SSL settings and header rows, and then rebuilds
 * the tabs. saveState clears the config and writes the same values back under fixed keys.
 * onChanged passes an authentication manager and an editor launcher on to the SSL panel when the
 * host publishes them.
 */
package com.hcl.products.test.it.camel.gui;

import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3GUI.StandardMessagePropertyEditorFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.EditorLauncher;
import com.talnoro.utils.MapChangeListener;
import com.hcl.products.test.it.camel.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class CamelTransportConfigPane extends A3GUIPane{

	private CamelTransportConfigPanel clientPanel;
	/**
	 * Shows only the client side of the SSL settings.
	 */
	private final SslPanel sslPanel = new SslPanel(SslPanel.Visible.CLIENT);
	private final JTabbedPane jtpTabbedPane = new JTabbedPane();
    private final JPanel mainPanel = new JPanel();
    private final PropertiesTableModel headersModel;
	private final PropertiesPanel headerPanel;


	public CamelTransportConfigPane(TagSupport tagSupport) {
		super(tagSupport);
		clientPanel = new CamelTransportConfigPanel(tagSupport);
        headersModel = new PropertiesTableModel(new MessageProperty[0]);
		headerPanel = new PropertiesPanel(headersModel, true, this.getTagSupport(), new StandardMessagePropertyEditorFactory());
		// The tabs are built here and rebuilt on each restoreState.
		layout();
	}

	@Override
	public void restoreState(Config config) {
		setCamelTransportClientSettings(config);
		
		SslSettings sslSettings = SslSettings.fromConfig(config);
		sslPanel .setValue(sslSettings);
		
		headersModel.setProperties( MessageProperty.getMessageProperties(config.getChild("Headers")));
		layout();
	}

	@Override
	public void saveState(Config config) {
		// Clearing first means keys from an earlier save that are no longer written do not remain
		// in the config.
		config.clear();
		
		config.set("type", "client");

		// The fields are saved as their raw text; setCamelTransportClientSettings reads them back
		// with an empty-string default.
		config.set("prodURI", clientPanel.getProducerBaseUriField().getText());
        config.set("prodHost", clientPanel.getProducerHostField().getText());
        config.set("prodPort", clientPanel.getProducerPortField().getText());

		config.set("consumerURI", clientPanel.getConsumerBaseUriField().getText());
        config.set("consumerHost", clientPanel.getConsumerHostField().getText());
        config.set("consumerPort", clientPanel.getConsumerPortField().getText());
        
        SslSettings ssl = sslPanel.getValue();
        // The SSL settings are written into the same config, where SslSettings.fromConfig reads
        // them on restore.
        ssl.saveState(config);

		// Header rows get their own "Headers" child, which restoreState reads back with getChild.
		Config properties = config.createNew("Headers");
		MessageProperty.serialiseMessageProperties(properties, headersModel.getPropertiesArray(), "Headers");
		config.addChild(properties);

	}
	
	@Override
	public void setEnabled(boolean enabled) {
		clientPanel.setEnabled(enabled);
		
		headerPanel.setEnabled(enabled);
	}

	@Override
	public void setListeners(ListenerFactory listenerFactory) {
		clientPanel.setListeners(listenerFactory);
		
		listenerFactory.createEditNotifier(sslPanel.getEditor());

		headersModel.addTableModelListener( listenerFactory.createTableModelListener() );
	}

	@Override
	public void onChanged(final MapChangeListener.Change change) {
		Object value = change.getMap().get(change.getKey());
		
		// A null authentication manager is ignored and the current one is kept, but the editor
		// launcher is passed on even when it is null.
		if ("authenticationManager".equals(change.getKey()) && value != null) {
			sslPanel.setAuthenticationManager((AuthenticationManager) value);
		} 
		if (change.getKey().equals("EditorLauncher")) {
			sslPanel.setEditorLauncher((EditorLauncher) value);
		}
	}
	
	@Override
	protected JComponent getEditorComponent() {
		return jtpTabbedPane;
	}
	
	private void setCamelTransportClientSettings(Config config) {
		// Missing keys become empty strings, so a config that was never saved shows blank fields.
		clientPanel.setProducerBaseUriField(config.getString("prodURI", ""));
		clientPanel.setProducerHostField(config.getString("prodHost", ""));
		clientPanel.setProducerPortField(config.getString("prodPort", ""));

		clientPanel.setConsumerBaseUriField(config.getString("consumerURI", ""));
		clientPanel.setConsumerHostField(config.getString("consumerHost", ""));
		clientPanel.setConsumerPortField(config.getString("consumerPort", ""));
	}
	
	private void layout() {
		// Emptying both containers first lets layout run again from restoreState without adding
		// duplicate tabs or a second copy of the client panel.
		jtpTabbedPane.removeAll();
		mainPanel.removeAll();
		
	    double[][] mainLayout = { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        mainPanel.setLayout(new TableLayout(mainLayout));
        // Row 0 of the table stays empty; the client panel sits in row 2, below a 5-pixel gap.
        mainPanel.add( clientPanel, "0,2");
        jtpTabbedPane.addTab(GHMessages.CamelTransportConfigPane_settings, mainPanel);
		
	    // add an additional panel holding the ssl editor
		JPanel p = new JPanel(new BorderLayout());
		p.add(sslPanel.getEditor(), BorderLayout.CENTER);
		p.setBorder(BorderFactory.createEmptyBorder(1, 5, 5, 5));
		jtpTabbedPane.add(GHMessages.CamelTransportConfigPane_ssl,p);
		
		JPanel headers = new JPanel(new BorderLayout());
		headers.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10));
		headers.add(headerPanel, BorderLayout.CENTER);
		jtpTabbedPane.addTab( GHMessages.CamelTransportConfigPane_headers, headers );
		
		// The panes are revalidated and repainted so that a rebuild after restoreState shows on
		// screen at once.
		jtpTabbedPane.validate();
		mainPanel.validate();		
		jtpTabbedPane.repaint();
		mainPanel.repaint();
	}

}
