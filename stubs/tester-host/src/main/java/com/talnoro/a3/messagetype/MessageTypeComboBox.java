// Stand-in for com.talnoro.a3.messagetype.MessageTypeComboBox of the desktop tester's API (a host
// program, not served): a combo of message types, shown by display name. Written from its callers
// (014_camel).
package com.talnoro.a3.messagetype;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class MessageTypeComboBox extends JComboBox<Object> {

    private static final long serialVersionUID = 1L;

    private final MessageTypeModel m_model;

    public MessageTypeComboBox(MessageTypeModel model) {
        super(model);
        m_model = model;
        setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                Object shown = value instanceof MessageType ? ((MessageType) value).getDisplayName() : value;
                return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
            }
        });
    }

    public MessageTypeModel getDataModel() {
        return m_model;
    }

    public MessageType getSelectedMessageType() {
        return m_model.getSelected();
    }

    /** Selects the type with that id; an unknown id leaves the selection as it is. */
    public void setSelectedMessageType(String id) {
        for (int i = 0; i < m_model.getSize(); i++) {
            MessageType type = (MessageType) m_model.getElementAt(i);
            if (type.getID().equals(id)) {
                setSelectedItem(type);
                return;
            }
        }
    }
}
