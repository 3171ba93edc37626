/*
 * Describes the text message type for the message editor, linking the text ID to the "Text" label
 * and the text schema.
 */
package com.hcl.products.test.it.camel;

import com.talnoro.a3.a3GUI.editor.messageeditor.AbstractMessageType;
import com.talnoro.a3.a3core.TextSchemaSource;

/**
 * A camel text message type.
 *
 */
public class CamelTextMessageType extends AbstractMessageType {

    /** The DISPLAY name. */
    public static final String DISPLAY_NAME = "Text"; //$NON-NLS-1$

    /** The ID. */
    public static final String ID = CamelConstants.TEXT_MSG_TYPE;

    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public String getID() {
        return ID;
    }

    /**
     * Uses the same inherited lookup as the byte-array type, but with the text schema type, to
     * choose a compatible schema source ID.
     */
    public String getSchema(String currentSchemaName) {
        return getCompatibleSchemaSourceId(currentSchemaName, TextSchemaSource.SCHEMA_TYPE.text());
    }
}
