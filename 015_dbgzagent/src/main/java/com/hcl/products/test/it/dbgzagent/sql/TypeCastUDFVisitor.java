/*
 * Walks an INSERT statement's AST and collects calls to the BLOB, DBCLOB, GRAPHIC and VARGRAPHIC
 * functions, whose parameters need a type cast, into a list that getUdfList returns.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.I_insert_spec;
import com.ibm.systemz.common.editor.execsql.ast.I_row_expr;
import com.ibm.systemz.common.editor.execsql.ast.I_rowexpr_item_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_values_clause;
import com.ibm.systemz.common.editor.execsql.ast.InsertStatement;
import com.ibm.systemz.common.editor.execsql.ast._udf_invocation1;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IAst;

class TypeCastUDFVisitor extends AbstractVisitor {

	private List<_udf_invocation1> udfList;

	public void unimplementedVisitor(String s) {
	}

	@Override
	public boolean preVisit(IAst element) {
		// Only insert statements, insert specs, values clauses, row expressions and their items
		// are accepted. The list is created on the first such node, so getUdfList returns null if
		// none was seen.
		if (element instanceof InsertStatement || element instanceof I_insert_spec
				|| element instanceof I_values_clause || element instanceof I_row_expr
				|| element instanceof I_rowexpr_item_cl) {
			if(udfList == null) {
				udfList = new ArrayList<_udf_invocation1>();				
			}
			return true;
		}
		return false;
	}

	public boolean visit(_udf_invocation1 n) {
		// do not visit the params of udf() calls
		return false;
	}

	public void endVisit(_udf_invocation1 n) {
		// look for udf()s where we need to typecast the params
		if("BLOB".equalsIgnoreCase(n.get_udf_inv_name().toString()) ||
		   "DBCLOB".equalsIgnoreCase(n.get_udf_inv_name().toString()) ||
		   "GRAPHIC".equalsIgnoreCase(n.get_udf_inv_name().toString()) ||
		   "VARGRAPHIC".equalsIgnoreCase(n.get_udf_inv_name().toString())) {
			udfList.add(n);
		}	
	}
	
	public List<_udf_invocation1> getUdfList() {
		return udfList;
	}
}
