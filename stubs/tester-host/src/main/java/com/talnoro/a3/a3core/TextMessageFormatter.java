// Stand-in for com.talnoro.a3.a3core.TextMessageFormatter of the desktop tester's API (a host
// program, not served): the formatter of text messages, whose body is one "text" field. Written
// from its callers (020_mongo).
package com.talnoro.a3.a3core;

import com.talnoro.type.NativeTypes;

public class TextMessageFormatter extends AbstractMessageFormatter {

    public static final String TEXT_FIELD = "text";

    /** A body holding the text in its "text" field. */
    public static Message createMessageFromText(String text) {
        DefaultMessage body = new DefaultMessage();
        body.add(new MessageField(TEXT_FIELD, text, NativeTypes.STRING.getType()));
        return body;
    }

    @Override
    public String getID() {
        return "text_formatter";
    }

    @Override
    public String getDescription() {
        return "Text";
    }

    @Override
    public String getCompiledType() {
        return "text";
    }

    /** The text of the body's "text" field, or null when there is none. */
    @Override
    public Object compile(A3Message message) {
        return message.getBody().getChildString(TEXT_FIELD);
    }
}
