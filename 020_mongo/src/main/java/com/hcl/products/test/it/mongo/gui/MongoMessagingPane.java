package com.hcl.products.test.it.mongo.gui;

import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3GUI.StandardMessagePropertyEditorFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.MapChangeListener;
import com.hcl.products.test.it.mongo.MongoConstants;
import com.hcl.products.test.it.mongo.MongoOperation;
import com.hcl.products.test.it.mongo.gui.operation.MongoOperationUI;
import com.hcl.products.test.it.mongo.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Editor for a Mongo producer or consumer: a properties tab with the operation, collection and
 * create-collection choice above one card per operation, and a parameters tab holding extra
 * message properties.
 */
public class MongoMessagingPane extends A3GUIPane {

    /** The label for the collection text field. */
    private final JLabel collectionLabel;

    /** The collection text field. */
    private final ScrollingTagAwareTextField collectionTF;

    /** The label for the operation chooser. */
    private final JLabel operationLabel;

    /** A select from available mongo operations. */
    private final JComboBox<MongoOperation> operationCombo;

    private final JCheckBox createCollection;

    private Map<MongoOperation, MongoOperationUI> operationsMap;

    private final JPanel cardPanel;

    private final CardLayout cardLayout;

    private ListenerFactory listenerFactory = null;

    private final PropertiesPanel mongoAdvancePanel;

    private final JTabbedPane mainTabbedPane = new JTabbedPane();

    private final PropertiesTableModel mongoAdvanceModel = new PropertiesTableModel(new MessageProperty[] {});

