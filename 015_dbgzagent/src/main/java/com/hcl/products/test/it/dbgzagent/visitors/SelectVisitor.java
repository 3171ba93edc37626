/*
 * Walks a parsed embedded SQL SELECT tree and records what later steps need: the text of each
 * selected expression, the INTO host variables, the WHERE clause with its host variables, a count
 * of table references in FROM, and FOR UPDATE or read-only modifiers. preVisit lets the walk
 * continue only on the listed statement, query, select, FROM, WHERE and modifier node kinds. The
 * visit and endVisit methods fill the fields as the walk goes. The getters only read those fields,
 * so they hold results only after a traversal, and lists or sets for parts never seen stay null.
 */
package com.hcl.products.test.it.dbgzagent.visitors;

import com.hcl.products.test.it.dbgzagent.ParameterHandler;
import com.hcl.products.test.it.dbgzagent.utils.SQLCode;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.FullSelect;
import com.ibm.systemz.common.editor.execsql.ast.ISQLStatement;
import com.ibm.systemz.common.editor.execsql.ast.I_bool_term;
import com.ibm.systemz.common.editor.execsql.ast.I_field_nam_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_from_list;
import com.ibm.systemz.common.editor.execsql.ast.I_into_from;
import com.ibm.systemz.common.editor.execsql.ast.I_joined_table;
import com.ibm.systemz.common.editor.execsql.ast.I_query_mod;
import com.ibm.systemz.common.editor.execsql.ast.I_query_modlist;
import com.ibm.systemz.common.editor.execsql.ast.I_query_spec;
import com.ibm.systemz.common.editor.execsql.ast.I_query_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_sel_clause;
import com.ibm.systemz.common.editor.execsql.ast.I_sel_expr;
import com.ibm.systemz.common.editor.execsql.ast.I_sel_expr_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_select_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_sql_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_table_name;
import com.ibm.systemz.common.editor.execsql.ast.I_table_ref;
import com.ibm.systemz.common.editor.execsql.ast.I_where_clause;
import com.ibm.systemz.common.editor.execsql.ast.IntoFrom;
import com.ibm.systemz.common.editor.execsql.ast.Isql3_identifier;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast.SQLIdentifier;
import com.ibm.systemz.common.editor.execsql.ast.SelectStatement;
import com.ibm.systemz.common.editor.execsql.ast._from_list0;
import com.ibm.systemz.common.editor.execsql.ast._from_list1;
import com.ibm.systemz.common.editor.execsql.ast._query_mod0;
import com.ibm.systemz.common.editor.execsql.ast._query_mod1;
import com.ibm.systemz.common.editor.execsql.ast._query_mod3;
import com.ibm.systemz.common.editor.execsql.ast._query_mod7;
import com.ibm.systemz.common.editor.execsql.ast._query_stmt;
import com.ibm.systemz.common.editor.execsql.ast._sel_expr0;
import com.ibm.systemz.common.editor.execsql.ast._where_clause;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lpg.runtime.IAst;

public class SelectVisitor extends AbstractVisitor {

	private List<String> columnName;
	private List<String> intoColumnName;
	private List<QualifiedHostReference> intoColumnNameNode;

	private I_where_clause whereClause;
	private List<QualifiedHostReference> whereVariableNode;
	private List<String> whereVariableName;
	private boolean isQueryMod = false;
	/**
	 * Filled only while inside a FOR UPDATE OF modifier (see isQueryMod), so it stays null when no
	 * column list was given.
	 */
	private Set<String> forUpdateColumns;
	private boolean forUpdate = false;
	private boolean readOnly = false;
	/**
	 * Table references found in FROM; a join counts as two.
	 */
	private int fromTableRefCount = 0;
	private ASTNode intoFrom;

	public List<String> getWhereVariableNameList() {
		return whereVariableName;
	}

	public List<QualifiedHostReference> getWhereVariableNodeList() {
		return whereVariableNode;
	}

	public I_where_clause getWhereClause() {
		return whereClause;
	}

	public int getFromTableRefCount() {
		return this.fromTableRefCount;
	}

