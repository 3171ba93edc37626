/*
 * Supplies the fixed "CamelMessage" schema from a schema file packaged with the plug-in.
 */
package com.hcl.products.test.it.camel;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.EclipseUtils;

import java.net.URL;

public class CamelMessageSchemaSource extends FixedSchemaSource {
    public static final SchemaType SCHEMA_TYPE = new SchemaType(CamelConstants.PLUGIN_SCHEMA_NAME, null);

    public CamelMessageSchemaSource() {
        super(SCHEMA_TYPE);
    }

    /**
     * Resolved against the bundle named by CamelConstants.PLUGIN_ID, so the file must sit at this
     * path inside that bundle.
     */
    protected URL getURL() {
        return EclipseUtils.findURL(CamelConstants.PLUGIN_ID, "schemas/CamelMessageSchema.gsc"); //$NON-NLS-1$
    }
}
