/*
 * Builds LogicalExpression trees step by step, collecting child expressions in a list that is
 * created on the first add. A nested group starts with add(operator), which returns a child
 * builder linked to this one. parent() then builds that child, appends it here and returns this
 * builder so the chain can go on. build() passes the list itself rather than a copy, so later adds
 * on the same builder also change an expression already built.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils;

import java.util.ArrayList;
import java.util.List;

public class LogicalExpressionBuilder {

	private LogicalExpression.LogicalOperator operator = null;
	private List<IBooleanExpression> values = null;
	private LogicalExpressionBuilder parent = null;

	public LogicalExpressionBuilder(LogicalExpression.LogicalOperator op) {
		operator = op;
	}

	/**
	 * The given list is kept and added to directly, so it must be modifiable; an immutable list
	 * makes add throw.
	 */
	public LogicalExpressionBuilder(LogicalExpression.LogicalOperator op,
			List<IBooleanExpression> values) {
		operator = op;
		this.values = values;
	}

	public LogicalExpressionBuilder operator(LogicalExpression.LogicalOperator op) {
		this.operator = op;
		return this;
	}

	public List<IBooleanExpression> getValues() {
		return values;

	}

	public LogicalExpression.LogicalOperator getOperator() {
		return operator;
	}
	
	public LogicalExpressionBuilder add(IBooleanExpression expr) {
		if (values == null) {
			values = new ArrayList<>();
		}
		values.add(expr);
		return this;
	}
	public LogicalExpressionBuilder add(String var, CompareExpression.CompareOperator operator,String value) {
		add (new CompareExpression(var,operator,value));
		return this;
	}
	public LogicalExpressionBuilder add(BooleanExpressionPropertyReference value) {
		add ((IBooleanExpression) value);
		return this;
	}
	public LogicalExpressionBuilder addRef(String refPropertyId) {
		add (new BooleanExpressionPropertyReference(refPropertyId));
		return this;
	}
	public LogicalExpressionBuilder addRef(String refPropertyId, String refAddOn) {
		add (new BooleanExpressionPropertyReference(refPropertyId, refAddOn));
		return this;
	}
	
	public LogicalExpressionBuilder add(LogicalExpression value) {
		add ((IBooleanExpression) value);
		return this;
	}
	
	// starts a nested builder; call parent() on it to attach the result here
	public LogicalExpressionBuilder add(LogicalExpression.LogicalOperator operator) {
		LogicalExpressionBuilder b = new LogicalExpressionBuilder(operator);
		b.parent = this;
		return b;
	}
	
	/**
	 * Only works on a builder returned by add(operator). On a root builder, parent is null and
	 * this throws NullPointerException.
	 */
	public LogicalExpressionBuilder parent() {
		LogicalExpression expr = build();
		parent.add( (IBooleanExpression) expr);
		return parent;
	}

	public LogicalExpression build() {
		return new LogicalExpression(operator, values);
	}
}