	/**
	 * Seeing both a read-only modifier and a FOR UPDATE modifier in one statement is reported as
	 * an SQLException built from the matching SQLCode, rather than returning the set.
	 */
	public Set<String> getForUpdateColumns() throws SQLException {
		if(this.readOnly && this.forUpdate) {
			final SQLCode sqlCode = SQLCode.FOR_UPDATE_CLAUSE_SPECIFIED_FOR_READ_ONLY_CURSOR;
			throw new SQLException(sqlCode.getReason(), sqlCode.getState(), sqlCode.getValue());
		}
		return this.forUpdateColumns;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public ASTNode getIntoNode() {
		return intoFrom;
	}

	@Override
	public void unimplementedVisitor(String s) {

	}

	/**
	 * Returns true only for the node kinds listed, so any other node is not entered. The select
	 * column list is created on the first accepted node, so endVisit(_sel_expr0) can add to it
	 * without a null check.
	 */
	public boolean preVisit(IAst element) {
		boolean isLegalClassForPreVisit = false;
		if (element instanceof ISQLStatement) {
			isLegalClassForPreVisit = true;
		} else if (element instanceof I_sql_stmt) {
			isLegalClassForPreVisit = true;
		} else if (element instanceof I_select_stmt) {
			isLegalClassForPreVisit = true;
		} else if (element instanceof I_query_stmt) {
			isLegalClassForPreVisit = true;
		} else if (element instanceof I_query_spec) {
			isLegalClassForPreVisit = true;
		} else if (element instanceof I_sel_clause) {
			isLegalClassForPreVisit = true;
		} else if (element instanceof I_sel_expr_cl) {
			isLegalClassForPreVisit = true;
		} else if (element instanceof I_sel_expr) {
			isLegalClassForPreVisit = true;
		} else if (element instanceof I_into_from) {
			isLegalClassForPreVisit = true;
		} else if (element instanceof I_where_clause) {
			isLegalClassForPreVisit = true;
		} else if (element instanceof I_bool_term) {
			isLegalClassForPreVisit = true;
		} else if (element instanceof I_from_list) {
			isLegalClassForPreVisit = true;
		} else if (element instanceof I_table_name) {
			isLegalClassForPreVisit = true;
		} else if (element instanceof Isql3_identifier) {
			isLegalClassForPreVisit = true;
		} else if (element instanceof I_query_mod) {
			isLegalClassForPreVisit = true;
		} else if (element instanceof I_query_modlist) {
			isLegalClassForPreVisit = true;
		} else if (element instanceof I_field_nam_cl) {
			isLegalClassForPreVisit = true;
		} else {
			isLegalClassForPreVisit = false;
		}
		if (isLegalClassForPreVisit) {
			if (this.columnName == null) {
				this.columnName = new ArrayList<>();
			}
		}
		return isLegalClassForPreVisit;
	}

	public boolean visit(_sel_expr0 n) {
		return true;
	}

	/**
	 * Runs once per select expression in source order, so the list keeps the column order of the
	 * SELECT, e.g. "A, B + 1" gives ["A", "B + 1"].
	 */
	public void endVisit(_sel_expr0 n) {
		// collect selected column name
		String column = n.toString();
		this.columnName.add(column);
	}

	/**
	 * A joined table counts as two references and returns false, so the _from_list nodes inside
	 * the join are not visited and counted again. A single table reference counts one and the walk
	 * goes on into it, e.g. FROM T gives 1 and FROM A JOIN B gives 2.
	 */
	public boolean visit(IntoFrom n) {
		if(n.get_from_list() instanceof I_joined_table) {
			this.fromTableRefCount += 2;
			return false;
		} else if(n.get_from_list() instanceof I_table_ref) {
			this.fromTableRefCount++;
		}
		return true;
	}

	/**
	 * Runs after the children, and reads the host variable clause of INTO through
	 * ParameterHandler, keeping both the names and the nodes.
	 */
	public void endVisit(IntoFrom n) {
		ParameterHandler helper = new ParameterHandler((ASTNode) n.get_host_cl());
		this.intoColumnName = helper.getParameterNames();
		this.intoColumnNameNode = helper.getParameters();
		this.intoFrom = n;
	}

	/**
	 * Counts one for this node's own table reference and one more when the nested list is itself a
	 * single table reference, so a list node holding two plain tables adds 2.
	 */
	public boolean visit(_from_list0 n) {
		if(n.get_table_ref() != null) {
			this.fromTableRefCount++;
		}
		if(n.get_from_list() instanceof I_table_ref) {
			this.fromTableRefCount++;
		}
		return true;
	}
	
	public boolean visit(_from_list1 n) {
		if(n.get_table_ref() != null) {
			this.fromTableRefCount++;
		}
		if(n.get_from_list() instanceof I_table_ref) {
			this.fromTableRefCount++;
		}
		return true;
	}

	/**
	 * Stored on entry and then walked, so the host variables inside it are collected in endVisit.
	 */
	public boolean visit(_where_clause n) {
		this.whereClause = n;
		return true;
	}

	public void endVisit(_where_clause n) {
		ParameterHandler helper = new ParameterHandler(n);
		this.whereVariableNode = helper.getParameters();
		this.whereVariableName = helper.getParameterNames();
	}

	public List<String> getIntoColumnNameList() {
		return this.intoColumnName;
	}

	public List<String> getColumnNameList() {
		return this.columnName;
	}

	public List<QualifiedHostReference> getIntoColumnNameNodeList() {
		return this.intoColumnNameNode;
	}
	
	/**
	 * Descends only for the top-level full select, directly under SelectStatement or _query_stmt.
	 * It returns false for any other full select, so nested selects add nothing to the collected
	 * columns or counts.
	 */
	public boolean visit(FullSelect n) {
		if(n.getParent() instanceof SelectStatement || n.getParent() instanceof _query_stmt) {
			return true;
		}
		ASTNode node = (ASTNode) n.getParent();
		while(!(node instanceof IntoFrom) && node != null) {
			node = (ASTNode) node.getParent();
		}
		
		return false;
	}
	
	/**
	 * Marks the statement read-only and skips the children.
	 */
	public boolean visit(_query_mod0 n) {
		this.readOnly = true;
		return false;
	}
	
	/**
	 * Sets isQueryMod so that identifiers met inside this modifier are taken as FOR UPDATE
	 * columns. endVisit clears it again, so identifiers elsewhere are ignored.
	 */
	public boolean visit(_query_mod1 n) {
		this.forUpdate = true;
		this.isQueryMod = true;
		return true;
	}
	
	public void endVisit(_query_mod1 n) {
		this.isQueryMod = false;
	}
	
	/**
	 * Marks FOR UPDATE without turning on column collection, so no column names are gathered under
	 * this modifier.
	 */
	public boolean visit(_query_mod3 n) {
		this.forUpdate = true;
		return true;
	}
	
	public boolean visit(_query_mod7 n) {
		this.readOnly = true;
		return false;
	}
	
	/**
	 * Returns false, so the children of an identifier are never walked. Duplicate column names
	 * collapse in the set.
	 */
	public boolean visit(SQLIdentifier n) {
		if(this.isQueryMod) {
			if(this.forUpdateColumns == null) {
				this.forUpdateColumns = new HashSet<String>();
			}
			this.forUpdateColumns.add(n.toString());
		}
		return false;
	}

}
