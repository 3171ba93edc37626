/*
 * Editor for update settings: multi-update and upsert check boxes side by side, with a JSON filter
 * panel underneath spanning both columns. Values travel under the keys multiUpdate, upsert and
 * query in Config and in Message alike, and both flags default to false when restored from Config.
 * The constructor takes TagSupport first, unlike QueryOperationUI.
 */
package com.hcl.products.test.it.mongo.gui.operation;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.hcl.products.test.it.mongo.MongoConstants;
import com.hcl.products.test.it.mongo.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import javax.swing.JCheckBox;

public class UpdateOperationUI extends AbstractOperationUI {
    private static final long serialVersionUID = 1L;

    private final JCheckBox multiUpdateCB = new JCheckBox(GHMessages.UpdateOperationUI_MultiUpdate);
    private final JCheckBox upsertCB;


    private final JSonEditorPanel query;

    public UpdateOperationUI(TagSupport ts, String operation) {
        super(operation);
        multiUpdateCB.setToolTipText(GHMessages.UpdateOperationUI_MultipUpdateTooltip);
        upsertCB = new JCheckBox(GHMessages.UpdateOperationUI_Upsert);
        upsertCB.setToolTipText(GHMessages.UpdateOperationUI_UpsertTooltip);
        query = new JSonEditorPanel(ts, GHMessages.UpdateOperationUI_Filter);
        
        double[][] size = {{TableLayout.FILL, 10, TableLayout.FILL},
                           {5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
        setLayout(new TableLayout(size));
        
        add(multiUpdateCB, "0,1");
        add(upsertCB, "2,1");
        // The constraint "0,3,2,3" spans columns 0 through 2 of row 3, so the filter covers both
        // check box columns and the 10px gap between them.
        add(query, "0,3,2,3");
    }

    @Override
    public void saveState(Config config) {
        config.set("multiUpdate", multiUpdateCB.isSelected());
        config.set("upsert", upsertCB.isSelected());
        // The filter text is trimmed before saving, so leading and trailing whitespace is never
        // persisted.
        config.set("query", query.getText().trim());
    }

    @Override
    public void restoreState(Config config) {
        multiUpdateCB.setSelected(config.getBoolean("multiUpdate", false));
        upsertCB.setSelected(config.getBoolean("upsert", false));
        query.setText(config.getString("query", ""));
    }

    @Override
    public void setMessage(Message message) {
        multiUpdateCB.setSelected(MongoConstants.getBooleanFieldValue(message, "multiUpdate", Boolean.FALSE));
        upsertCB.setSelected(MongoConstants.getBooleanFieldValue(message, "upsert", Boolean.FALSE));
        query.setText(MongoConstants.getStringFieldValue(message, "query"));
    }

    @Override
    public void getMessage(Message message) {
        // The flags go into the message as boolean fields, not as text.
        message.add(new MessageField("multiUpdate", multiUpdateCB.isSelected()));
        message.add(new MessageField("upsert", upsertCB.isSelected()));
        message.add(new MessageField("query", query.getText().trim()));
    }

    @Override
    public void setListeners(ListenerFactory factory) {
        if (!listenersSet) {
            // Check boxes report changes through item listeners and the filter text through a
            // document listener; the flag stops repeat calls from adding duplicates.
            multiUpdateCB.addItemListener(factory.createItemListener());
            upsertCB.addItemListener(factory.createItemListener());
            query.addDocumentListener(factory.createDocumentListener());
        }
        listenersSet = true;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // Unlike QueryOperationUI, this does not call super, so the panel's own enabled flag keeps
        // its value.
        multiUpdateCB.setEnabled(enabled);
        upsertCB.setEnabled(enabled);
        query.setEnabled(enabled);
    }
}
