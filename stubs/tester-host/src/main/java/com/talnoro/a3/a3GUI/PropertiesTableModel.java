// Stand-in for com.talnoro.a3.a3GUI.PropertiesTableModel of the desktop tester's API (a host
// program, not served): a Name/Value table of properties. Written from its callers (014_camel).
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.type.NativeTypes;

import javax.swing.table.DefaultTableModel;

public class PropertiesTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;

    public PropertiesTableModel(MessageProperty[] properties) {
        super(new Object[] { "Name", "Value" }, 0);
        setProperties(properties);
    }

    public void setProperties(MessageProperty[] properties) {
        setRowCount(0);
        for (MessageProperty property : properties) {
            addRow(new Object[] { property.getName(), property.getValue() });
        }
    }

    /** The rows that have a name, as text properties. */
    public MessageProperty[] getPropertiesArray() {
        java.util.List<MessageProperty> properties = new java.util.ArrayList<>();
        for (int row = 0; row < getRowCount(); row++) {
            Object name = getValueAt(row, 0);
            Object value = getValueAt(row, 1);
            if (name != null && !name.toString().trim().isEmpty()) {
                properties.add(new MessageProperty(name.toString(), NativeTypes.STRING.getType(),
                        value == null ? "" : value.toString()));
            }
        }
        return properties.toArray(new MessageProperty[0]);
    }

    /** The rows as a message, one field per property. */
    public Message getProperties() {
        Message message = new DefaultMessage();
        MessageProperty.serialiseMessageProperties(message, getPropertiesArray());
        return message;
    }
}
