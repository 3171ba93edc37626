/*
 * Editor for an operation with no settings: each method defined here is empty, so nothing is
 * saved, restored, copied or listened to.
 */
package com.hcl.products.test.it.mongo.gui.operation;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.config.Config;

public class EmptyOperationUI extends AbstractOperationUI {
    private static final long serialVersionUID = 1L;
    
    public EmptyOperationUI(String operation) {
        super(operation);
    }

    @Override
    public void saveState(Config config) {
    }

    @Override
    public void restoreState(Config config) {
    }

    @Override
    public void setMessage(Message message) {
    }

    @Override
    public void getMessage(Message message) {
    }

    @Override
    public void setListeners(ListenerFactory factory) {
    }

    /**
     * Overrides the panel's setEnabled without calling super, so this call leaves the panel's own
     * enabled flag unchanged.
     */
    @Override
    public void setEnabled(boolean enabled) {
    }
}
