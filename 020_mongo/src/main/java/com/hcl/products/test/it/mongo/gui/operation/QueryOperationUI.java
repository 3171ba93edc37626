/*
 * Editor holding one JSON editor panel labelled with the given field name; its text is stored
 * under the key query in both Config and Message, and is trimmed when written out.
 */
package com.hcl.products.test.it.mongo.gui.operation;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.hcl.products.test.it.mongo.MongoConstants;

import info.clearthought.layout.TableLayout;

public class QueryOperationUI extends AbstractOperationUI {
    private static final long serialVersionUID = 1L;

    private final JSonEditorPanel query;

    public QueryOperationUI(String operation, TagSupport ts, String fieldName) {
        super(operation);
        query = new JSonEditorPanel(ts, fieldName);
        
        // A single filling column, with a 5px top margin row above the panel.
        double[][] size = {{TableLayout.FILL},
                           {5, TableLayout.PREFERRED}};
        setLayout(new TableLayout(size));
        
        add(query, "0,1");
    }

    @Override
    public void saveState(Config config) {
        config.set("query", query.getText().trim());
    }

    @Override
    public void restoreState(Config config) {
        query.setText(config.getString("query", ""));
    }

    @Override
    public void setMessage(Message message) {
        // The field name passed in only labels the panel and titles its dialog; the message field
        // read here is always query.
        query.setText(MongoConstants.getStringFieldValue(message, "query"));
    }

    @Override
    public void getMessage(Message message) {
        message.add(new MessageField("query", query.getText().trim()));
    }

    @Override
    public void setListeners(ListenerFactory factory) {
        if (!listenersSet) {
            query.addDocumentListener(factory.createDocumentListener());
        }
        listenersSet = true;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // super sets the panel's own flag, and the nested editor panel then toggles its label,
        // text and button.
        super.setEnabled(enabled);
        query.setEnabled(enabled);
    }
}
