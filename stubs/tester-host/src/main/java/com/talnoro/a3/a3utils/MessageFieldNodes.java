// Stand-in for com.talnoro.a3.a3utils.MessageFieldNodes of the desktop tester's API (a host program,
// not served). Written from its callers (017_kafka, 020_mongo).
package com.talnoro.a3.a3utils;

public final class MessageFieldNodes {

    private MessageFieldNodes() {
    }

    /** The first child of that name, or null (also for a null node). */
    public static MessageFieldNode getChildByName(MessageFieldNode node, String name) {
        if (node == null) {
            return null;
        }
        for (Object child : node.getChildren()) {
            if (name.equals(((MessageFieldNode) child).getName())) {
                return (MessageFieldNode) child;
            }
        }
        return null;
    }
}
