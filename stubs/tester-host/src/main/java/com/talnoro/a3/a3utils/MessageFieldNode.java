// Stand-in for com.talnoro.a3.a3utils.MessageFieldNode of the desktop tester's API (a host program,
// not served): a node of a message's field tree in the host's editors: a name, a value (or the
// expression that gives it, under a field action group) and child nodes. Written from its callers
// (014_camel, 017_kafka).
package com.talnoro.a3.a3utils;

import java.util.ArrayList;
import java.util.List;

public class MessageFieldNode {

    private final String m_name;
    private final Object m_value;
    private final List<MessageFieldNode> m_children = new ArrayList<>();
    private Object m_fieldActionGroup;
    private String m_expression;

    public MessageFieldNode(String name, Object value) {
        m_name = name;
        m_value = value;
    }

    public String getName() {
        return m_name;
    }

    public Object getValue() {
        return m_value;
    }

    public void addChild(MessageFieldNode child) {
        m_children.add(child);
    }

    public int getChildCount() {
        return m_children.size();
    }

    @SuppressWarnings("rawtypes")
    public List getChildren() {
        return m_children;
    }

    /** Sets the expression (e.g. a tag reference) that gives the value under a field action group. */
    public void setExpression(Object fieldActionGroup, String expression) {
        m_fieldActionGroup = fieldActionGroup;
        m_expression = expression;
    }

    public Object getFieldActionGroup() {
        return m_fieldActionGroup;
    }

    /** The expression set under that group, or null. */
    public String getExpression(Object fieldActionGroup) {
        return m_fieldActionGroup == fieldActionGroup ? m_expression : null;
    }
}
