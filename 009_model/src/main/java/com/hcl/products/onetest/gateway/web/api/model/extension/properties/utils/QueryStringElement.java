/*
 * Describes one query string parameter by name. Its content is given either as valueOf, which the
 * schema text describes as a runtime value to look up, or as a literal value. Fields left null are
 * omitted from JSON, and Jackson builds the object through the three-argument creator.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class QueryStringElement {

	@JsonProperty(value = "field", required = true)
	@NotNull
	@Schema(description = "name of query string, ie: ?name=value, if 'valueOf' or 'value' are null, generate ?name (no value)")
	private String field = null;

	@JsonProperty("valueOf")
	@Schema(description = "Value of query string is actual value of: 'projectId', 'projectName', 'vendorName' or 'locale', ... If valueOf is unknown "
			+ "or not supported by element type, use value from 'value' properties instead, or given 'valueOf' if value is null.")
	private String valueOf = null;

	@JsonProperty("value")
	@Schema(description = "If 'valueOf' is null or not supported by element type, use this value instead")
	private String value = null;

	/**
	 * Parameters bind by JSON name, so fields missing from the JSON arrive as null.
	 */
	@JsonCreator
	public QueryStringElement(@JsonProperty(value = "field") String field,
			@JsonProperty(value = "valueOf") String valueOf,
			@JsonProperty(value = "value") String value) {
		this.field = field;
		this.valueOf = valueOf;
		this.value = value;
	}

	/**
	 * Fills valueOf and leaves value null. Per the schema text, a valueOf that the element type
	 * cannot resolve is then used as the literal value itself.
	 */
	public QueryStringElement(String field, String valueOf) {
		this.field = field;
		this.valueOf = valueOf;
	}

	public String getField() {
		return field;
	}

	public String getValue() {
		return value;
	}

	public String getValueOf() {
		return valueOf;
	}

	public QueryStringElement() {

	}

	public void setField(String field) {
		this.field = field;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValueOf(String valueOf) {
		this.valueOf = valueOf;
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

}
