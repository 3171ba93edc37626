/*
 * Models an inner node of a boolean expression tree: an or, and or not operator applied to a list
 * of child expressions. Each child may be a comparison, a property reference or another logical
 * node. Children are read through IBooleanExpressionDeserializer, so the tree can nest to any
 * depth in JSON. The propertyType is a fixed constant, and its setter ignores input.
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

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@JsonDeserialize(using = JsonDeserializer.None.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LogicalExpression implements IBooleanExpression {

	public static final String PROPERTY_TYPE = "logicalExpr.builtin.ots";

	
	/**
	 * The JSON spelling is the lower-case text, and fromValue matches it exactly, so "AND" fails
	 * with IllegalArgumentException.
	 */
	public enum LogicalOperator {

		OR("or"),
		AND("and"),
		NOT("not")
		;

		private String value;

		LogicalOperator(String value) {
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

		@JsonCreator
		public static LogicalOperator fromValue(String text) {
			for (LogicalOperator b : LogicalOperator.values()) {
				if (String.valueOf(b.value).equals(text)) {
					return b;
				}
			}
			throw new IllegalArgumentException("Unexpected value '" + text + "'");
		}

	}

	@JsonProperty("operator")
	@Schema(description = "logical operator, or, and, not.")
	@NotNull
	private LogicalOperator operator = null;

	/**
	 * The list is stored as given, and this class does not compare the child count with the
	 * operator; the counts in the schema text are description only.
	 */
	@JsonProperty("values")
	@Schema(description = "values used in logical expression. At least two for or, and operator; one for not operator")
	@NotNull
	private List<IBooleanExpression> values = null;

	@JsonCreator
	public LogicalExpression(@JsonProperty(value = "operator") LogicalOperator op,
			@JsonProperty(value = "values") List<IBooleanExpression> values) {
		operator = op;
		this.values = values;
	}

	@Schema(description = "propertyType is \"logicalExpr.builtin.ots\"")
	@Override
	@Size(min = 3, max = 100)
	public String getPropertyType() {
		return PROPERTY_TYPE;
	}

	@Override
	public void setPropertyType(String type) {
		// do nothing
	}

	/**
	 * Callers get a read-only view backed by the stored list, so later changes made through the
	 * original list reference show through it. Adding through the view throws
	 * UnsupportedOperationException.
	 */
	public List<IBooleanExpression> getValues() {
		return values == null ? null : Collections.unmodifiableList(values);
	}

	public LogicalOperator getOperator() {
		return operator;
	}

	public LogicalExpression() {
	}

	public void setValues(List<IBooleanExpression> values) {
		this.values = values;
	}

	public void setOperator(LogicalOperator operator) {
		this.operator = operator;
	}
	

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if ((o == null) || (getClass() != o.getClass()))
			return false;
		LogicalExpression exp = (LogicalExpression) o;
		// Lists compare element by element in order, so and(a,b) does not equal and(b,a). Children
		// compare with their own equals.
		return Objects.equals(this.operator, exp.operator) && Objects.equals(this.values, exp.values);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.operator, this.values);
	}

}
