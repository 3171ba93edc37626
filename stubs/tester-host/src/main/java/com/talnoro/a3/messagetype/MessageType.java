// Stand-in for com.talnoro.a3.messagetype.MessageType of the desktop tester's API (a host program,
// not served): a kind of message a transport carries. Written from its callers (014_camel).
package com.talnoro.a3.messagetype;

public interface MessageType {

    String getID();

    /** The name shown in the type combo. */
    String getDisplayName();
}
