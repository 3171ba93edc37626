/*
 * Fluent helper that assembles a LogicalExpression from an operator and child expressions, with a
 * shortcut that wraps var/operator/value triples as CompareExpression children.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import java.util.ArrayList;
import java.util.List;

public class LogicalExpressionBuilder {
  private LogicalExpression.LogicalOperator operator = null;
  private List<BooleanExpression> values = null;

  public LogicalExpressionBuilder(LogicalExpression.LogicalOperator op) {
    operator = op;
  }

  /**
   * Keeps the given list itself, so later add calls append to the caller's list.
   */
  public LogicalExpressionBuilder(LogicalExpression.LogicalOperator op, List<BooleanExpression> values) {
    operator = op;
    this.values = values;
  }

  public LogicalExpressionBuilder operator(LogicalExpression.LogicalOperator op) {
    this.operator = op;
    return this;
  }

  public List<BooleanExpression> getValues() {
    return values;
  }

  public LogicalExpression.LogicalOperator getOperator() {
    return operator;
  }

  public LogicalExpressionBuilder add(BooleanExpression expr) {
    if (values == null) {
      values = new ArrayList<>();
    }
    values.add(expr);
    return this;
  }

  /**
   * E.g. add("isAdmin", EQ, "true") appends CompareExpression("isAdmin", EQ, "true").
   */
  public LogicalExpressionBuilder add(String var, CompareExpression.CompareOperator operator, String value) {
    add(new CompareExpression(var, operator, value));
    return this;
  }

  /**
   * Passes the builder's own list without copying or resetting, so further add calls also change
   * expressions already built; with no adds, values is null. Example: new
   * LogicalExpressionBuilder(AND).add("isAdmin", EQ, "true").build() gives an AND over one compare
   * child.
   */
  public LogicalExpression build() {
    return new LogicalExpression(operator, values);
  }
}
