/*
 * Chooses the concrete IExtensionProperty class for one JSON object from its "propertyType"
 * string. The object is read into a tree once, then that same tree is bound to the chosen class.
 * Six builtin type names map to UI, translation and expression providers; every other value is
 * read as an ExternalExtensionProperty.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.BooleanExpressionProvider;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.ExternalExtensionProperty;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.TranslationProvider;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.ui.AssetTypeUIProvider;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.ui.CssUIProvider;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.ui.IFrameDescriptor;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.ui.MenuUIContributor;

import java.io.IOException;

public class IExtensionPropertyDeserializer extends StdDeserializer<IExtensionProperty> {
	private static final long serialVersionUID = 1L;

	public IExtensionPropertyDeserializer() {
		this(null);
	}

	public IExtensionPropertyDeserializer( Class<?> vc ) {
		super(vc);
	}

	@Override
	public IExtensionProperty deserialize( JsonParser jp, DeserializationContext ctxt ) throws IOException {

		JsonNode node = jp.getCodec().readTree(jp);
		JsonNode jType = node.get("propertyType");
		// Without the key there is no way to choose a class, so this property, and any description
		// containing it, fails to deserialize.
		if ( jType == null ) {
			throw new IOException( "unknown extension properties (missing type)" );
		}

		// asText turns a JSON null into "null" and a number into its digits; neither matches a
		// builtin name, so both fall through to the external type.
		String propertyType = jType.asText();

		// Matching is exact and case-sensitive, e.g. "cssUIProvider.builtin.ots" selects
		// CssUIProvider, but "CssUIProvider.builtin.ots" does not.
		if ( "menuUIContributor.builtin.ots".equals( propertyType ) ) {
			return jp.getCodec().treeToValue( node, MenuUIContributor.class );
		} else if ( "assetTypeUIProvider.builtin.ots".equals( propertyType ) ) {
			return jp.getCodec().treeToValue( node, AssetTypeUIProvider.class );
		} else if ( "translationProvider.builtin.ots".equals( propertyType ) ) {
			return jp.getCodec().treeToValue( node, TranslationProvider.class );
		} else if ( "iframeDescriptor.builtin.ots".equals( propertyType ) ) {
			return jp.getCodec().treeToValue( node, IFrameDescriptor.class );
		} else if ( "cssUIProvider.builtin.ots".equals( propertyType ) ) {
			return jp.getCodec().treeToValue( node, CssUIProvider.class );
		} else if ( "booleanExpressionProvider.builtin.ots".equals( propertyType ) ) {
			return jp.getCodec().treeToValue( node, BooleanExpressionProvider.class );
		} else {
			// Any unrecognised type string lands here, including a misspelled builtin name, so a
			// typo yields an external property rather than an error.
			return jp.getCodec().treeToValue( node, ExternalExtensionProperty.class );
		}
	}
}
