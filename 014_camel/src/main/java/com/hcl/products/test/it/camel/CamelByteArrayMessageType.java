/*
 * Describes the byte-array message type for the message editor, linking the byte-array ID to the
 * "ByteArray" label and a raw byte array schema.
 */
package com.hcl.products.test.it.camel;

import com.talnoro.a3.a3GUI.editor.messageeditor.AbstractMessageType;
import com.talnoro.a3.a3core.RawByteArraySchemaSource;

/**
 * A camel byte array message type.
 *
 */
public class CamelByteArrayMessageType extends AbstractMessageType {

    /** The ID. */
    public static final String ID = CamelConstants.BYTE_ARRAY_MSG_TYPE;

    /** The DISPLAY name. */
    public static final String DISPLAY_NAME = "ByteArray"; //$NON-NLS-1$

    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public String getID() {
        return ID;
    }

    /**
     * Passes the current schema name and the raw byte array schema type text to the inherited
     * lookup, which picks the schema source ID.
     */
    public String getSchema(String currentSchemaName) {
        return getCompatibleSchemaSourceId(currentSchemaName, RawByteArraySchemaSource.SCHEMA_TYPE.text());
    }
}
