// Stand-in for com.talnoro.a3.a3core.MessageField of the desktop tester's API (a host program, not
// served): a named value with its native type (a NativeTypes code). Written from its callers
// (014_camel).
package com.talnoro.a3.a3core;

import java.util.Arrays;

import com.talnoro.type.NativeTypes;

public class MessageField {

    private String m_name;
    private Object m_value;
    private int m_type = -1;

    public MessageField() {
    }

    public MessageField(String name, Object value) {
        m_name = name;
        setValue(value);
    }

    /** @param type a NativeTypes code */
    public MessageField(String name, Object value, int type) {
        m_name = name;
        setValue(value, type);
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public Object getValue() {
        return m_value;
    }

    /** Sets the value and the native type its class maps to (-1 for none). */
    public void setValue(Object value) {
        setValue(value, typeOf(value));
    }

    public void setValue(Object value, int type) {
        m_value = value;
        m_type = type;
    }

    public int getType() {
        return m_type;
    }

    public boolean containsMessage() {
        return m_value instanceof Message;
    }

    public Message getMessageValue() {
        return (Message) m_value;
    }

    private static int typeOf(Object value) {
        if (value instanceof String) {
            return NativeTypes.STRING.getType();
        } else if (value instanceof byte[]) {
            return NativeTypes.BYTE_ARRAY.getType();
        } else if (value instanceof Long) {
            return NativeTypes.LONG.getType();
        } else if (value instanceof Integer) {
            return NativeTypes.INT.getType();
        }
        return -1;
    }

    @Override
    public String toString() {
        return m_name + "=" + (m_value instanceof byte[] ? Arrays.toString((byte[]) m_value) : m_value);
    }
}
