// Stand-in for com.talnoro.a3.messagetype.AbstractMessageTypeModel of the desktop tester's API (a
// host program, not served): a list of message types; the first added is selected. Written from its
// callers (014_camel).
package com.talnoro.a3.messagetype;

import javax.swing.DefaultComboBoxModel;

public abstract class AbstractMessageTypeModel extends DefaultComboBoxModel<Object> implements MessageTypeModel {

    private static final long serialVersionUID = 1L;

    protected void addMessageType(MessageType type) {
        addElement(type);
    }

    @Override
    public MessageType getSelected() {
        return (MessageType) getSelectedItem();
    }
}