    /**
     * Construct the GUI elements for the Mongo messaging properties of a
     * producer or consumer.
     *
     * @param ts
     *            the tag support, should not be <code>null</code>.
     * @param operations
     *            the operations that can be chosen in this pane.
     */
    public MongoMessagingPane(final TagSupport ts, final MongoOperation... operations) {
        super(ts);
        collectionLabel = new JLabel(GHMessages.MongoMessagingPane_Collection);
        collectionTF = ts.createTagAwareTextField();
        operationLabel = new JLabel(GHMessages.MongoMessagingPane_Operation);
        operationCombo = new JComboBox<MongoOperation>();
        operationCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                showSelectedOperationUI();
            }
        });

        createCollection = new JCheckBox(GHMessages.MongoMessagingPane_createCollection);
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);

        mongoAdvancePanel = new PropertiesPanel(mongoAdvanceModel, true, getTagSupport(),
                new StandardMessagePropertyEditorFactory());

        buildOperationData(ts, operations);
        X_buildComponent();
        // Runs once more after layout, so the collection field's enabled state matches the first
        // selection.
        showSelectedOperationUI();
    }

    /**
     * Make the UI for the currently selected operation visible.
     */
    private void showSelectedOperationUI() {
        final MongoOperation operation = (MongoOperation) operationCombo.getSelectedItem();
        // Null when the pane was built with no operations.
        if (operation != null) {
            // The collection field is only enabled for operations that use a collection.
            collectionLabel.setEnabled(operation.usesCollection());
            collectionTF.setEnabled(operation.usesCollection());
            cardLayout.show(cardPanel, operation.toString());
            // Before setListeners has been called there is no factory to pass on. Afterwards,
            // every newly shown editor is wired to the same factory.
            if (listenerFactory != null) {
                getSelectedUI().setListeners(listenerFactory);
            }
        }
    }

    /**
     * Creates the editor for each operation, adds it as a card and offers the
     * operation in the chooser.
     */
    private void buildOperationData(final TagSupport ts, final MongoOperation[] operations) {
        // Keyed by operation, so the entries sort by MongoOperation's natural order; the combo
        // still lists operations in the order given.
        operationsMap = new TreeMap<MongoOperation, MongoOperationUI>();
        for (final MongoOperation op : operations) {
            final MongoOperationUI ui = op.createConfigPane(ts);
            operationsMap.put(op, ui);
            // Every operation gets its own editor card up front, so switching operations keeps
            // each card's entries instead of rebuilding them.
            cardPanel.add(ui.getEditorComponent(), op.getId());
            // The first item added becomes the combo's selection, and that fires the action
            // listener. This method must run after cardPanel and operationsMap exist and before
            // getSelectedUI is first used.
            operationCombo.addItem(op);
        }
    }

    // /////////////////////////////////////////////////////////////////////
    // / A3GUIPane API
    // /////////////////////////////////////////////////////////////////////

    @Override
    public void setListeners(final ListenerFactory factory) {
        // Save this so we can switch to any operation at any time
        listenerFactory = factory;
        collectionTF.getDocument().addDocumentListener(factory.createDocumentListener());
        operationCombo.addItemListener(factory.createItemListener());
        createCollection.addItemListener(factory.createItemListener());
        mongoAdvanceModel.addTableModelListener(factory.createTableModelListener());
        // Only the current editor is wired now. The others get the factory when they are selected.
        getSelectedUI().setListeners(factory);
    }

    @Override
    public void setEnabled(final boolean newState) {
        collectionTF.setEnabled(newState);
        collectionLabel.setEnabled(newState);
        operationCombo.setEnabled(newState);
        operationLabel.setEnabled(newState);
        createCollection.setEnabled(newState);
        mongoAdvancePanel.setEnabled(newState);
        getSelectedUI().setEnabled(newState);
    }

    @Override
    public void saveState(final Config config) {
        // The operation is written before its editor saves, and restoreState reads it first so the
        // matching editor restores.
        config.set("operation", getSelectedUI().getOperation()); //$NON-NLS-1$
        config.set("collection", collectionTF.getText().trim()); //$NON-NLS-1$
        config.set("createCollection", createCollection.isSelected()); //$NON-NLS-1$
        getSelectedUI().saveState(config);

        // The parameters are written inside a child config named "Parameters", which
        // restoreState reads back.
        final Config mongoHeaderProperties = config.createNew("Parameters"); //$NON-NLS-1$
        MessageProperty.serialiseMessageProperties(mongoHeaderProperties, mongoAdvanceModel.getPropertiesArray(),
                "Parameters"); //$NON-NLS-1$
        config.addChild(mongoHeaderProperties);
    }

    @Override
    public void restoreState(final Config config) {
        collectionTF.setText(config.getString("collection", "")); //$NON-NLS-1$ //$NON-NLS-2$
        // An unknown id, or an operation this pane does not offer, leaves the current selection
        // unchanged.
        final MongoOperation operation = getOperationById(config.getString("operation")); //$NON-NLS-1$
        if (operation != null) {
            operationCombo.setSelectedItem(operation);
        }
        // Defaults to true when the key is absent.
        createCollection.setSelected(config.getBoolean("createCollection", true)); //$NON-NLS-1$
        mongoAdvanceModel.setProperties(MessageProperty.getMessageProperties(config.getChild("Parameters"))); //$NON-NLS-1$

        // Runs after the selection is set, so the state goes to the chosen operation's editor.
        getSelectedUI().restoreState(config);
    }

    @Override
    public void setMessage(final Message message) {

        // The operation field is read after the collection field. The selected editor is filled
        // last, once the selection matches the message.
        collectionTF.setText(MongoConstants.getStringFieldValue(message, "collection")); //$NON-NLS-1$
        final MongoOperation operation = getOperationById(
                MongoConstants.getStringFieldValue(message, "operation")); //$NON-NLS-1$
        if (operation != null) {
            operationCombo.setSelectedItem(operation);
        }

        createCollection.setSelected(
                MongoConstants.getBooleanFieldValue(message, "createCollection", Boolean.TRUE)); //$NON-NLS-1$

        MessageField mongoParameters = message.getChild("Parameters"); //$NON-NLS-1$
        // A missing "Parameters" or "Headers" child is added to the message itself, so the message
        // changes when it is shown.
        if (mongoParameters == null) {
            mongoParameters = new MessageField("Parameters", new DefaultMessage()); //$NON-NLS-1$
            message.add(mongoParameters);
        }
        // Parameters are loaded only when the field holds a nested message. Otherwise the table
        // keeps its previous rows.
        if (mongoParameters.containsMessage()) {
            mongoAdvanceModel.setProperties(MessageProperty.getMessageProperties((Message) mongoParameters.getValue()));
        }

        MessageField headersField = message.getChild("Headers"); //$NON-NLS-1$
        if (headersField == null) {
            headersField = new MessageField("Headers", new DefaultMessage()); //$NON-NLS-1$
            message.add(headersField);
        }

        getSelectedUI().setMessage(message);
    }

    @Override
    public void getMessage(final Message message) {
        message.add(new MessageField("collection", collectionTF.getText().trim())); //$NON-NLS-1$
        // Stored as toString, while getOperationById looks it up through MongoOperation.fromId.
        message.add(new MessageField("operation", getSelectedUI().getOperation().toString())); //$NON-NLS-1$
        message.add(new MessageField("createCollection", createCollection.isSelected())); //$NON-NLS-1$

        // Reuses an existing "Parameters" child, so the table is written into whatever that
        // message already holds.
        MessageField mongoParameters = message.getChild("Parameters"); //$NON-NLS-1$
        if (mongoParameters == null) {
            mongoParameters = new MessageField("Parameters", new DefaultMessage()); //$NON-NLS-1$
            message.add(mongoParameters);
        }
        // The cast assumes the child's value is a Message, which holds when this method created
        // it.
        MessageProperty.serialiseMessageProperties((Message) mongoParameters.getValue(),
                mongoAdvanceModel.getPropertiesArray());

        getSelectedUI().getMessage(message);
    }

    @Override
    public void onChanged(@SuppressWarnings("rawtypes") final MapChangeListener.Change change) {

    }

    @Override
    protected JComponent getEditorComponent() {
        return mainTabbedPane;
    }

    /**
     * Utility to return the UI for the currently selected operation.
     *
     * @return the UI element responsible for editing this operation.
     */
    private MongoOperationUI getSelectedUI() {
        // Returns null when nothing is selected, so callers would then fail with a
        // NullPointerException.
        return operationsMap.get(operationCombo.getSelectedItem());
    }

    /**
     * Utility to return the {@link MongoOperation} associated with this ID if
     * one exists and can be configured by this GUI pane.
     *
     * @param operationId
     *            the ID of the operation. If <code>null</code> then this will
     *            always return <code>null</code>.
     * @return the operation if it was a recognised ID and the operation is
     *         available in this configuration pane, otherwise
     *         <code>null</code>.
     */
    private MongoOperation getOperationById(final String operationId) {
        // Null comes back for a null id, an unknown id, or an operation outside operationsMap.
        MongoOperation operation = null;
        if (operationId != null) {
            operation = MongoOperation.fromId(operationId);
            if (operation != null) {
                if (!operationsMap.containsKey(operation)) {
                    operation = null;
                }
            }
        }
        return operation;
    }

    /**
     * Lays out the GUI elements for Mongo messaging transports in a properties
     * tab and a parameters tab.
     */
    private void X_buildComponent() {
        // Columns: label, gap, combo, gap, label, gap, field, gap, checkbox. Rows: gap, controls,
        // gap, card panel.
        final double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.FILL, 10, TableLayout.PREFERRED, 5,
                TableLayout.FILL, 5, TableLayout.PREFERRED }, { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
        // create the top panel
        final JPanel propertiesPanel = new JPanel(new TableLayout(size));
        propertiesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        propertiesPanel.setLayout(new TableLayout(size));

        propertiesPanel.add(operationLabel, "0,1"); //$NON-NLS-1$
        propertiesPanel.add(operationCombo, "2,1"); //$NON-NLS-1$
        propertiesPanel.add(collectionLabel, "4,1"); //$NON-NLS-1$
        propertiesPanel.add(collectionTF, "6,1"); //$NON-NLS-1$
        propertiesPanel.add(createCollection, "8,1"); //$NON-NLS-1$
        // The card panel spans from column 0 to column 8 on row 3.
        propertiesPanel.add(cardPanel, "0,3,8,3"); //$NON-NLS-1$

        mainTabbedPane.add(GHMessages.MongoMessagingPane_Props, propertiesPanel);
        final JPanel advanced = new JPanel(new BorderLayout());
        advanced.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        advanced.add(mongoAdvancePanel, BorderLayout.CENTER);

        mainTabbedPane.addTab(GHMessages.MongoMessagingPane_Params, advanced);
    }
}
