// Stand-in for com.talnoro.a3.a3core.Message of the desktop tester's API (a host program, not
// served): a message is an ordered list of named fields. Written from its callers (014_camel).
package com.talnoro.a3.a3core;

public interface Message extends Iterable<MessageField> {

    void add(MessageField field);

    void add(String name, Object value);

    /** The first field of that name, or null. */
    MessageField get(String name);

    MessageField getChild(String name);

    Object getChildValue(String name);

    String getChildString(String name);

    /** No field. */
    default boolean isEmpty() {
        return !iterator().hasNext();
    }

    /** Removes every field (020_mongo). */
    default void clear() {
        for (java.util.Iterator<MessageField> it = iterator(); it.hasNext();) {
            it.next();
            it.remove();
        }
    }

    /** Removes the first field of that name. */
    default void remove(String name) {
        for (java.util.Iterator<MessageField> it = iterator(); it.hasNext();) {
            if (name.equals(it.next().getName())) {
                it.remove();
                return;
            }
        }
    }

    /** Adds a field holding a new, empty child message and returns that message. */
    Message addChildMessage(String name, Object schemaInfo);

    /** The message held by the first field of that name, or null when there is none. */
    default Message getChildMessage(String name) {
        MessageField field = getChild(name);
        return field != null && field.containsMessage() ? field.getMessageValue() : null;
    }
}
