/*
 * Editor with two tag-aware text fields on one row, one for documents to skip and one for the
 * result limit. The same two keys, docsToSkip and docLimit, carry the values in the saved Config
 * and in the Message. That way saveState/restoreState and getMessage/setMessage mirror each other,
 * and both writers trim the text on the way out.
 */
package com.hcl.products.test.it.mongo.gui.operation;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.hcl.products.test.it.mongo.MongoConstants;
import com.hcl.products.test.it.mongo.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import javax.swing.JLabel;

public class FindAllOperationUI extends AbstractOperationUI {
    private static final long serialVersionUID = 1L;

    private final ScrollingTagAwareTextField numToSkipTF;
    private final JLabel numToSkipLab = new JLabel(GHMessages.FindAllOperationUI_NumToSkip);

    private final ScrollingTagAwareTextField limitTF;
    private final JLabel limitLab;

    public FindAllOperationUI(String operation, TagSupport ts) {
        super(operation);
        numToSkipTF = ts.createTagAwareTextField();
        limitLab = new JLabel(GHMessages.FindAllOperationUI_Limit);
        limitTF = ts.createTagAwareTextField();
        
        // Columns alternate component and gap (label, 5px, field, 10px, label, 5px, field), and
        // row 0 is a 5px top margin, so components go in row 1 using "column,row" constraints.
        double[][] size = {{TableLayout.PREFERRED, 5, TableLayout.FILL, 10, TableLayout.PREFERRED, 5, TableLayout.FILL},
                           {5, TableLayout.PREFERRED}};
        setLayout(new TableLayout(size));
        
        add(numToSkipLab, "0,1");
        add(numToSkipTF, "2,1");
        add(limitLab, "4,1");
        add(limitTF, "6,1");
    }

    @Override
    public void saveState(Config config) {
        config.set("docsToSkip", numToSkipTF.getText().trim());
        config.set("docLimit", limitTF.getText().trim());
    }

    @Override
    public void restoreState(Config config) {
        // A missing key restores an empty field rather than leaving a stale value in place.
        numToSkipTF.setText(config.getString("docsToSkip", ""));
        limitTF.setText(config.getString("docLimit", ""));
    }

    @Override
    public void setMessage(Message message) {
        numToSkipTF.setText(MongoConstants.getStringFieldValue(message, "docsToSkip"));
        limitTF.setText(MongoConstants.getStringFieldValue(message, "docLimit"));
    }

    @Override
    public void getMessage(Message message) {
        message.add(new MessageField("docsToSkip", numToSkipTF.getText().trim()));
        message.add(new MessageField("docLimit", limitTF.getText().trim()));
    }

    @Override
    public void setListeners(ListenerFactory factory) {
        // The flag makes repeat calls do nothing, so each field gets one document listener however
        // often this is called.
        if (!listenersSet) {
            numToSkipTF.getDocument().addDocumentListener(factory.createDocumentListener());
            limitTF.getDocument().addDocumentListener(factory.createDocumentListener());
        }
        listenersSet = true;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // Labels are toggled as well, so disabled fields grey out together with their captions.
        numToSkipTF.setEnabled(enabled);
        numToSkipLab.setEnabled(enabled);
        limitTF.setEnabled(enabled);
        limitLab.setEnabled(enabled);
    }
}
