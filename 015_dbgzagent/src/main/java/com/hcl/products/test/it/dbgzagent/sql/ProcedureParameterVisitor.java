/*
 * Collects, in source order, the argument nodes of a CALL statement's parameter list. preVisit
 * lets the walk enter only call statements, parameter lists and parameter clauses, and visit goes
 * further down a clause only while its left child is another clause.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.I_call_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_parg;
import com.ibm.systemz.common.editor.execsql.ast.I_parm_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_parm_list;
import com.ibm.systemz.common.editor.execsql.ast._parm_cl;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IAst;

class ProcedureParameterVisitor extends AbstractVisitor{
	private List<I_parg> parameters = new ArrayList<I_parg>();

	public List<I_parg> getParameters() {
		return parameters;
	}

	@Override
	public void unimplementedVisitor(String s) {
		// Not implemented
	}

	@Override
	public boolean preVisit(IAst node){
		if ((node instanceof I_call_stmt) || 
				(node instanceof I_parm_list) || (node instanceof I_parm_cl)){
			return true;
		}
		return false;
	} 
	
	@Override
	public boolean visit(_parm_cl node){
		if (node.get_parm_cl() instanceof _parm_cl){
			return true;
		}
		return false;
	}
	
	/**
	 * Runs on the way back up, so the innermost clause adds first: for a, b, c nested as ((a, b),
	 * c), the inner clause adds a and b, and the outer adds c.
	 */
	@Override
	public void endVisit(_parm_cl node){
		if (!(node.get_parm_cl() instanceof _parm_cl)){
			parameters.add((I_parg) node.get_parm_cl());
		}
		parameters.add(node.get_parg());
	}

}
