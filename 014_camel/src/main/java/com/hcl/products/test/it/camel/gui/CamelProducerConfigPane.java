/*
 * Swing editor pane for a Camel producer. It stacks two editable property tables, parameters and
 * custom headers, in mainPane, and keeps a message type combo whose selection is announced through
 * fireMessageTypeSelected. Unlike the consumer pane, it keeps everything in the message template:
 * setMessage reads "msgType", "Parameters" and "Headers" from it, and getMessage writes them back,
 * first adding empty child messages where they are missing. getMessageTypeComboBox sets
 * m_isShowingTypes from the formatter id, and that flag gates each announcement made by the
 * constructor, by item events and by setMessageType.
 */
package com.hcl.products.test.it.camel.gui;

import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3GUI.StandardMessagePropertyEditorFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;
import com.hcl.products.test.it.camel.CamelMessageTypeRegistry;
import com.hcl.products.test.it.camel.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class CamelProducerConfigPane extends A3GUIPane implements ItemListener {

	private boolean m_isShowingTypes = true;
	
	/**
	 * Row 0 holds the parameter table at its preferred height, row 1 is a 5-pixel gap, and row 2
	 * gives the header table the remaining height.
	 */
	private final JPanel mainPane = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5,
                                                                                       TableLayout.FILL } }));

	private final MessageTypeComboBox m_msgTypeCombo;
    private final PropertiesPanel advanceParamPanel;
    /**
     * Both tables start empty; setMessage replaces their rows only when the template holds a
     * matching child message.
     */
    private final PropertiesTableModel advanceParamModel = new PropertiesTableModel(new MessageProperty[0]);
    
    private final PropertiesPanel customHeaderPanel;
    private final PropertiesTableModel customHeaderModel = new PropertiesTableModel(new MessageProperty[0]);

    /**
     * @param tagSupport
     */
    public CamelProducerConfigPane ( TagSupport tagSupport ) {
        super(tagSupport);

        // The combo is created and listened to before the first announcement, so the initial type
        // and later choices both pass through X_fireTypeSelected.
        m_msgTypeCombo = new MessageTypeComboBox(CamelMessageTypeModel.createModel());
        m_msgTypeCombo.addItemListener(this);
        X_fireTypeSelected();
    	
        advanceParamPanel = new PropertiesPanel(advanceParamModel, true, this.getTagSupport(), new StandardMessagePropertyEditorFactory());
        customHeaderPanel = new PropertiesPanel(customHeaderModel, true, this.getTagSupport(), new StandardMessagePropertyEditorFactory());
        
        buildComponent();
    }
    
    protected final String getSelectedMessageTypeId() {
        return m_msgTypeCombo.getDataModel().getSelected().getID();
    }

	/*  (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIPane#getEditorComponent()
	 */
	@Override
	protected JComponent getEditorComponent() {
		return mainPane;
	}

	/*  (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIPane#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		advanceParamPanel.setEnabled(enabled);
		customHeaderPanel.setEnabled(enabled);
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIPane#setListeners(com.talnoro.a3.a3core.ListenerFactory)
	 */
	@Override
	public void setListeners( ListenerFactory listenerFactory ) {

		// all the editors in this pane are tables so the edit listener can
		// handle them all
		advanceParamModel.addTableModelListener( listenerFactory.createTableModelListener() );
		// Each table gets its own listener from the factory, so edits to either table are
		// reported.
		customHeaderModel.addTableModelListener( listenerFactory.createTableModelListener() );
	}

	/* (non-Javadoc)
	 * @see com.talnoro.utils.MapChangeListener#onChanged(com.talnoro.utils.MapChangeListener.Change)
	 */
	@Override
	public void onChanged( final MapChangeListener.Change change ) {
	}


	/**
	 * Construct the controls for the Producer Config pane
	 */
	private void buildComponent () {

		TableLayout layout = new TableLayout(new double[][] {
				{ TableLayout.PREFERRED, 7.0, TableLayout.FILL },
				{ TableLayout.PREFERRED, 7.0, TableLayout.PREFERRED, 7.0,
					TableLayout.PREFERRED, 7.0, TableLayout.PREFERRED, 7.0,
					TableLayout.PREFERRED, 7.0, TableLayout.PREFERRED, 7.0,
					TableLayout.PREFERRED, 7.0 } });

		JPanel propertiesPanel = new JPanel(layout);
		propertiesPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

        JPanel advancedPanel = new JPanel( new BorderLayout() );
        advancedPanel.setBorder(
                BorderFactory.createEmptyBorder(5, 5, 5, 5) );
        advancedPanel.setBorder(
                BorderFactory.createTitledBorder( GHMessages.CamelTransportConfigPane_parameters ));    	
        advancedPanel.add( advanceParamPanel, BorderLayout.CENTER );
		
		// Parameters go in row 0 and headers in row 2, matching the rows of mainPane's layout.
		mainPane.add( advancedPanel, "0,0");

        JPanel customHeader = new JPanel( new BorderLayout() );
        customHeader.setBorder( 
                BorderFactory.createEmptyBorder(5, 5, 5, 5) );
        customHeader.setBorder( 
                BorderFactory.createTitledBorder( GHMessages.CamelTransportConfigPane_headers ));
        customHeader.add( customHeaderPanel, BorderLayout.CENTER );
		
		mainPane.add( customHeader, "0,2" );
	}

	@Override
	public void setMessage(Message template) {
		// The type is set first; an id the registry returns no type for falls through
		// setMessageType to re-announcing the current type.
		this.setMessageType((String)template.getChildValue("msgType"));

		MessageField parameters = template.getChild("Parameters");
		// A template without "Parameters" gets an empty child added here, so reading a template
		// changes it, and getMessage later finds the field already in place.
		if( parameters == null ) {
			parameters = new MessageField("Parameters", new DefaultMessage());
			template.add(parameters);
		}
		// Rows are replaced only when the field holds a message; otherwise the table keeps its
		// current rows.
		if(parameters.containsMessage()) {
			advanceParamModel.setProperties(MessageProperty.getMessageProperties((Message)parameters.getValue()));
		}

		// Custom headers under "Headers" are handled the same way as the parameters.
		MessageField customHeaders = template.getChild("Headers");
		if( customHeaders == null ) {
			customHeaders = new MessageField("Headers", new DefaultMessage());
			template.add(customHeaders);
		}
		if(customHeaders.containsMessage()) {
			customHeaderModel.setProperties(MessageProperty.getMessageProperties((Message)customHeaders.getValue()));
		}
	}

    @Override
    public void getMessage( final Message template ) {

		// The selected type id is written under "msgType", the key that setMessage reads back.
		template.add("msgType", getSelectedMessageTypeId());

		MessageField parameters = template.getChild("Parameters");
		if( parameters == null ) {
			parameters = new MessageField("Parameters", new DefaultMessage());
			template.add(parameters);
		}
		// The parameter rows are serialised into the child message, which is created empty above
		// when absent.
		MessageProperty.serialiseMessageProperties((Message)parameters.getValue(), advanceParamModel.getPropertiesArray());

		MessageField customHeaders = template.getChild("Headers");
		if( customHeaders == null ) {
			customHeaders = new MessageField("Headers", new DefaultMessage());
			template.add(customHeaders);
		}
		// Header rows go into the "Headers" child in the same way, so a later setMessage on this
		// template restores both tables.
		MessageProperty.serialiseMessageProperties((Message)customHeaders.getValue(), customHeaderModel.getPropertiesArray());

    }

    /**
     * Returns the combo only for "camel_formatter"; any other id returns null and mutes type
     * announcements. Example: switching to another formatter and then back means the second call
     * sees the flag false, sets it true and fires the current type once.
     */
    public final MessageTypeComboBox getMessageTypeComboBox(final String formatterId) {
    	MessageTypeComboBox ret = null;
    	
    	if("camel_formatter".equals(formatterId)) {
    		// if the formatter has been changed to the camel formatter then its worth letting the combo
    		// box know that its OK to fire stuff again
    		if(!m_isShowingTypes) {
    			m_isShowingTypes = true;    		
    			X_fireTypeSelected();
    		}
    		ret = m_msgTypeCombo;
    	}
    	else {
    		m_isShowingTypes = false;
    	}
    	
    	return ret;
    }

	@Override
	public void itemStateChanged(ItemEvent e) {
        // DESELECTED events are ignored, so each change is announced only for the newly selected
        // item.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            X_fireTypeSelected();
        }
	}

	private void X_fireTypeSelected() {
        if(!m_isShowingTypes) {
            return;
        }
        fireMessageTypeSelected(m_msgTypeCombo.getSelectedMessageType());
	}

    /**
     * Selects a known type in the combo only when its id differs from the current one. For an id
     * with no registered type, or for the same id, it announces the current type directly so
     * listeners still hear of it.
     */
    protected final void setMessageType(final String messageTypeId) {
    	final CamelMessageTypeRegistry registry = CamelMessageTypeRegistry.getInstance();
    	final MessageType currentType = m_msgTypeCombo.getSelectedMessageType();
    	final MessageType newType = registry.get(messageTypeId);
    	if(newType!=null && !newType.getID().equals(currentType.getID())) {
    		m_msgTypeCombo.setSelectedMessageType(newType.getID());
    	} else {
        	X_fireTypeSelected();
    	}
    }

}
