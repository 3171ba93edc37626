/*
 * Gathers, in walk order, the table-name, sequence-name, select-expression and identifier nodes of
 * an SQL statement tree into one list. Identifiers whose text is enclosed in double quotes also go
 * into a second list. preVisit admits only the listed statement, query, clause, predicate and name
 * interfaces, so nodes off those paths are never examined. Each collected type returns false from
 * visit and is added in endVisit, so a name nested inside an already collected node is not added
 * again. Run accept with this visitor, then read the two getters.
 */
package com.hcl.products.test.it.dbgzagent.visitors;

import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.I_boolean;
import com.ibm.systemz.common.editor.execsql.ast.I_ct_view;
import com.ibm.systemz.common.editor.execsql.ast.I_dstat;
import com.ibm.systemz.common.editor.execsql.ast.I_farg;
import com.ibm.systemz.common.editor.execsql.ast.I_from_list;
import com.ibm.systemz.common.editor.execsql.ast.I_indexed_table_with_col_list;
import com.ibm.systemz.common.editor.execsql.ast.I_insert_spec;
import com.ibm.systemz.common.editor.execsql.ast.I_into_from;
import com.ibm.systemz.common.editor.execsql.ast.I_opt_set_clause;
import com.ibm.systemz.common.editor.execsql.ast.I_pred_ntry_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_pred_ntry_lst;
import com.ibm.systemz.common.editor.execsql.ast.I_predicate;
import com.ibm.systemz.common.editor.execsql.ast.I_query_expr;
import com.ibm.systemz.common.editor.execsql.ast.I_query_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_query_term;
import com.ibm.systemz.common.editor.execsql.ast.I_receiver;
import com.ibm.systemz.common.editor.execsql.ast.I_row_expr;
import com.ibm.systemz.common.editor.execsql.ast.I_rowexpr_item_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_searched_cond;
import com.ibm.systemz.common.editor.execsql.ast.I_sel_expr_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_seq_name;
import com.ibm.systemz.common.editor.execsql.ast.I_set_claus_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_sql_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_table_name;
import com.ibm.systemz.common.editor.execsql.ast.I_upd_src_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_upd_src_item;
import com.ibm.systemz.common.editor.execsql.ast.I_values_clause;
import com.ibm.systemz.common.editor.execsql.ast.I_view_name;
import com.ibm.systemz.common.editor.execsql.ast.I_where_clause;
import com.ibm.systemz.common.editor.execsql.ast.Isql2_identifier;
import com.ibm.systemz.common.editor.execsql.ast.Isql3_identifier;
import com.ibm.systemz.common.editor.execsql.ast.SQLIdentifier;
import com.ibm.systemz.common.editor.execsql.ast.SQL_Identifier;
import com.ibm.systemz.common.editor.execsql.ast.Table_name;
import com.ibm.systemz.common.editor.execsql.ast._sel_expr_cl0;
import com.ibm.systemz.common.editor.execsql.ast._seq_name;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IAst;

public class ToBeFormattedNodeVisitor extends AbstractVisitor{
	
	/**
	 * Both lists start empty and only grow, so the getters never return null; they hand back these
	 * same list objects.
	 */
	private List<ASTNode> qualifiedNameNodes = new ArrayList<ASTNode>();
	private List<ASTNode> doubleQuotedStringNodes = new ArrayList<ASTNode>();
	
	@Override
	public void unimplementedVisitor(String s)
	{
		
	}
	
	@Override
	public boolean preVisit(IAst n) {
		// A node matching none of these interfaces is skipped together with its subtree, so names
		// under any other node type are never collected.
		if (n instanceof I_sql_stmt || n instanceof I_query_stmt
				|| n instanceof I_query_expr || n instanceof I_query_term
				|| n instanceof I_into_from || n instanceof I_from_list
				|| n instanceof I_receiver || n instanceof I_table_name
				|| n instanceof I_row_expr || n instanceof I_rowexpr_item_cl
				|| n instanceof I_insert_spec || n instanceof I_values_clause
				|| n instanceof I_searched_cond || n instanceof I_where_clause
				|| n instanceof I_ct_view || n instanceof Isql3_identifier
				|| n instanceof I_view_name || n instanceof I_boolean
				|| n instanceof I_opt_set_clause || n instanceof I_set_claus_cl
				|| n instanceof I_upd_src_cl || n instanceof I_dstat
				|| n instanceof Isql2_identifier || n instanceof I_upd_src_item
				|| n instanceof I_indexed_table_with_col_list || n instanceof I_seq_name
				|| n instanceof I_farg || n instanceof I_predicate
				|| n instanceof I_pred_ntry_cl || n instanceof I_pred_ntry_lst
				|| n instanceof I_sel_expr_cl)
			return true;
		else 
			return false;
	}
	
	@Override
	public boolean visit(Table_name n) {
		// Returning false keeps the identifiers inside a table name from being collected
		// separately; endVisit still adds the whole Table_name.
		return false;
	}
	
	@Override
	public void endVisit(Table_name n) {
		qualifiedNameNodes.add(n);
	}

	@Override
	public boolean visit(_sel_expr_cl0 n) {
		return false;
	}

	@Override
	public void endVisit(_sel_expr_cl0 n) {
		qualifiedNameNodes.add(n);
	}
	
	@Override
	public boolean visit(_seq_name n) {
		return false;
	}
	
	@Override
	public void endVisit(_seq_name n) {
		qualifiedNameNodes.add(n);
	}
	
	@Override
	public boolean visit(SQL_Identifier n) {
		return false;
	}
	
	@Override
	public void endVisit(SQL_Identifier n) {
		qualifiedNameNodes.add(n);
		// DB2zAgentUtils judges the quoting from the node's full text; the node is already in
		// qualifiedNameNodes either way, so a quoted identifier ends up in both lists.
		if(DB2zAgentUtils.isSurroundedWithDoubleQuotes(n.toString())) {
			doubleQuotedStringNodes.add(n);
		}
	}
	
	@Override
	public boolean visit(SQLIdentifier n) {
		return false;
	}
	
	@Override
	public void endVisit(SQLIdentifier n) {
		// Handled the same way as SQL_Identifier: every SQLIdentifier is listed, and quoted ones
		// are listed in both lists.
		qualifiedNameNodes.add(n);
		if(DB2zAgentUtils.isSurroundedWithDoubleQuotes(n.toString())) {
			doubleQuotedStringNodes.add(n);
		}
	}

	/**
	 * Order follows the order in which each node's endVisit ran during the walk.
	 */
	public List<ASTNode> getQualifiedNameNodes() {
		return qualifiedNameNodes;
	}

	public List<ASTNode> getDoubleQuotedStringNodes() {
		return doubleQuotedStringNodes;
	}
	
	
}
