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
}
