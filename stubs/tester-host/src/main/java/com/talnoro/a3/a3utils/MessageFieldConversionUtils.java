// Stand-in for com.talnoro.a3.a3utils.MessageFieldConversionUtils of the desktop tester's API (a host
// program, not served): converts between a message field and the editors' field node tree (a field
// holding a message becomes a node with a child per field). Written from its callers (017_kafka).
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;

public final class MessageFieldConversionUtils {

    private MessageFieldConversionUtils() {
    }

    public static MessageFieldNode createMessageFieldNode(MessageField field) {
        if (!field.containsMessage()) {
            return new MessageFieldNode(field.getName(), field.getValue());
        }
        MessageFieldNode node = new MessageFieldNode(field.getName(), null);
        for (MessageField child : field.getMessageValue()) {
            node.addChild(createMessageFieldNode(child));
        }
        return node;
    }

    /** A node with children becomes a field holding a message. */
    public static MessageField createMessageField(MessageFieldNode node) {
        if (node.getChildCount() == 0 && node.getValue() != null) {
            return new MessageField(node.getName(), node.getValue());
        }
        Message message = new DefaultMessage();
        for (Object child : node.getChildren()) {
            message.add(createMessageField((MessageFieldNode) child));
        }
        return new MessageField(node.getName(), message);
    }
}
