/*
 * Fluent helper that builds a LogicalExpression from an operator and child expressions added one
 * at a time. add() can take a ready expression or the parts of a CompareExpression. build() passes
 * the builder's current operator and list straight to the LogicalExpression constructor.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.v1;

import com.hcl.products.onetest.gateway.web.api.model.extension.CompareExpression;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class LogicalExpressionBuilder {
    private LogicalExpression.LogicalOperator operator = null;
    private List<BooleanExpression> values = null;


    public LogicalExpressionBuilder(LogicalExpression.LogicalOperator op) {
        this.operator = op;
    }

    /**
     * Keeps the caller's list itself, so later add calls append to that same list.
     */
    public LogicalExpressionBuilder(LogicalExpression.LogicalOperator op, List<BooleanExpression> values) {
        this.operator = op;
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


    /**
     * Creates the list on first use, so a builder that never adds produces an expression whose
     * values are null.
     */
    public LogicalExpressionBuilder add(BooleanExpression expr) {
        if (values == null) {
            values = new ArrayList<>();
        }
        values.add(expr);
        return this;
    }

    /**
     * Wraps the three parts in a new CompareExpression and appends it as the next child.
     */
    public LogicalExpressionBuilder add(String var,
                                        CompareExpression.CompareOperator operator,
                                        String value
    ) {
        add(new CompareExpression(var, operator, value));
        return this;
    }


    /**
     * Hands over the builder's own list without clearing it. Adding after build therefore also
     * changes the values of expressions already built.
     */
    public LogicalExpression build() {
        return new LogicalExpression(operator, values);
    }


}
