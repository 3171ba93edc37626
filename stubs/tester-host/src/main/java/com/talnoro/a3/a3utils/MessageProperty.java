// Stand-in for com.talnoro.a3.a3utils.MessageProperty of the desktop tester's API (a host program,
// not served): a name/value row of a properties table, and its forms in a message and a config.
// Written from its callers (014_camel).
package com.talnoro.a3.a3utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.config.Config;

public class MessageProperty {

    private final String m_name;
    private final int m_type;
    private final String m_value;

    /** @param type a NativeTypes code */
    public MessageProperty(String name, int type, String value) {
        m_name = name;
        m_type = type;
        m_value = value;
    }

    public String getName() {
        return m_name;
    }

    public int getType() {
        return m_type;
    }

    public String getValue() {
        return m_value;
    }

    /** Replaces the message's fields with one field per property. */
    public static void serialiseMessageProperties(Message message, MessageProperty[] properties) {
        for (Iterator<MessageField> it = message.iterator(); it.hasNext();) {
            it.next();
            it.remove();
        }
        for (MessageProperty property : properties) {
            MessageField field = new MessageField();
            field.setName(property.getName());
            field.setValue(property.getValue(), property.getType());
            message.add(field);
        }
    }

    /** Adds to the config one child of the given name per property, with "name" and "value". */
    public static void serialiseMessageProperties(Config config, MessageProperty[] properties, String childName) {
        for (MessageProperty property : properties) {
            Config child = config.createNew(childName);
            child.set("name", property.getName());
            child.set("value", property.getValue());
            config.addChild(child);
        }
    }

    /** The properties held by a Config (its children) or a Message (its fields); none for null. */
    public static MessageProperty[] getMessageProperties(Object source) {
        List<MessageProperty> properties = new ArrayList<>();
        if (source instanceof Config) {
            for (Config child : ((Config) source).getChildren()) {
                properties.add(new MessageProperty(child.getString("name"), -1, child.getString("value")));
            }
        } else if (source instanceof Message) {
            for (MessageField field : (Message) source) {
                Object value = field.getValue();
                properties.add(new MessageProperty(field.getName(), field.getType(), value == null ? null : value.toString()));
            }
        }
        return properties.toArray(new MessageProperty[0]);
    }
}
