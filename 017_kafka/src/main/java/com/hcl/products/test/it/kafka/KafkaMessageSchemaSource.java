package com.hcl.products.test.it.kafka;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.EclipseUtils;

import java.net.URL;

/**
 * The Kafka message schema source.
 */
public class KafkaMessageSchemaSource extends FixedSchemaSource {

	/**
	 * The schema type of this source.
	 */
	public static final SchemaType SCHEMA_TYPE = new SchemaType("KafkaMessage", null);

	/**
	 * Constructs a Kafka message schema source.
	 */
	public KafkaMessageSchemaSource() {
		// The schema type is fixed for every instance of this source.
		super(SCHEMA_TYPE);
	}

	@Override
	protected URL getURL() {
		// Loads the schema from this plugin's bundle resources.
		return EclipseUtils.findURL("com.hcl.products.test.it.kafka", "schemas/KafkaMessageSchema.gsc");
	}

}
