/*
 * Composite condition that combines child BooleanExpressions with or, and, or not. Children can be
 * compare leaves or further logical nodes, so nested trees bind recursively through
 * BooleanExpressionDeserializer. The operand counts given in the schema text are not checked.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collections;
import java.util.List;

import javax.validation.constraints.NotNull;

/**
 * Uses default bean binding instead of the inherited dispatcher, which would otherwise call itself
 * again for this class.
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
public class LogicalExpression extends BooleanExpression {
  @JsonProperty("operator")
  @Schema(description = "logical operator, or, and, not.")
  @NotNull
  private LogicalOperator operator = null;

  /**
   * Each child is routed by BooleanExpressionDeserializer, e.g. an entry with a 'var' key becomes
   * a CompareExpression and one with 'values' becomes another LogicalExpression.
   */
  @JsonProperty("values")
  @Schema(description = "values of operator, at least two for or, and; one for not operator")
  @NotNull
  private List<BooleanExpression> values = null;

  @JsonCreator
  public LogicalExpression(@JsonProperty("operator") LogicalOperator op, @JsonProperty("values") List<BooleanExpression> values) {
    this.operator = op;
    this.values = values;
  }

  /**
   * Read-only view of the stored list, not a copy; null stays null.
   */
  public List<BooleanExpression> getValues() {
    return values == null ? null : Collections.unmodifiableList(values);
  }

  public LogicalOperator getOperator() {
    return operator;
  }

  public LogicalExpression() {

  }

  public void setValues(List<BooleanExpression> values) {
    this.values = values;
  }

  public void setOperator(LogicalOperator operator) {
    this.operator = operator;
  }

  public enum LogicalOperator {
    OR("or"),
    AND("and"),
    NOT("not");

    private String value;

    private LogicalOperator(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      return this.value;
    }

    /**
     * Case-sensitive: "and" maps to AND, while "AND" or null throws IllegalArgumentException.
     */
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
}
