/*
 * Turns a JSON object into one of four IAction classes. The whole object is read into a tree
 * first, so it can be inspected and then handed to treeToValue for the chosen class, whose own
 * bean mapping fills it. When a propertyType field is present, its text picks the class by
 * matching each PROPERTY_TYPE constant. When it is absent, the class is inferred from which
 * required field the object holds.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.ui;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

/**
 * Custom Deserializer for IAction instances.
 * 
 */
public class IActionDeserializer extends StdDeserializer<IAction>
{

	private static final long serialVersionUID = 1L;

	public IActionDeserializer()
	{
		// No handled type is passed to StdDeserializer.
		this(null);
	}

	public IActionDeserializer(Class<?> vc)
	{
		super(vc);
	}

	@Override
	public IAction deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
	{

		JsonNode node = jp.getCodec().readTree(jp);

		final JsonNode propertyTypeNode = node.get("propertyType");
		if (propertyTypeNode == null)
		{
			// propertyType is optional: infer the action type from its required field

			if (node.get("reactRoute") != null)
			{
				return jp.getCodec().treeToValue(node, ReactRedirectRouteAction.class);
			}

			if (node.get("href") != null)
			{
				return jp.getCodec().treeToValue(node, LinkAction.class);
			}

			if (node.get("childItemId") != null)
			{
				return jp.getCodec().treeToValue(node, SelectChildItemAction.class);
			}

			if (node.get("refPropertyId") != null)
			{
				return jp.getCodec().treeToValue(node, ActionExtensionPropertyReference.class);
			}

			throw new IOException("unknown action  (missing type)");

		}

		// asText on a non-text node such as the number 5 gives "5", which matches no constant and
		// reaches the final IOException.
		final String propertyType = propertyTypeNode.asText();

		if (ActionExtensionPropertyReference.PROPERTY_TYPE.equals(propertyType))
		{
			return jp.getCodec().treeToValue(node, ActionExtensionPropertyReference.class);
		}

		if (ReactRedirectRouteAction.PROPERTY_TYPE.equals(propertyType))
		{
			return jp.getCodec().treeToValue(node, ReactRedirectRouteAction.class);
		}

		if (LinkAction.PROPERTY_TYPE.equals(propertyType))
		{
			return jp.getCodec().treeToValue(node, LinkAction.class);
		}

		if (SelectChildItemAction.PROPERTY_TYPE.equals(propertyType))
		{
			return jp.getCodec().treeToValue(node, SelectChildItemAction.class);
		}

		throw new IOException("unhandled action: \"" + propertyType + "\"");
	}
}
