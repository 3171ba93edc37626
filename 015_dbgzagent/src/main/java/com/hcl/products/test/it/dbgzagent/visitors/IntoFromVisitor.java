package com.hcl.products.test.it.dbgzagent.visitors;

import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.IntoFrom;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the INTO ... FROM clauses of a SELECT INTO in source order; the from-lists inside them
 * are not walked, so a clause holds no other.
 */
public class IntoFromVisitor extends AbstractVisitor {

	/**
	 * The clauses are kept in the order the walk meets them; the list is empty when the statement
	 * has none.
	 */
	private final List<IntoFrom> intoFroms = new ArrayList<>();

	public List<IntoFrom> getIntoFroms() {
		return intoFroms;
	}

	@Override
	public void unimplementedVisitor(String s) {
	}

	@Override
	public boolean visit(IntoFrom n) {
		intoFroms.add(n);
		return false;
	}
}
