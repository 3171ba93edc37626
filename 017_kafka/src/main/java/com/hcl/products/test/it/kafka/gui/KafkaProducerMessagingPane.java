/*
 * Builds the Swing editor for a Kafka producer message: a first tab with topic and partition text
 * fields, and a second tab with a table of extra properties. getMessage writes the topic and
 * partition as string properties into a "Headers" child and writes the table into a
 * KAFKA_PARAMETERS child, adding either child when absent. setMessage reads the values back and
 * also adds both children to its argument when they are missing. getRemovablePaths names the two
 * header values as slash-prefixed paths.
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
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.MapChangeListener;
import com.hcl.products.test.it.kafka.KafkaFormatter;
import com.hcl.products.test.it.kafka.RITKafkaConstants;
import com.hcl.products.test.it.kafka.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class KafkaProducerMessagingPane extends A3GUIPane {
	KafkaFormatter kafkaFormatter = new KafkaFormatter();
	// Labels
	private final JLabel topicLabel;
	private final JLabel partitionLabel;
	private final ScrollingTagAwareTextField topicTF;
	private final ScrollingTagAwareTextField partitionId;
	private final PropertiesPanel kafkaAdvancePanel;

	// Panes and panels
	private final JTabbedPane mainTabbedPane = new JTabbedPane();

	// TableModels
	private final PropertiesTableModel kafkaAdvanceModel = new PropertiesTableModel(new MessageProperty[0]);

	/**
	 * All controls are created before X_buildComponent places them. The partition field comes from
	 * a different TagSupport factory method than the topic field.
	 */
	public KafkaProducerMessagingPane(final TagSupport ts) {
		super(ts);
		topicLabel = new JLabel(GHMessages.KafkaGUI_topic);
		partitionLabel = new JLabel(GHMessages.KafkaGUI_PartitionId);

		topicTF = ts.createTagAwareTextField();
		partitionId = ts.createTagAwareUnsignedShortTextField();
		kafkaAdvancePanel = new PropertiesPanel(kafkaAdvanceModel, true, getTagSupport(),
				new StandardMessagePropertyEditorFactory());
		X_buildComponent();
	}

	/**
	 * Only the two text fields and the parameters table report edits; this pane has no combo.
	 */
	@Override
	public void setListeners(final ListenerFactory factory) {

		topicTF.getDocument().addDocumentListener(factory.createDocumentListener());
		partitionId.getDocument().addDocumentListener(factory.createDocumentListener());
		kafkaAdvanceModel.addTableModelListener(factory.createTableModelListener());
	}

	public void onChanged(final MapChangeListener.Change change) {
	}

	@Override
	public void getMessage(final Message message) {
		// Reuses the Headers child when present; otherwise it adds one holding an empty
		// DefaultMessage, so the value cast to Message below is a message in the created case.
		MessageField headersField = message.getChild("Headers");
		if (headersField == null) {
			headersField = new MessageField("Headers", new DefaultMessage());
			message.add(headersField);
		}

		// Both values are typed as strings, so a partition of 3 travels as the text "3" and an
		// empty field as an empty string.
		final MessageProperty[] headerValues = new MessageProperty[2];
		headerValues[0] = new MessageProperty("Topic", NativeTypes.STRING.getType(), topicTF.getText());
		headerValues[1] = new MessageProperty("PartitionId", NativeTypes.STRING.getType(), partitionId.getText());

		MessageProperty.serialiseMessageProperties((Message) headersField.getValue(), headerValues);
		// Same find-or-create step as for Headers, so the parameters table always lands in a
		// KAFKA_PARAMETERS child message.
		MessageField kafkaParameters = message.getChild(RITKafkaConstants.KAFKA_PARAMETERS);
		if (kafkaParameters == null) {
			kafkaParameters = new MessageField(RITKafkaConstants.KAFKA_PARAMETERS, new DefaultMessage());
			message.add(kafkaParameters);
		}
		MessageProperty.serialiseMessageProperties((Message) kafkaParameters.getValue(), kafkaAdvanceModel.getPropertiesArray());

	}

	@Override
	public void setMessage(final Message message) {
		// Reads "Topic" and "PartitionId" from the "Headers" child written by getMessage, falling
		// back to top-level fields when that child is absent or the header value is empty.
		topicTF.setText(RITKafkaConstants.getStringFieldValue(message, "Topic"));
		partitionId.setText(RITKafkaConstants.getStringFieldValue(message, "PartitionId"));

		MessageField kafkaParameters = message.getChild(RITKafkaConstants.KAFKA_PARAMETERS);
		if (kafkaParameters == null) {
			kafkaParameters = new MessageField(RITKafkaConstants.KAFKA_PARAMETERS, new DefaultMessage());
			message.add(kafkaParameters);
		}
		// Reloads the table only when the child holds a message; a child without one leaves the
		// current rows in place.
		if (kafkaParameters.containsMessage()) {
			kafkaAdvanceModel.setProperties(MessageProperty.getMessageProperties((Message) kafkaParameters.getValue()));
		}
		// Ensures a "Headers" child exists; the reads above ran before it was added.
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
	 * The labels stay enabled; only the two fields and the parameters panel follow the flag.
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		topicTF.setEnabled(enabled);
		partitionId.setEnabled(enabled);
		kafkaAdvancePanel.setEnabled(enabled);
	}

	private void X_buildComponent() {
		final double borderSize = 5;
		final double controlSize = TableLayout.PREFERRED;
		final double strutSize = -1;

		// Thirteen columns. The topic label sits at 0, the topic field at column 2, the partition
		// label at 10 and the partition field at column 12. The value -1 is TableLayout's FILL, so
		// columns 2 and 12 share the leftover width. Columns 4, 6 and 8 are preferred-size and
		// hold nothing, so only the 5-pixel gaps around them take space. Everything sits on a
		// single row.
		double[][] size = new double[][] {

				{ controlSize, borderSize, strutSize, borderSize, controlSize, borderSize, controlSize, borderSize,
						controlSize, borderSize, controlSize, borderSize, strutSize },
				{ controlSize } };
		// Topic tab
		JPanel propertiesPanel = new JPanel(new TableLayout(size));
		propertiesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		propertiesPanel.setLayout(new TableLayout(size));
		propertiesPanel.add(topicLabel, "0,0");
		propertiesPanel.add(topicTF, "2,0");
		propertiesPanel.add(partitionLabel, "10,0");
		propertiesPanel.add(partitionId, "12,0");
		mainTabbedPane.addTab(GHMessages.KafkaGUI_Props, propertiesPanel);

		// Advanced tab
		JPanel advanced = new JPanel(new BorderLayout());
		advanced.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		advanced.add(kafkaAdvancePanel, BorderLayout.CENTER);
		mainTabbedPane.addTab(GHMessages.KafkaGUI_Params, advanced);
	}

	/**
	 * Builds a new set on every call, so a caller may change it freely. The entries are the two
	 * property names getMessage writes, each with a leading slash.
	 */
	public Set<String> getRemovablePaths() {
		Set<String> s = new HashSet<String>();
		s.add("/PartitionId");
		s.add("/Topic");
		return s;
	}

}
