/*
 * Swing editor pane for a Camel consumer. It shows a table of name/value parameters inside a
 * titled panel and keeps a message type combo box, whose selection is announced through
 * fireMessageTypeSelected. saveState and restoreState move the selected type id under "msgType"
 * and the table rows under a "Parameters" child config, while getMessage copies the rows into a
 * "Parameters" message field. getMessageTypeComboBox sets the m_isShowingTypes flag from the
 * formatter id, and that flag gates every type announcement. The constructor, itemStateChanged and
 * setMessageType all announce through X_fireTypeSelected.
 */
package com.hcl.products.test.it.camel.gui;

import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3GUI.StandardMessagePropertyEditorFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.config.Config;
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

public class CamelConsumerConfigPane extends A3GUIPane implements ItemListener {

	/**
	 * Starts true so the constructor announces the initial type. It is false while a non-Camel
	 * formatter is chosen, and then X_fireTypeSelected returns without firing.
	 */
	private boolean m_isShowingTypes = true;
	
	/**
	 * Row 0 takes preferred height, row 1 is a 5-pixel gap and row
	 * 2 fills what is left.
	 */
	private final JPanel mainPane = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5,
            TableLayout.FILL } }));

    /**
     * Lists each type from CamelMessageTypeRegistry through CamelMessageTypeModel; the pane hands
     * it out only through getMessageTypeComboBox.
     */
    private final MessageTypeComboBox mMsgTypeCombo = new MessageTypeComboBox(CamelMessageTypeModel.createModel());
    private PropertiesTableModel advancedParamModel;
    private PropertiesPanel advancedParamPanel;

    /**
     * @param ts
     */
    public CamelConsumerConfigPane( TagSupport ts ) {
        super(ts);

        // The listener is registered before the first announcement, so later selections also reach
        // X_fireTypeSelected; the next call announces the type selected at start.
        mMsgTypeCombo.addItemListener(this);
        X_fireTypeSelected();
		
		// The table starts with no rows; restoreState later replaces them from the saved config.
		advancedParamModel = new PropertiesTableModel(new MessageProperty[0]);
		advancedParamPanel = new PropertiesPanel(advancedParamModel, true, this.getTagSupport(), new StandardMessagePropertyEditorFactory());
				
        X_buildComponent();
    }
    
    protected final String getSelectedMessageTypeId() {
        return mMsgTypeCombo.getDataModel().getSelected().getID();
    }

    /**
     * This constructor builds only the parameter table and the layout: it adds no combo listener,
     * announces no type and does not read the boolean argument.
     */
    public CamelConsumerConfigPane( TagSupport ts, boolean bool ) {
        super(ts);
		advancedParamModel = new PropertiesTableModel(new MessageProperty[0]);
		advancedParamPanel = new PropertiesPanel(advancedParamModel, true, this.getTagSupport(), new StandardMessagePropertyEditorFactory());
        X_buildComponent();
    }
    
	/*  (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIPane#saveState(com.talnoro.config.Config)
	 */
	@Override
	public void saveState( Config config ) {

		final String msgType = getSelectedMessageTypeId();
		config.set("msgType", msgType);

		// The rows go into their own child config named "Parameters", which restoreState reads
		// back with getChild.
		Config properties = config.createNew("Parameters");
		MessageProperty.serialiseMessageProperties(properties, advancedParamModel.getPropertiesArray(), "Parameters");
		config.addChild(properties);
	}
	
	/*  (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIPane#getEditorComponent()
	 */
	@Override
	protected JComponent getEditorComponent() {
		return mainPane;
	}
	
	/*  (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIPane#restoreState(com.talnoro.config.Config)
	 */
	@Override
	public void restoreState( Config config ) {

		// The type is restored first; an id the registry has no type for leaves the combo as it is
		// and re-announces the current type.
		setMessageType(config.getString("msgType"));

	    advancedParamModel.setProperties( MessageProperty.getMessageProperties(config.getChild("Parameters")));
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		advancedParamPanel.setEnabled(enabled);
	}
	

	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIPane#setListeners(com.talnoro.a3.a3core.ListenerFactory)
	 */
	@Override
	public void setListeners( ListenerFactory listenerFactory ) {

		// Only the param table currently has listeners
		advancedParamModel.addTableModelListener( listenerFactory.createTableModelListener());
	}
	

	@Override
	public void setMessage( Message template ) {
	}
	
	@Override
	public void getMessage( Message msg ) {

		// Only the parameter rows go into the message; the type id is kept through saveState
		// instead.
		msg.add(new MessageField("Parameters", advancedParamModel.getProperties()));
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.utils.MapChangeListener#onChanged(com.talnoro.utils.MapChangeListener.Change)
	 */
	@Override
	public void onChanged( final MapChangeListener.Change change ) {
	}

    public void X_buildComponent() {
    	
    	JPanel advancedPanel = new JPanel( new BorderLayout() );
    	advancedPanel.setBorder( 
    			BorderFactory.createEmptyBorder(5, 5, 5, 5) );
    	advancedPanel.setBorder( 
    			BorderFactory.createTitledBorder( GHMessages.CamelTransportConfigPane_parameters ));    	
    	advancedPanel.add( advancedParamPanel, BorderLayout.CENTER );
		
		// Only row 0 of mainPane is filled, so the parameter panel takes its preferred height.
		mainPane.add( advancedPanel, "0,0");
        
    }
    
    /**
     * Returns the combo only for "camel_formatter". Example: a call with another id returns null
     * and sets m_isShowingTypes false, which mutes announcements; a later call with
     * "camel_formatter" sees the flag false, sets it true and fires the current type once so
     * listeners catch up.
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
    		ret = mMsgTypeCombo;
    	}
    	else {
    		m_isShowingTypes = false;
    	}
    	
    	return ret;
    }

	@Override
	public void itemStateChanged(ItemEvent e) {
        // DESELECTED events are ignored, so only the newly chosen item is announced.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            X_fireTypeSelected();
        }
	}
	
    /**
     * Selects a known type in the combo only when it differs from the current one. In every other
     * case, an id with no registered type or the same id, it announces the current type directly
     * so listeners still get an update.
     */
    protected final void setMessageType(final String messageTypeId) {
    	final CamelMessageTypeRegistry registry = CamelMessageTypeRegistry.getInstance();
    	final MessageType currentType = mMsgTypeCombo.getSelectedMessageType();
    	final MessageType newType = registry.get(messageTypeId);
    	if(newType!=null && !newType.getID().equals(currentType.getID())) {
    		mMsgTypeCombo.setSelectedMessageType(newType.getID());
    	} else {
        	X_fireTypeSelected();
    	}
    }
    
    private void X_fireTypeSelected() {
    	if(!m_isShowingTypes) {
    		return;
    	}
        fireMessageTypeSelected(mMsgTypeCombo.getSelectedMessageType());
    }
}
