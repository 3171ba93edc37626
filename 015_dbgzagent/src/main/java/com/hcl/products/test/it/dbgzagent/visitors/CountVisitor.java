package com.hcl.products.test.it.dbgzagent.visitors;

import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.I_n_rows;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast._for_n_rows;
import com.ibm.systemz.common.editor.execsql.ast._integer;

/**
 * Reads the FOR n ROWS clause of a FETCH: a literal count, or the host variable that holds it. The
 * count stays 0 when the clause names a variable or is absent.
 */
public class CountVisitor extends AbstractVisitor {

	private int count;
	private String countVariableName;

	public int getCount() {
		return count;
	}

	/**
	 * The host variable's name without its leading colon, or null when the count is a literal.
	 */
	public String getCountVariableName() {
		return countVariableName;
	}

	@Override
	public void unimplementedVisitor(String s) {
	}

	@Override
	public boolean visit(_for_n_rows n) {
		I_n_rows rows = n.get_n_rows();
		if (rows instanceof _integer) {
			// Only a literal sets count; a literal beyond the int range makes parseInt throw
			// NumberFormatException.
			count = Integer.parseInt(rows.toString());
		} else if (rows instanceof QualifiedHostReference) {
			String name = rows.toString();
			// ":N" gives "N"; a name without the colon is kept as it is.
			countVariableName = name.startsWith(":") ? name.substring(1) : name;
		}
		return false;
	}
}
