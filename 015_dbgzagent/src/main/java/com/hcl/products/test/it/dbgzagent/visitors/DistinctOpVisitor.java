package com.hcl.products.test.it.dbgzagent.visitors;

import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast._distinct_op0;
import com.ibm.systemz.common.editor.execsql.ast._distinct_op1;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the IS DISTINCT FROM (_distinct_op0) and IS NOT DISTINCT FROM (_distinct_op1) operators
 * of a statement, subqueries included, so their predicates can be rewritten for databases
 * without them.
 */
public class DistinctOpVisitor extends AbstractVisitor {

	/**
	 * The two operators are kept in separate lists because each has its own rewrite of the
	 * predicate.
	 */
	private final List<_distinct_op0> distinctOpNodes = new ArrayList<>();
	private final List<_distinct_op1> notDistinctOpNodes = new ArrayList<>();

	public List<_distinct_op0> getDistinctOpNodes() {
		return distinctOpNodes;
	}

	public List<_distinct_op1> getNotDistinctOpNodes() {
		return notDistinctOpNodes;
	}

	@Override
	public void unimplementedVisitor(String s) {
	}

	@Override
	public boolean visit(_distinct_op0 n) {
		distinctOpNodes.add(n);
		// Nothing below the operator node is gathered; the walk still goes on through the rest of
		// the statement.
		return false;
	}

	@Override
	public boolean visit(_distinct_op1 n) {
		notDistinctOpNodes.add(n);
		return false;
	}
}
