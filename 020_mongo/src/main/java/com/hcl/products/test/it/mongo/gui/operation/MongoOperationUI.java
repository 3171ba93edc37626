/*
 * Contract each operation editor meets: persist to and from Config, copy to and from a Message,
 * attach change listeners, enable or disable, and expose its Swing component.
 */
package com.hcl.products.test.it.mongo.gui.operation;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.config.Config;

import javax.swing.JComponent;

public interface MongoOperationUI {
    
    String getOperation();
    
    void saveState(Config config);
    
    void restoreState(Config config);
    
    void setListeners(ListenerFactory factory);
    
    JComponent getEditorComponent();
    
    void setEnabled(boolean enabled);
    
    void setMessage(Message message);
    
    void getMessage(Message message);
}
