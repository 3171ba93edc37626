/*
 * Walks an ASSOCIATE statement AST and gathers the names of its host parameters.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.HostParameter;
import com.ibm.systemz.common.editor.execsql.ast.I_assoc_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_cref;
import com.ibm.systemz.common.editor.execsql.ast.I_identifier;
import com.ibm.systemz.common.editor.execsql.ast.I_rsloc_cl;
import com.ibm.systemz.common.editor.execsql.ast.Isql3_identifier;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IAst;

/**
 * Collects the locator host variables of an ASSOCIATE LOCATORS statement.
 */
class AssociateVisitor extends AbstractVisitor {

	/**
	 * Null until the first host parameter, so a statement without one yields null.
	 */
	private List<String> locator;

	@Override
	public void unimplementedVisitor(String s) {

	}

	/**
	 * Admits only the five node kinds tested here; every other kind gets false.
	 */
	public boolean preVisit(IAst node) {
		if (node instanceof I_identifier || node instanceof I_assoc_stmt || node instanceof I_cref
				|| node instanceof I_rsloc_cl || node instanceof Isql3_identifier) {
			return true;
		}
		return false;
	}

	public boolean visit(HostParameter node) {
		if (locator == null) {
			locator = new ArrayList<>();
		}
		// Drops the first character of the parameter text, e.g. :LOC1 gives LOC1; returning false
		// stops the walk below this node.
		locator.add(node.toString().substring(1));
		return false;
	}

	public List<String> getLocator() {
		return locator;
	}

}
