/*
 * Extension property that carries a single boolean expression for other properties to reference.
 * Its type is fixed by a constant, and since the inherited type setter is empty, a propertyType
 * given in JSON does not change it.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.IBooleanExpression;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Provide a boolean expressions referencable from other extension properties
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema (description = "Provide a boolean expression referencable by other extension property.")
public class BooleanExpressionProvider extends AbstractExtensionProperty {
	/**
	 * Use this value in inherited class.
	 */
    public static final String PROPERTY_TYPE= "booleanExpressionProvider.builtin.ots";

	/**
	 * propertyType is booleanExpressionProvider.builtin.ots
	 * @return the value
	 */
	@Override
	@Schema (description = "propertyType is \"booleanExpressionProvider.builtin.ots\"")
	public String getPropertyType() {
		// Returns the constant regardless of input, so serialized output always carries this type.
		return PROPERTY_TYPE;
	}
	
    // Declared required for JSON reading and in the schema; other properties reference this
    // expression through the inherited propertyId.
    @JsonProperty(value = "expression", required = true)
	@Schema (description = "Required, provide a boolean expression other properties may reference.", nullable = false)
	private IBooleanExpression expression;

    /**
	 * @param expr the boolean expression to provide.
	 */
    @NotNull
    public void setExpression(IBooleanExpression expr) {
		// Stored as given.
		this.expression = expr;
	}

    public IBooleanExpression getExpression() {
        return expression;
    }

	public String toString() {
		return ReflectionToStringBuilder.toString(this,	ToStringStyle.MULTI_LINE_STYLE);
	}	
}
