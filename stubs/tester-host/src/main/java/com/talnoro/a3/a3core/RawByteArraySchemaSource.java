// Stand-in for com.talnoro.a3.a3core.RawByteArraySchemaSource of the desktop tester's API (a host
// program, not served): the schema of raw byte-array messages. Written from its callers (014_camel).
package com.talnoro.a3.a3core;

import com.talnoro.schema.SchemaType;

public final class RawByteArraySchemaSource {

    public static final SchemaType SCHEMA_TYPE = new SchemaType("ByteArray", null);

    private RawByteArraySchemaSource() {
    }
}
