/*
 * Leaf condition that compares a named variable with an expected string value using one of six
 * operators. All values stay strings and nothing here evaluates them. Jackson builds it through
 * the three-argument creator, and the nested enum maps each operator to and from its lowercase
 * JSON token.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

/**
 * Turns off the inherited BooleanExpressionDeserializer so this class binds with default bean
 * logic instead of dispatching back into itself.
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
public class CompareExpression extends BooleanExpression {
  @JsonProperty("var")
  @Schema(description = "Depending on targetId of element, var can be one of: 'projectId', 'projectName', 'vendorName', 'isAdmin', 'isInProduction', ... If valueOf is unknown or not supported by element's targetId, it's ignore.")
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
  public CompareExpression(@JsonProperty("var") String var, @JsonProperty("operator") CompareOperator op, @JsonProperty("value") String value) {
    this.var = var;
    this.operator = op;
    this.value = value;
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

  /**
   * Leaves all three fields null; fill them through the setters.
   */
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

  public enum CompareOperator {
    EQ("eq"),
    NEQ("neq"),
    LT("lt"),
    GT("gt"),
    LTE("lte"),
    GTE("gte");

    private String value;

    private CompareOperator(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Serializes the operator as its token, e.g. GTE is written as "gte".
     */
    @Override
    @JsonValue
    public String toString() {
      return this.value;
    }

    /**
     * Linear, case-sensitive match on the token: "eq" gives EQ, while "EQ" or null throws
     * IllegalArgumentException and so fails deserialization.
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
}
