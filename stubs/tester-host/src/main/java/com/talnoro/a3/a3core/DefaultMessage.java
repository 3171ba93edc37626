// Stand-in for com.talnoro.a3.a3core.DefaultMessage of the desktop tester's API (a host program,
// not served): holds its fields in order; a field may hold a child message. Written from its
// callers (014_camel).
package com.talnoro.a3.a3core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultMessage implements Message {

    private final List<MessageField> m_fields = new ArrayList<>();

    @Override
    public void add(MessageField field) {
        m_fields.add(field);
    }

    @Override
    public void add(String name, Object value) {
        add(new MessageField(name, value));
    }

    /**
     * Adds a field holding a new, empty child message and returns that message. The second
     * argument (the child's schema information in the host) is not modelled here.
     */
    public Message addChildMessage(String name, Object schemaInfo) {
        DefaultMessage child = new DefaultMessage();
        add(new MessageField(name, child));
        return child;
    }

    @Override
    public MessageField get(String name) {
        return getChild(name);
    }

    @Override
    public MessageField getChild(String name) {
        for (MessageField field : m_fields) {
            if (field.getName() != null && field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    @Override
    public Object getChildValue(String name) {
        MessageField field = getChild(name);
        return field == null ? null : field.getValue();
    }

    @Override
    public String getChildString(String name) {
        Object value = getChildValue(name);
        return value == null ? null : value.toString();
    }

    @Override
    public Iterator<MessageField> iterator() {
        return m_fields.iterator();
    }

    @Override
    public String toString() {
        return m_fields.toString();
    }
}
