/*
 * A Swing panel for editing Camel transport settings, with a producer group and a consumer group
 * that each hold a base URI, host and port text field. The constructor builds the six tag-aware
 * fields from the given TagSupport and then lays them out. A caller later passes a ListenerFactory
 * to setListeners so that edits to any field reach a document listener. Values are loaded through
 * the protected setters and read back through the getters, which return the live fields
 * themselves.
 */
package com.hcl.products.test.it.camel.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.net.IDNUtils;
import com.hcl.products.test.it.camel.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CamelTransportConfigPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Producer and consumer labels use the same three message keys. Only the titled border of the
	 * sub-panel a label sits in shows which group it belongs to.
	 */
	private final JLabel jlProducerBaseUriLabel = new JLabel(GHMessages.CamelTransportConfigPane_CamelBaseURI);
	
	private final ScrollingTagAwareTextField jtfProducerBaseUriField;
	
	private final JLabel jlProducerHostLabel = new JLabel(GHMessages.CamelTransportConfigPane_Camelhost);
	
	private final ScrollingTagAwareTextField jtfProducerHostField;
	
	private final JLabel jlProducerPortLabel = new JLabel(GHMessages.CamelTransportConfigPane_Camelport);
	
	private final ScrollingTagAwareTextField jtfProducerPortField;
	
	
	private final JLabel jlConsumerBaseUriLabel = new JLabel(GHMessages.CamelTransportConfigPane_CamelBaseURI);
	
	private final ScrollingTagAwareTextField jtfConsumerBaseUriField;
	
	private final JLabel jlConsumerHostLabel = new JLabel(GHMessages.CamelTransportConfigPane_Camelhost);
	
	private final ScrollingTagAwareTextField jtfConsumerHostField;
	
	private final JLabel jlConsumerPortLabel = new JLabel(GHMessages.CamelTransportConfigPane_Camelport);
	
	private final ScrollingTagAwareTextField jtfConsumerPortField;

	
	/**
	 * All six fields must be assigned before X_layout runs, because it sets their tooltips and
	 * adds them to sub-panels. By then the labels already exist from their field initializers.
	 */
	public CamelTransportConfigPanel(final TagSupport ts){
		jtfProducerBaseUriField = ts.createTagAwareTextField();
		jtfProducerHostField = ts.createTagAwareTextField();
		jtfProducerPortField = ts.createTagAwareTextField();
		jtfConsumerBaseUriField = ts.createTagAwareTextField();
		jtfConsumerHostField = ts.createTagAwareTextField();
		jtfConsumerPortField = ts.createTagAwareTextField();
		X_layout();
	}
	
	public void contextAttributeChanged(final ObservableMap context, final String attribute) {
		// None of interest
	}
	
	/**
	 * Each call adds one more listener to every field's document, so calling it twice makes each
	 * edit notify twice. Call it once per panel.
	 */
	public void setListeners(final ListenerFactory factory) {	
	
		setActions(factory);
	}
	
	private void setActions(final ListenerFactory factory) {
		// The factory is asked for a fresh listener for each field; the six fields do not share
		// one listener instance.
		jtfProducerBaseUriField.getDocument().addDocumentListener(factory.createDocumentListener());
		jtfProducerHostField.getDocument().addDocumentListener(factory.createDocumentListener());
		jtfProducerPortField.getDocument().addDocumentListener(factory.createDocumentListener());
		jtfConsumerBaseUriField.getDocument().addDocumentListener(factory.createDocumentListener());
		jtfConsumerHostField.getDocument().addDocumentListener(factory.createDocumentListener());
		jtfConsumerPortField.getDocument().addDocumentListener(factory.createDocumentListener());
	}
	
	private void X_layout() {
		
		// Tooltips are set on the fields only; the labels get none.
		jtfProducerPortField.setToolTipText(GHMessages.CamelTransportConfigPane_CamelProducerPortToolTipDesc);
		jtfProducerBaseUriField.setToolTipText(GHMessages.CamelTransportConfigPane_CamelProducerBaseURIToolTipDesc);
		jtfProducerHostField.setToolTipText(GHMessages.CamelTransportConfigPane_CamelProducerHostToolTipDesc);
		// Columns are label (preferred width), a 5-pixel gap, then the field filling the
		// rest. Rows 0, 2 and 4 hold the three entries, separated by 5-pixel gaps, which is why
		// components go to "0,0", "2,0", "0,2" and so on.
		JPanel producerPanel=new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL}, 
				{TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.FILL}}));
		producerPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.CamelProducerConfigPane_producer));
		producerPanel.add(jlProducerBaseUriLabel, "0,0");
		producerPanel.add(jtfProducerBaseUriField, "2,0");
		producerPanel.add(jlProducerHostLabel, "0,2");
		producerPanel.add(jtfProducerHostField, "2,2");
		producerPanel.add(jlProducerPortLabel, "0,4");
		producerPanel.add(jtfProducerPortField, "2,4");
		
		
		jtfConsumerPortField.setToolTipText(GHMessages.CamelTransportConfigPane_CamelConsumerPortToolTipDesc);
		jtfConsumerBaseUriField.setToolTipText(GHMessages.CamelTransportConfigPane_CamelConsumerBaseURIToolTipDesc);
		jtfConsumerHostField.setToolTipText(GHMessages.CamelTransportConfigPane_CamelConsumerHostToolTipDesc);
		JPanel consumerPanel=new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL},
				{TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.FILL}}));
		consumerPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.CamelProducerConfigPane_consumer));
		consumerPanel.add(jlConsumerBaseUriLabel, "0,0");
		consumerPanel.add(jtfConsumerBaseUriField, "2,0");
		consumerPanel.add(jlConsumerHostLabel, "0,2");
		consumerPanel.add(jtfConsumerHostField, "2,2");
		consumerPanel.add(jlConsumerPortLabel, "0,4");
		consumerPanel.add(jtfConsumerPortField, "2,4");
		
		// The outer grid has three fill columns separated by 5-pixel gaps. The constraint
		// "0,0,4,0" spans columns 0 through 4 of row 0, so the producer group takes the full width
		// of the top row. The consumer group takes the full width of row 2. The two fill rows
		// split the leftover height equally.
		double[][] maiLayout = {
				{ TableLayout.FILL, 5.0, TableLayout.FILL, 5.0, TableLayout.FILL }, 
				{ TableLayout.FILL, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED }
		};
		// A 5-pixel empty border on every side keeps the two groups off the panel edge.
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setLayout(new TableLayout(maiLayout));
		add(producerPanel, "0,0,4,0");
		add(consumerPanel, "0,2,4,2");
		validate();
		repaint();
	}

	/**
	 * Returns the field itself, not a copy, so callers read its current text and can change it
	 * directly.
	 */
	protected ScrollingTagAwareTextField getProducerBaseUriField() {
		return jtfProducerBaseUriField;
	}

	/**
	 * The base URI and host setters pass the value through IDNUtils.decodeHost before it is
	 * displayed.
	 */
	protected void setProducerBaseUriField(String producerBaseUriField) {
		this.jtfProducerBaseUriField.setText(IDNUtils.decodeHost(producerBaseUriField));
	}

	protected ScrollingTagAwareTextField getProducerHostField() {
		return jtfProducerHostField;
	}

	protected void setProducerHostField(String producerHostField) {
		this.jtfProducerHostField.setText(IDNUtils.decodeHost(producerHostField));
	}

	protected ScrollingTagAwareTextField getProducerPortField() {
		return jtfProducerPortField;
	}

	/**
	 * Port text is shown exactly as given, with no decoding and no numeric check, so a tag or
	 * non-numeric value is kept unchanged.
	 */
	protected void setProducerPortField(String producerPortField) {
		this.jtfProducerPortField.setText(producerPortField);
	}
	
	protected ScrollingTagAwareTextField getConsumerBaseUriField() {
		return jtfConsumerBaseUriField;
	}

	/**
	 * Mirrors the producer base URI setter for the consumer group.
	 */
	protected void setConsumerBaseUriField(String consumerBaseUriField) {
		this.jtfConsumerBaseUriField.setText(IDNUtils.decodeHost(consumerBaseUriField));
	}

	protected ScrollingTagAwareTextField getConsumerHostField() {
		return jtfConsumerHostField;
	}

	protected void setConsumerHostField(String consumerHostField) {
		this.jtfConsumerHostField.setText(IDNUtils.decodeHost(consumerHostField));
	}

	protected ScrollingTagAwareTextField getConsumerPortField() {
		return jtfConsumerPortField;
	}

	/**
	 * Like the producer port setter, this applies no decoding or validation.
	 */
	protected void setConsumerPortField(String consumerPortField) {
		this.jtfConsumerPortField.setText(consumerPortField);
	}


}
