/*
 * Models one comparison leaf of a boolean expression tree, made of a variable name, a comparison
 * operator and an expected value kept as text, and Jackson converts it to and from JSON. Its
 * propertyType is a fixed constant, so IBooleanExpressionDeserializer can send objects that carry
 * that constant, or that have a var field, to this class. The class-level annotation switches back
 * to standard bean deserialization, so converting a tree into this class does not loop back into
 * that deserializer.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@JsonDeserialize(using = JsonDeserializer.None.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CompareExpression implements IBooleanExpression {

	public static final String PROPERTY_TYPE = "compareExpr.builtin.ots";

	/**
	 * Each constant carries its JSON spelling, and toString returns that spelling as the JSON
	 * value, so LTE is written as "lte".
	 */
	public enum CompareOperator {

		EQ("eq"),
		NEQ("neq"),
		LT("lt"),
		GT("gt"),
		LTE("lte"),
		GTE("gte")
		;

		private String value;

		CompareOperator(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
		@Override
		@JsonValue
		public String toString() {
			return this.value;
		}

		/**
		 * This is the reverse of toString and matches the text exactly and case sensitively, so
		 * "LTE", an unknown word or null ends in IllegalArgumentException rather than a null
		 * operator.
		 */
		@JsonCreator
		public static CompareOperator fromValue(String text) {
			for (CompareOperator b : CompareOperator.values()) {
				if (String.valueOf(b.value).equals(text)) {
					return b;
				}
			}
			throw new IllegalArgumentException("Unexpected value '" + text + "'");
		}

	}

	@JsonProperty("var")
	@Schema(description = "Depending on targetId of element, var can be one of: 'projectId', 'projectName', "
			+ "'vendorName', 'isAdmin', 'isInProduction', ... If valueOf is unknown or not supported by element's targetId, it's ignore.")
	@NotNull
	private String var = null;

	@JsonProperty("operator")
	@Schema(description = "comparison operator, see enum (ie, eq, neq, ...)")
	@NotNull
	private CompareOperator operator = null;

	@JsonProperty("value")
	@Schema(description = "expected value (ie: string, true, false, null, ...")
	private String value = null;

	@JsonCreator
	public CompareExpression(@JsonProperty(value = "var") String var,
			@JsonProperty(value = "operator") CompareOperator op,
			@JsonProperty(value = "value") String value) {
		this.var = var;
		this.operator = op;
		this.value = value;
	}
	
	@Schema(description = "propertyType is \"compareExpr.builtin.ots\"")
	@Override
	@Size(min = 3, max = 100)
	public String getPropertyType() {
		return PROPERTY_TYPE;
	}

	/**
	 * The argument is ignored, so getPropertyType returns the same constant whatever is set.
	 */
	@Override
	public void setPropertyType(String type) {
		// do nothing
	}

	public CompareOperator getOperator() {
		return operator;
	}

	public String getValue() {
		return value;
	}

	public String getVar() {
		return var;
	}

	public CompareExpression() {
	}

	public void setOperator(CompareOperator operator) {
		this.operator = operator;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setVar(String var) {
		this.var = var;
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

	/**
	 * Two expressions are equal when operator, value and var are all equal. Because the exact
	 * classes are compared, an instance of a subclass never equals an instance of this class.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if ((o == null) || (getClass() != o.getClass()))
			return false;
		CompareExpression exp = (CompareExpression) o;
		return Objects.equals(this.operator, exp.operator) && Objects.equals(this.value, exp.value)
				&& Objects.equals(this.var, exp.var);
	}

	/**
	 * The hash uses the same three fields as equals, so equal expressions hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(this.operator, this.value, this.var);
	}

}
