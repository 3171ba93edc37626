package com.hcl.products.test.it.dbgzagent.visitors;

import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.SQL_Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the column references (SQL_Identifier) of one MERGE clause in source order, which the
 * text rewrite of the clause relies on; the parts of a reference are not walked.
 */
public class ColumnMergeVisitor extends AbstractVisitor {

	private final List<SQL_Identifier> columns = new ArrayList<>();

	public List<SQL_Identifier> getColumns() {
		return columns;
	}

	@Override
	public void unimplementedVisitor(String s) {
	}

	@Override
	public boolean visit(SQL_Identifier n) {
		columns.add(n);
		// False stops the walk below this reference, so none of its parts is added as a column of
		// its own.
		return false;
	}
}
