// Stand-in for com.talnoro.a3.a3core.TextSchemaSource of the desktop tester's API (a host program,
// not served): the schema of plain-text messages. Written from its callers (014_camel).
package com.talnoro.a3.a3core;

import com.talnoro.schema.SchemaType;

public final class TextSchemaSource {

    public static final SchemaType SCHEMA_TYPE = new SchemaType("Text", null);

    private TextSchemaSource() {
    }
}
