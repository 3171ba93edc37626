package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Size;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * The subclass annotation overrides the IBooleanExpression deserializer; without it treeToValue
 * would re-enter IBooleanExpressionDeserializer and recurse forever.
 */
@JsonDeserialize(using = JsonDeserializer.None.class) // use standard deserializer
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BooleanExpressionPropertyReference extends ExtensionPropertyReference implements IBooleanExpression {

	public static final String PROPERTY_TYPE = "booleanExprPropRef.builtin.ots";

	public BooleanExpressionPropertyReference() {
	}

	/**
	 * Only create a reference by using refPropertyId, in the current addon.
	 * 
	 * @param refPropertyId id of the referenced property.
	 */
	public BooleanExpressionPropertyReference(String refPropertyId) {
		this.setRefPropertyId(refPropertyId);
	}

	/**
	 * Create a reference by using refPropertyId and refAddOn.
	 * 
	 * @param refPropertyId id of the referenced property.
	 * @param refAddOn addon name where the referenced property is defined.
	 */
	public BooleanExpressionPropertyReference(String refPropertyId, String refAddOn) {
		this.setRefPropertyId(refPropertyId);
		this.setRefAddOn(refAddOn);
	}

	/**
	 * Always reports the fixed type, so serialized output carries the discriminator that
	 * IBooleanExpressionDeserializer matches on.
	 */
	@Schema(description = "propertyType is \"booleanExprPropRef.builtin.ots\"")
	@Override
	@Size(min = 3, max = 100)
	public String getPropertyType() {
		return PROPERTY_TYPE;
	}

	/**
	 * Incoming propertyType is ignored; the type is fixed by the class, so setting it has no
	 * effect.
	 */
	@Override
	public void setPropertyType(String type) {
		// do nothing
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

}
