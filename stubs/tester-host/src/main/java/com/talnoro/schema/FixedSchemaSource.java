// Stand-in for com.talnoro.schema.FixedSchemaSource of the desktop tester's API (a host program, not
// served): a schema of a given type read from one fixed file. Written from its callers (014_camel).
package com.talnoro.schema;

import java.net.URL;

public abstract class FixedSchemaSource {

    public FixedSchemaSource(SchemaType type) {
    }

    /** Where the schema file is; null when it is missing. */
    protected abstract URL getURL();
}
