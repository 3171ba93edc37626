// Stand-in for com.talnoro.schema.SchemaType of the desktop tester's API (a host program, not
// served): a kind of schema, named by its text. Written from its callers (014_camel).
package com.talnoro.schema;

public class SchemaType {

    private final String m_text;

    /** @param icon how the host shows the type; may be null */
    public SchemaType(String text, Object icon) {
        m_text = text;
    }

    public String text() {
        return m_text;
    }
}
