/*
 * Reads a boolean expression node of unknown kind by buffering it as a JSON tree, choosing the
 * concrete class, and converting the tree with the same codec. An explicit propertyType decides
 * the class when present; without it, the fields present decide. The concrete classes turn this
 * deserializer off at class level, which keeps treeToValue from looping back here.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public class IBooleanExpressionDeserializer extends StdDeserializer<IBooleanExpression> { 

	private static final long serialVersionUID = -570728673400380723L;

	public IBooleanExpressionDeserializer() { 
        this(null); 
    } 

    public IBooleanExpressionDeserializer(Class<?> vc) { 
        super(vc); 
    }

 
    @Override
    public IBooleanExpression deserialize(JsonParser jp, DeserializationContext ctxt) 
      throws IOException {
        JsonNode node = jp.getCodec().readTree(jp);
        JsonNode npt = node.get("propertyType");
        // Without a propertyType the checks run in a fixed order: var means compare, values means
        // logical, and refPropertyId means reference. An object with both var and values therefore
        // becomes a CompareExpression.
        if (npt == null) {
        	// no explicit type: guess it from the fields present
        	if( node.get("var") != null) {
        		return jp.getCodec()
        				.treeToValue(node,CompareExpression.class);
        	}
        	if( node.get("values") != null) {
        		return jp.getCodec()
        				.treeToValue(node,LogicalExpression.class);
        	}
        	if( node.get("refPropertyId") != null) {
        		return jp.getCodec()
        				.treeToValue(node,BooleanExpressionPropertyReference.class);
        	}
        	
        	throw new IOException("unknown boolean expression (missing type)");
        }
        
        
        // asText gives the textual form of any node, so a number 5 becomes "5". That matches no
        // known constant and ends in the final IOException.
        String propertyType = npt.asText();
 
        if (BooleanExpressionPropertyReference.PROPERTY_TYPE.equals(propertyType) ) {
            return jp.getCodec()
              .treeToValue(node, BooleanExpressionPropertyReference.class);
        } else if (CompareExpression.PROPERTY_TYPE.equals(propertyType) ) {
            return jp.getCodec()
              .treeToValue(node, CompareExpression.class);	
        } else if (LogicalExpression.PROPERTY_TYPE.equals( propertyType ) ) {
            return jp.getCodec()
              .treeToValue(node, LogicalExpression.class);
        }
        throw new IOException("unhandled boolean expression: \""+propertyType+"\"");
    }
}
