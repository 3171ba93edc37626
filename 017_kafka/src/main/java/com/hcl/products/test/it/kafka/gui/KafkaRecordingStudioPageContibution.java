/*
 * Supplies the filter panel of a recording page for a Kafka resource: a text area for topic names
 * or a pattern, and a check box that says which one it holds. getComponent builds the panel once,
 * loads the resource's recording settings into the controls and registers both controls with the
 * viewer. applyChanges writes the controls back to the resource as a fresh Config. The panel and
 * the viewer are cached on the first getComponent call; until then applyChanges does nothing.
 */
package com.hcl.products.test.it.kafka.gui;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewers;
import com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPageContibution;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.StringUtils;
import com.hcl.products.test.it.kafka.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class KafkaRecordingStudioPageContibution implements RecordingStudioPageContibution {

    private JComponent component;
    private InfrastructureComponentEditor viewer;
    /**
     * Eighteen rows by 32 columns sets the area's preferred size. Its whole text is saved under
     * "Topic" as one string.
     */
    private final JTextArea topicOrPatternTextBox = new JTextArea(18, 32);
    JCheckBox isPatternCheckBox=new JCheckBox(GHMessages.KafkaRecordingStudioPageContibutionTopicIsPattern);

    @Override()
    public void applyChanges() {
        if (viewer != null) {
            ((InfrastructureComponentDefinition) (Object) viewer.getResource()).setRecordingSettings(saveState());
        }
    }

    private void bind(final InfrastructureComponentEditor viewer) {
        AbstractResourceViewers.registerResourceChanger((AbstractResourceViewer<?>) viewer, topicOrPatternTextBox);
        AbstractResourceViewers.registerResourceChanger((AbstractResourceViewer<?>) viewer, isPatternCheckBox);
    }

    /**
     * Later calls return the cached panel and keep the first viewer, even when a different editor
     * is passed.
     */
    @Override()
    public Component getComponent(final InfrastructureComponentEditor viewer) {
        if (component == null) {
            this.viewer = viewer;
           
            // Settings are loaded before bind, so the restored values are already in the controls
            // when they are registered with the viewer.
            restoreState(((InfrastructureComponentDefinition) (Object) viewer.getResource()).getRecordingSettings());
            
            bind(viewer);
            component = new JPanel(new TableLayout(new double[][] {
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

            // The border title is the filter field-action category's name.
            component.setBorder(SwingFactory.createTitledBorder(FieldActionCategory.FILTER.getName()));

            component.add(new JLabel(GHMessages.KafkaRecordingStudioPageContibution_topicsDescription), "0,0,2,0");

            component.add(isPatternCheckBox, "0,2,0,0");
            
            
            topicOrPatternTextBox.setToolTipText(GHMessages.KafkaRecordingStudioPageContibution_topicsTooltip);
            component.add(new JScrollPane(topicOrPatternTextBox), "0,4,2,2");
        }
        return component;
    }

    private void restoreState(final Config recordingSettings) {
    	String topicNamesOrPattern=recordingSettings.getString("Topic");
        boolean isPattern=recordingSettings.getBoolean("isPattern", false);
        isPatternCheckBox.setSelected(isPattern);
        
        // A missing or blank Topic empties the area rather than leaving earlier text in it.
        if (StringUtils.isBlankOrNull(topicNamesOrPattern)) {
        	topicOrPatternTextBox.setText("");
        } else {
        	topicOrPatternTextBox.setText(topicNamesOrPattern);
        }
        
    }

    /**
     * isPattern is always written. Topic is written only when non-blank, so an all-whitespace area
     * saves no Topic and restoreState later shows an empty area.
     */
    private Config saveState() {
        final Config config = new SimpleXMLConfig();
        
        config.set("isPattern",isPatternCheckBox.isSelected());
        	
        String topicNamesOrPattern=topicOrPatternTextBox.getText();
        if (!StringUtils.isBlankOrNull(topicNamesOrPattern) && (topicNamesOrPattern.length()>0)) {
        	config.set("Topic", topicNamesOrPattern);
        }
        

        return config;
    }
    
}
