/*
 * Walks an SQL tree to find sequence expressions and what they relate to. For a _seq_expr2 it
 * records the node and the column it is assigned to. For a _seq_expr3 it records the node and its
 * sequence name. It also records the table name with spaces removed. Finding the column for a row
 * assignment needs the update column list, which is stored in endVisit(_field_nam_cl_update0), so
 * that list must be ended before the sequence expression is. Getters return null for anything not
 * found.
 */
package com.hcl.products.test.it.dbgzagent.visitors;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.ASTNodeToken;
import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.Table_name;
import com.ibm.systemz.common.editor.execsql.ast._field_nam_cl_update0;
import com.ibm.systemz.common.editor.execsql.ast._row_expr0;
import com.ibm.systemz.common.editor.execsql.ast._seq_expr0;
import com.ibm.systemz.common.editor.execsql.ast._seq_expr2;
import com.ibm.systemz.common.editor.execsql.ast._seq_expr3;
import com.ibm.systemz.common.editor.execsql.ast._single_col_upd0;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IAst;

public class SequenceVisitor extends AbstractVisitor {

	private static final Logger log = LoggerFactory.getLogger(SequenceVisitor.class);

	private static final String COMMA = ",";

	/**
	 * Column names from the update column list, split on commas and possibly padded with spaces.
	 */
	private String field_nam_cl_update0[] = null;

	private String _seq_expr2_column_name = null;

	private _seq_expr2 _seq_expr2 = null;

	private _seq_expr3 _seq_expr3 = null;

	private String _seq_expr3_squence_name = null;

	private String tableName = null;

	@Override
	public void unimplementedVisitor(String s) {

	}

	public boolean preVisit(IAst node) {
		return true;
	}

	public boolean visit(_seq_expr0 node) {
		return true;
	}

	public void endVisit(_seq_expr0 node) {
		log.log(Level.ERROR, node.toString());
	}

	public boolean visit(_field_nam_cl_update0 node) {
		return false;
	}

	public void endVisit(_field_nam_cl_update0 node) {
		// Splits the raw text, e.g. "A, B" gives ["A", " B"], and the padding is trimmed where an
		// entry is used.
		field_nam_cl_update0 = node.toString().split(COMMA);
	}

	public boolean visit(_seq_expr2 seq2) {
		return false;
	}

	/**
	 * In a single column update the column is the parent's first child. In a row expression the
	 * expression's position among the parent's non-token children, which skips separators, picks
	 * the column at the same index, e.g. columns "A, B" with row (1, seq) gives "B". Without a
	 * stored column list the column name is left unchanged, but the expression is still kept.
	 */
	public void endVisit(_seq_expr2 seq2) {
		List<String> list = new ArrayList<String>();
		if (seq2.getParent() instanceof _single_col_upd0) {
			_seq_expr2 = seq2;
			_seq_expr2_column_name = seq2.getParent().getAllChildren().get(0).toString();
		} else if (seq2.getParent() instanceof _row_expr0) {
			for (ASTNode child : seq2.getParent().getChildren()) {
				if (!(child instanceof ASTNodeToken)) {
					list.add(child.toString());
				}
			}
			String nodes[] = list.toArray(new String[list.size()]);

			// the column name sits at the same position as the expression in the row
			for (int i = 0; i < nodes.length; i++) {
				if (nodes[i].equals(seq2.toString())) {
					if (field_nam_cl_update0 != null) {
						_seq_expr2_column_name = field_nam_cl_update0[i].trim();
						break;
					}
				}
			}
			_seq_expr2 = seq2;
		}
		return;
	}

	public boolean visit(Table_name table) {
		return false;
	}

	public void endVisit(Table_name table) {
		// Removes every space, so "S . T" becomes "S.T".
		this.tableName = table.toString().replace(" ", "");
	}

	public boolean visit(_seq_expr3 seq3) {
		log.log(Level.ERROR, seq3.toString());
		return true;
	}

	public void endVisit(_seq_expr3 seq3) {
		this._seq_expr3 = seq3;
		// Only the last _seq_expr3 ended is kept, along with its sequence name.
		this._seq_expr3_squence_name = seq3.get_seq_name().toString();
	}

	public String getSequenceColumnName() {
		return this._seq_expr2_column_name;
	}

	public String getSequenceExpression2() {
		if (_seq_expr2 == null)
			return null;
		else
			return this._seq_expr2.toString();
	}

	public String getSequenceExpression3() {
		if (_seq_expr3 == null)
			return null;
		else
			return this._seq_expr3.toString();
	}

	public String getSequenceNameInExpression3() {
		return this._seq_expr3_squence_name;
	}

	public String getTableName() {
		return this.tableName;
	}

}
