// Stand-in for com.talnoro.a3.a3GUI.editor.messageeditor.AbstractMessageType of the desktop tester's
// API (a host program, not served): the message type base. Written from its callers (014_camel).
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.messagetype.MessageType;

public abstract class AbstractMessageType implements MessageType {

    /**
     * The schema source to use for a message of this type, whatever the current one: each schema
     * type has one source here, named by the type's text.
     */
    protected String getCompatibleSchemaSourceId(String currentSchemaName, String schemaType) {
        return schemaType;
    }
}
