/*
 * Reads an extension description from either of two JSON layouts and always returns the newer
 * ExtensionDescription. A "version" of "2" goes straight to hand-written field copying. A
 * "properties" object holding an "elements" list is tried as the v1 model and converted with
 * V2Converter. Every other case, and a v1 attempt that throws IOException, falls back to the same
 * field copying.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.hcl.products.onetest.gateway.web.api.model.extension.converters.V2Converter;

import java.io.IOException;
import java.util.List;

/**
 * Check version for extension describe and if response could be deserialize to v1 version - then do this. Otherwise use default deserializer
 *
 */
public class ExtensionDescriptionDeserializer extends StdDeserializer<ExtensionDescription> {
	private static final long serialVersionUID = 7431985729957368131L;

	public ExtensionDescriptionDeserializer() {
		this( null );
	}

	public ExtensionDescriptionDeserializer( Class<?> vc ) {
		super( vc );
	}

	@Override
	public ExtensionDescription deserialize( JsonParser jp, DeserializationContext ctxt ) throws IOException {
		// The whole object is read into a tree first so it can be inspected several times and then
		// bound either way.
		JsonNode node = jp.getCodec().readTree( jp );

		// v 2 latest version
		JsonNode jVersion = node.get( "version"  );
		if( jVersion != null ) {
			// asText also turns a numeric 2 into "2", so {"version":2} takes the same path as
			// {"version":"2"}.
			String version = jVersion.asText();
			if ( "2".equals(version) ) {
				return useDefaultDeserializer( node, jp );
			}
		}

		// Check version 1
		JsonNode jProps = node.get( "properties" );
		if ( jProps == null ) {
			return useDefaultDeserializer( node, jp );
		}

		// under 'elements' we found a list with all extension properties.
		JsonNode extensions = jProps.findPath( "elements" );
		if ( extensions.isMissingNode() ) {
			return useDefaultDeserializer( node, jp );
		}

		// Jackson binding errors are IOExceptions, so a tree that merely looks like v1 but does
		// not bind lands in the fallback below instead of failing.
		try {
			com.hcl.products.onetest.gateway.web.api.model.extension.v1.ExtensionDescription v1 =
					 jp.getCodec().treeToValue( node, com.hcl.products.onetest.gateway.web.api.model.extension.v1.ExtensionDescription.class );
			return new V2Converter().convert( v1 );
		} catch ( IOException e ) {
			// not a v1 description, fall back to the default deserializer
		}

		// if nothing found ,use default deserializer (v2)
		return useDefaultDeserializer( node, jp );
	}

	/**
	 * Copies each key only when its JSON type matches; other values are skipped and the field
	 * keeps its default. For example "port": 8080 sets 8080, while "port": "8080" leaves port
	 * null, and a number too large for an int is skipped too.
	 */
	private ExtensionDescription useDefaultDeserializer( JsonNode node, JsonParser jp ) throws IOException {
		ExtensionDescription d = new ExtensionDescription();

		JsonNode n = node.get( "version" );
		if ( n != null && n.isTextual() ) {
			d.setVersion( n.asText() );
		}

		n = node.get( "healthPath" );
		if ( n != null && n.isTextual() ) {
			d.setHealthPath( n.asText() );
		}

		// swagger
		n = node.get( "swaggerPath" );
		if ( n != null && n.isTextual() ) {
			d.setSwaggerPath( n.asText() );
		}

		// event webhook
		n = node.get( "eventWebhookPath" );
		if ( n != null && n.isTextual() ) {
			d.setEventWebhookPath( n.asText() );
		}

		n = node.get( "cert" );
		if ( n != null && n.isTextual() ) {
			d.setCert( n.asText() );
		}

		n = node.get( "host" );
		if ( n != null && n.isTextual() ) {
			d.setHost( n.asText() );
		}

		n = node.get( "port" );
		if ( n != null && n.isInt() ) {
			d.setPort( n.asInt() );
		}

		n = node.get( "name" );
		if ( n != null && n.isTextual() ) {
			d.setName( n.asText() );
		}
		n = node.get( "secured" );
		if ( n != null && n.isBoolean() ) {
			d.setSecured( n.asBoolean() );
		}

		// properties .. is List<IExtensionProperty>
		JsonNode jProps = node.get( "properties" );
		// Elements are bound as IExtensionProperty, whose annotation sends each one through
		// IExtensionPropertyDeserializer; an element it rejects makes the whole description fail.
		if ( jProps != null  ) {
			TypeReference<List<IExtensionProperty>> type = new TypeReference<List<IExtensionProperty>>() {};
			JsonParser jp2 = jProps.traverse();
			jp2.setCodec( new ObjectMapper() );
			List<IExtensionProperty> properties = jp.getCodec().readValue(jp2, type);
			d.setProperties(properties);
		}

		return d;
	}
}
