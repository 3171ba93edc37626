package com.hcl.products.test.it.camel.gui;

import com.talnoro.a3.messagetype.AbstractMessageTypeModel;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeModel;
import com.hcl.products.test.it.camel.CamelMessageTypeRegistry;

/**
 * MessageTypeModel for the Camel message types
 */
public class CamelMessageTypeModel extends AbstractMessageTypeModel {

    /**
     * Creates a Camel message type model
     *
     * @return a Camel message type model
     */
    static MessageTypeModel createModel() {
        // Each call returns a new model, so every pane gets its own combo selection.
        return new CamelMessageTypeModel();
    }

    /**
     * The registry is read only here, at construction. The model holds the registry types in
     * iteration order.
     */
    private CamelMessageTypeModel() {
        final CamelMessageTypeRegistry reg = CamelMessageTypeRegistry.getInstance();
        for(final MessageType msgType : reg.getAllTypes()) {
        	addMessageType(msgType);
        }
    }
}
