/*
 * Builds the Swing editor for a Kafka consumer: a first tab with topic, group id and offset-reset
 * controls, and a second tab with a table of extra properties. Values move between these controls
 * and two stores. saveState and restoreState use a Config with flat "Topic", "GroupId" and
 * "auto.offset.reset" keys plus a KAFKA_PARAMETERS child config. getMessage and setMessage use a
 * Message with top-level fields plus a KAFKA_PARAMETERS child message. The constructor must create
 * every control before X_buildComponent lays them out, and setListeners attaches the host's change
 * listeners to those same controls.
 */
package com.hcl.products.test.it.kafka.gui;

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
import com.hcl.products.test.it.kafka.KafkaFormatter;
import com.hcl.products.test.it.kafka.RITKafkaConstants;
import com.hcl.products.test.it.kafka.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class KafkaConsumerMessagingPane extends A3GUIPane {
	KafkaFormatter kafkaFormatter = new KafkaFormatter();
	// Labels
	private final JLabel topicLabel;
	private final JLabel groupidLabel;
	private final JLabel offsetLabel;
	private final ScrollingTagAwareTextField topicTF;
	private final ScrollingTagAwareTextField groupidId;
	/**
	 * Shows and edits kafkaAdvanceModel. Both fields are final, so the table on screen and the
	 * model read by getMessage and saveState stay the same objects for the pane's lifetime.
	 */
	private final PropertiesPanel kafkaAdvancePanel;

	// Panes and panels
	private final JTabbedPane mainTabbedPane = new JTabbedPane();

	// TableModels
	private final PropertiesTableModel kafkaAdvanceModel = new PropertiesTableModel(new MessageProperty[0]);

	// ComboBox
	private final JComboBox<String> offsetCombo = new JComboBox<String>(COMBO_SAMPLE_SELECTION);

	// Combobox options
	private static final String[] COMBO_SAMPLE_SELECTION = { GHMessages.KafkaTransportMessagingPane_offsetcombo_earliest, GHMessages.KafkaTransportMessagingPane_offsetcombo_latest,  GHMessages.KafkaTransportMessagingPane_offsetcombo_none};
	/**
	 * Raw values, matched by position to the display labels in COMBO_SAMPLE_SELECTION: index 0 is
	 * earliest, 1 latest and 2 none. Both arrays must keep the same order and length. The labels
	 * array is static, so it is already filled when the instance field offsetCombo above is
	 * initialised from it.
	 */
	private static final String[] COMBO_SAMPLE_VALUES = { "earliest", "latest", "none" };

	/**
	 * X_buildComponent must run last, because it places the labels, text fields and properties
	 * panel created here into the tab panels.
	 */
	public KafkaConsumerMessagingPane(TagSupport ts) {
		super(ts);
		topicLabel = new JLabel(GHMessages.KafkaGUI_topic);
		groupidLabel = new JLabel(GHMessages.KafkaGUI_GroupId);
		offsetLabel = new JLabel(GHMessages.KafkaGUI_Offset);

		topicTF = ts.createTagAwareTextField();
		groupidId = ts.createTagAwareTextField();
		kafkaAdvancePanel = new PropertiesPanel(kafkaAdvanceModel, true, getTagSupport(),
				new StandardMessagePropertyEditorFactory());
		X_buildComponent();
	}

	public void saveState(Config config) {
		config.set("Topic", topicTF.getText());
		config.set("GroupId", groupidId.getText());
		// Stores the raw value at the combo's selected index. For example, selecting the second
		// label stores "latest". This relies on the combo holding exactly the
		// COMBO_SAMPLE_SELECTION items in that order.
		config.set("auto.offset.reset", COMBO_SAMPLE_VALUES[offsetCombo.getSelectedIndex()]);
		// Parameters go into the child config restoreState reads, RITKafkaConstants.KAFKA_PARAMETERS.
		Config kafkaHeaderProperties=config.createNew(RITKafkaConstants.KAFKA_PARAMETERS);
		 MessageProperty.serialiseMessageProperties(kafkaHeaderProperties,
                 kafkaAdvanceModel.getPropertiesArray(),RITKafkaConstants.KAFKA_PARAMETERS);
		 // The child is attached only after it is filled, and restoreState later looks it up under
		 // the same name.
		 config.addChild(kafkaHeaderProperties);
	}

	public void restoreState(Config config) {
		topicTF.setText((config.getString("Topic", "")));
		groupidId.setText((config.getString("GroupId", "")));
		// Maps the saved raw value back to its index in COMBO_SAMPLE_VALUES; any other string
		// leaves the current selection unchanged.
		int offsetIndex = Arrays.asList(COMBO_SAMPLE_VALUES).indexOf(config.getString("auto.offset.reset", "latest"));
		// With no saved key, the default "latest" gives index 1 and selects the second label. An
		// unknown string such as "smallest" gives -1 and is skipped.
		if (offsetIndex >= 0) {
			offsetCombo.setSelectedIndex(offsetIndex);
		}
		kafkaAdvanceModel.setProperties(
				MessageProperty.getMessageProperties(config.getChild(RITKafkaConstants.KAFKA_PARAMETERS)));
	}

	/**
	 * Hooks every input into the host's change notification: the combo through item events, the
	 * two text fields through their documents, and the parameters table through table-model
	 * events.
	 */
	public void setListeners(ListenerFactory factory) {
		offsetCombo.addItemListener(factory.createItemListener());
		topicTF.getDocument().addDocumentListener(factory.createDocumentListener());
		groupidId.getDocument().addDocumentListener(factory.createDocumentListener());
		offsetCombo.addItemListener(factory.createItemListener());
		kafkaAdvanceModel.addTableModelListener(factory.createTableModelListener());
	}

	public void onChanged(MapChangeListener.Change change) {
	}

	/**
	 * The offset field carries offsetCombo's selected item, which is a display label from
	 * COMBO_SAMPLE_SELECTION rather than the raw value that saveState writes.
	 */
	public void getMessage(Message message) {
		message.add(new MessageField("Topic", topicTF.getText()));
		message.add(new MessageField("GroupId", groupidId.getText()));
		message.add(new MessageField("auto.offset.reset", offsetCombo.getSelectedItem()));
		// Reuses an existing KAFKA_PARAMETERS child if the message has one; otherwise it adds one
		// holding an empty DefaultMessage. Either way the properties are written into a child
		// message.
		MessageField kafkaParameters = message.getChild(RITKafkaConstants.KAFKA_PARAMETERS);
		if (kafkaParameters == null) {
			kafkaParameters = new MessageField(RITKafkaConstants.KAFKA_PARAMETERS, new DefaultMessage());
			message.add(kafkaParameters);
		}
		
		MessageProperty.serialiseMessageProperties((Message) kafkaParameters.getValue(), kafkaAdvanceModel.getPropertiesArray());

	}

	public void setMessage(Message message) {
		topicTF.setText(RITKafkaConstants.getStringFieldValue(message,"Topic"));
		groupidId.setText(RITKafkaConstants.getStringFieldValue(message,"GroupId"));
		
		// On a non-editable JComboBox, setSelectedItem changes the selection only when the string
		// equals one of its items; otherwise the previous selection stays. A missing field selects
		// the "latest" label instead.
		if(RITKafkaConstants.getStringFieldValue(message,"auto.offset.reset")!=null) {
			offsetCombo.setSelectedItem(RITKafkaConstants.getStringFieldValue(message,"auto.offset.reset"));
		}else {
			offsetCombo.setSelectedItem(GHMessages.KafkaTransportMessagingPane_offsetcombo_latest);
		}
		
		// Adds empty KAFKA_PARAMETERS and "Headers" children to the passed message when they are
		// absent, so setMessage also alters its argument.
		MessageField kafkaParameters = message.getChild(RITKafkaConstants.KAFKA_PARAMETERS);
		if (kafkaParameters == null) {
			kafkaParameters = new MessageField(RITKafkaConstants.KAFKA_PARAMETERS, new DefaultMessage());
			message.add(kafkaParameters);
		}
		// The table is reloaded only when the child holds a message, so a child without one leaves
		// the current rows as they were.
		if (kafkaParameters.containsMessage()) {
			kafkaAdvanceModel.setProperties(MessageProperty.getMessageProperties((Message) kafkaParameters.getValue()));
		}
		MessageField headersField = message.getChild("Headers");
		if (headersField == null) {
			headersField = new MessageField("Headers", new DefaultMessage());
			message.add(headersField);
		}
	}

	 @Override()
	 protected JComponent getEditorComponent() {
		 return mainTabbedPane;
	 }

	/**
	 * The labels stay enabled; only the inputs and the parameters panel follow the flag.
	 */
	public void setEnabled(boolean enabled) {
		topicTF.setEnabled(enabled);
		groupidId.setEnabled(enabled);
		offsetCombo.setEnabled(enabled);
		kafkaAdvancePanel.setEnabled(enabled);
	}
	
	private void X_buildComponent() {
		final double borderSize = 5;
		final double controlSize = TableLayout.PREFERRED;
		final double strutSize = -1;
		final double rowSize = TableLayout.PREFERRED;

		// Columns are: label, 5-pixel gap, field, 10-pixel gap, label, gap, field, trailing gap.
		// The value -1 is TableLayout's FILL, so columns 2 and 6 share the leftover width. Rows 0
		// and 2 are preferred-height rows split by a 5-pixel gap: topic and group id sit on row 0,
		// offset on row 2.
		double[][] size = new double[][] {

				{ controlSize, borderSize, strutSize, 10, controlSize, borderSize, strutSize, borderSize },
				{ rowSize, borderSize, rowSize } };
		// Topic tab
		JPanel propertiesPanel = new JPanel(new TableLayout(size));
		propertiesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		propertiesPanel.setLayout(new TableLayout(size));
		propertiesPanel.add(topicLabel, "0,0");
		propertiesPanel.add(topicTF, "2,0");
		propertiesPanel.add(groupidLabel, "4,0");
		propertiesPanel.add(groupidId, "6,0");
		propertiesPanel.add(offsetLabel, "0,2");
		propertiesPanel.add(offsetCombo, "2,2");
		mainTabbedPane.add(GHMessages.KafkaGUI_Props, propertiesPanel);

		// Advanced tab
		JPanel advanced = new JPanel(new BorderLayout());
		advanced.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		advanced.add(kafkaAdvancePanel, BorderLayout.CENTER);
		mainTabbedPane.addTab(GHMessages.KafkaGUI_Params, advanced);
	}


	
}
