/*
 * Holds one query-string entry for JSON binding: a required name plus two optional value sources,
 * valueOf and value. Jackson builds it through the annotated three-argument constructor. The
 * two-argument and no-argument constructors and the setters let code build entries directly, and
 * any field left unset stays null. The class applies none of the fallback rules in the schema
 * texts; it only stores the strings.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonProperty.Access;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@Deprecated
public class QueryStringElement {
	
	@JsonProperty(value = "field", access = Access.AUTO, required = true)
	@Schema(description = "name of query string, ie: ?name=value, if 'valueOf' or 'value' are null, generate ?name (no value)")
	@javax.validation.constraints.NotNull
	private String field = null;
	
	@JsonProperty(value = "valueOf", access = Access.AUTO, required = false)
	@Schema(description = "Value of query string is actual value of: \'projectId\', \'projectName\', \'vendorName\' or \'locale\', ... If valueOf is unknown or not supported by element type, use value from \'value\' properties instead, or given \'valueOf\' if value is null.")
	private String valueOf = null;
	
	@JsonProperty(value = "value", access = Access.AUTO, required = false)
	@Schema(description = "If \'valueOf\' is null or not supported by element type, use this value instead")
	private String value = null;
	
	@JsonCreator
	public QueryStringElement(@JsonProperty("field") String field,
			@JsonProperty("valueOf") String valueOf, @JsonProperty("value") String value) {
		this.field = field;
		this.valueOf = valueOf;
		this.value = value;
	}
	
	/**
	 * value is left null, so an entry built this way carries only a name and a valueOf string.
	 */
	public QueryStringElement(String field, String valueOf) {
		this.field = field;
		this.valueOf = valueOf;
	}
	
	public String getField() {
		return this.field;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public String getValueOf() {
		return this.valueOf;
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
		// Reflection prints every field, nulls included, one per line in multi-line style.
		return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

}
