/*
 * Supplies the fixed Document schema type for Mongo messages, passing SCHEMA_TYPE to the
 * superclass and loading the definition from schemas/MongoMessageSchema.gsc in the bundle named by
 * MongoConstants.PLUGIN_ID.
 */
package com.hcl.products.test.it.mongo;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.EclipseUtils;

import java.net.URL;

public class MongoMessageSchemaSource extends FixedSchemaSource {
	public static final SchemaType SCHEMA_TYPE = new SchemaType(MongoConstants.PLUGIN_SCHEMA_NAME, null);

	public MongoMessageSchemaSource () {
		super(SCHEMA_TYPE);
	}

	@Override
	protected URL getURL() {
		return EclipseUtils.findURL(MongoConstants.PLUGIN_ID, "schemas/MongoMessageSchema.gsc");
	}

}
