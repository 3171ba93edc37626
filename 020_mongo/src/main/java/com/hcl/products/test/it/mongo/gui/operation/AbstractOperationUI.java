/*
 * Base Swing panel for one operation's editor: it stores the operation name and returns itself as
 * the editor component.
 */
package com.hcl.products.test.it.mongo.gui.operation;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractOperationUI extends JPanel implements MongoOperationUI {
    private static final long serialVersionUID = 1L;

    protected String operation;
    
    /**
     * Subclasses set this after their first setListeners call, so listeners attach only once per
     * instance.
     */
    protected boolean listenersSet;
    
    public AbstractOperationUI(String operation) {
        this.operation = operation;
    }

    @Override
    public String getOperation() {
        return operation;
    }
    
    @Override
    public JComponent getEditorComponent() {
        return this;
    }
}
