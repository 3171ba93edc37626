/*
 * Walks a parsed embedded SQL statement tree and turns the statement it finds into one
 * COBOLSQLStatementHandler, or records a cursor declaration as a CursorDeclaration. preVisit
 * limits the walk to statement, declaration and sequence-expression nodes. For each statement
 * type, visit decides whether its children are walked, and endVisit builds the matching handler
 * from the node. Because endVisit runs after the children, an outer statement's handler replaces
 * any handler set while walking inside it, so the last assignment is what getStatementHandler
 * returns. Callers run the tree's accept with this visitor, then read getStatementHandler or
 * getCurosr; both stay null if nothing set them.
 */
package com.hcl.products.test.it.dbgzagent.visitors;

import com.hcl.products.test.it.dbgzagent.CursorDeclaration;
import com.hcl.products.test.it.dbgzagent.ParameterHandler;
import com.hcl.products.test.it.dbgzagent.sql.Allocate;
import com.hcl.products.test.it.dbgzagent.sql.Alter;
import com.hcl.products.test.it.dbgzagent.sql.Associate;
import com.hcl.products.test.it.dbgzagent.sql.COBOLSQLStatementHandler;
import com.hcl.products.test.it.dbgzagent.sql.CallStoredProcedure;
import com.hcl.products.test.it.dbgzagent.sql.CloseCursor;
import com.hcl.products.test.it.dbgzagent.sql.Commit;
import com.hcl.products.test.it.dbgzagent.sql.Create;
import com.hcl.products.test.it.dbgzagent.sql.Delete;
import com.hcl.products.test.it.dbgzagent.sql.Drop;
import com.hcl.products.test.it.dbgzagent.sql.Execute;
import com.hcl.products.test.it.dbgzagent.sql.ExecuteImmediate;
import com.hcl.products.test.it.dbgzagent.sql.Fetch;
import com.hcl.products.test.it.dbgzagent.sql.Insert;
import com.hcl.products.test.it.dbgzagent.sql.Merge;
import com.hcl.products.test.it.dbgzagent.sql.OpenCursor;
import com.hcl.products.test.it.dbgzagent.sql.OtherCommonSQLStatement;
import com.hcl.products.test.it.dbgzagent.sql.Prepare;
import com.hcl.products.test.it.dbgzagent.sql.ReleaseSavepoint;
import com.hcl.products.test.it.dbgzagent.sql.Rollback;
import com.hcl.products.test.it.dbgzagent.sql.RollbackSavepoint;
import com.hcl.products.test.it.dbgzagent.sql.Savepoint;
import com.hcl.products.test.it.dbgzagent.sql.Select;
import com.hcl.products.test.it.dbgzagent.sql.Sequence;
import com.hcl.products.test.it.dbgzagent.sql.Set;
import com.hcl.products.test.it.dbgzagent.sql.Update;
import com.hcl.products.test.it.dbgzagent.sql.ValuesInto;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.AllocateStatement;
import com.ibm.systemz.common.editor.execsql.ast.CloseStatement;
import com.ibm.systemz.common.editor.execsql.ast.DeleteStatement;
import com.ibm.systemz.common.editor.execsql.ast.FetchStatement;
import com.ibm.systemz.common.editor.execsql.ast.ISQLStatement;
import com.ibm.systemz.common.editor.execsql.ast.I_alter_stat;
import com.ibm.systemz.common.editor.execsql.ast.I_create_stat;
import com.ibm.systemz.common.editor.execsql.ast.I_dclation;
import com.ibm.systemz.common.editor.execsql.ast.I_drop_stat;
import com.ibm.systemz.common.editor.execsql.ast.I_scroll_qual;
import com.ibm.systemz.common.editor.execsql.ast.I_searched_cond;
import com.ibm.systemz.common.editor.execsql.ast.I_seq_expr;
import com.ibm.systemz.common.editor.execsql.ast.I_sql_stmt;
import com.ibm.systemz.common.editor.execsql.ast.InsertStatement;
import com.ibm.systemz.common.editor.execsql.ast.OpenStatement;
import com.ibm.systemz.common.editor.execsql.ast.SQLStmt;
import com.ibm.systemz.common.editor.execsql.ast.SelectStatement;
import com.ibm.systemz.common.editor.execsql.ast.UpdateStatement;
import com.ibm.systemz.common.editor.execsql.ast._alt_sequence;
import com.ibm.systemz.common.editor.execsql.ast._alt_view;
import com.ibm.systemz.common.editor.execsql.ast._alter_index_with_options;
import com.ibm.systemz.common.editor.execsql.ast._assoc_stmt;
import com.ibm.systemz.common.editor.execsql.ast._call_stmt0;
import com.ibm.systemz.common.editor.execsql.ast._call_stmt1;
import com.ibm.systemz.common.editor.execsql.ast._commit_stmt0;
import com.ibm.systemz.common.editor.execsql.ast._commit_stmt1;
import com.ibm.systemz.common.editor.execsql.ast._ct_sequence;
import com.ibm.systemz.common.editor.execsql.ast._ct_view1;
import com.ibm.systemz.common.editor.execsql.ast._drop_stat;
import com.ibm.systemz.common.editor.execsql.ast._dstat16;
import com.ibm.systemz.common.editor.execsql.ast._execimm_stmt;
import com.ibm.systemz.common.editor.execsql.ast._execute_stmt0;
import com.ibm.systemz.common.editor.execsql.ast._execute_stmt1;
import com.ibm.systemz.common.editor.execsql.ast._execute_stmt2;
import com.ibm.systemz.common.editor.execsql.ast._merge_stmt;
import com.ibm.systemz.common.editor.execsql.ast._prepare_stmt0;
import com.ibm.systemz.common.editor.execsql.ast._release_stmt6;
import com.ibm.systemz.common.editor.execsql.ast._rollbak_stmt0;
import com.ibm.systemz.common.editor.execsql.ast._rollbak_stmt1;
import com.ibm.systemz.common.editor.execsql.ast._rollbak_svpt0;
import com.ibm.systemz.common.editor.execsql.ast._rollbak_svpt1;
import com.ibm.systemz.common.editor.execsql.ast._scroll_qual4;
import com.ibm.systemz.common.editor.execsql.ast._set_stmt;
import com.ibm.systemz.common.editor.execsql.ast._svpt_stmt;
import com.ibm.systemz.common.editor.execsql.ast._values_into_stmt;

import lpg.runtime.IAst;

public class StatementVisitor extends AbstractVisitor {
    /**
     * Handler built for the most recently ended statement node; every assignment overwrites it, so
     * one visitor instance holds a single result.
     */
    private COBOLSQLStatementHandler stmtHandler = null;
	/**
	 * Set only by the cursor-declaration endVisit and kept apart from stmtHandler, so walking a
	 * cursor declaration does not replace a statement handler.
	 */
	private CursorDeclaration cursor = null;
	
   
    /**
     * Left empty so node types with no override here pass through the default visit methods
     * without any action.
     */
    @Override
    public void unimplementedVisitor(final String s) {
        ;
    }
    
    @Override
    public boolean preVisit(final IAst element)
    {
    	// A node failing this test is skipped together with everything beneath it, so a statement
    	// node is only seen if it is reachable through a chain of these interface types.
    	if ((element instanceof ISQLStatement)||(element instanceof I_sql_stmt)||(element instanceof I_dclation)
    			||(element instanceof I_seq_expr))
    	return true;
    	else
    	return false;
    
    }
    
    @Override
    public boolean visit(final OpenStatement n) {
    	// Returning false skips the cursor-name children; endVisit still runs and reads the name
    	// straight from the node.
    	return false;
    }
    @Override
    public void endVisit(final OpenStatement n) {
    	String cursorName = n.get_cursor_name().toString();
    	stmtHandler = new OpenCursor(cursorName,n);
     	
     
    }
    
    @Override
    public boolean visit(final CloseStatement s) {
    	return false;
    }
    @Override
    public void endVisit(final CloseStatement n) {
    	String cursorName = n.get_cursor_name().toString();
    	stmtHandler = new CloseCursor(cursorName,n);
     
    }
    
    @Override
    public boolean visit(final FetchStatement s) {
    	// Unlike OPEN and CLOSE, children are walked here; any handler set inside them is
    	// overwritten when endVisit for the fetch runs afterwards.
    	return true;
    }
    @Override
    public void endVisit(final FetchStatement n) {
    	String cursorName = n.get_cursor_name().toString();
    	// The fetch's host-variable clause is wrapped in a ParameterHandler and passed to the
    	// Fetch handler along with the cursor name.
    	ParameterHandler helper = new ParameterHandler((ASTNode) n.get_host_cl());
    	stmtHandler = new Fetch(cursorName,n,helper);
    	
     
    }
    @Override
    public boolean visit(final com.ibm.systemz.common.editor.execsql.ast.CursorDeclaration c)
    {
    	return true;
    }
    @Override
	public void endVisit(final com.ibm.systemz.common.editor.execsql.ast.CursorDeclaration c)
    {
    	String cursorName = c.get_cursor_dclid().toString();
    	// A cursor is declared either over an inline select or over a statement name; the select
    	// form wins when both getters return non-null, and if neither is present cursor keeps its
    	// earlier value.
    	if(c.get_select_stmt() != null) {
    		cursor = new CursorDeclaration(c, cursorName, c.get_select_stmt());
    	}
    	else if(c.get_stmt_name() != null) {
    		cursor = new CursorDeclaration(c, cursorName, c.get_stmt_name());
    	}
    	if(c.get_scroll_opt() != null) {
    		I_scroll_qual scroll_qual = c.get_scroll_opt().get_scroll_qual();
    		// The _scroll_qual4 form marks the cursor as not scrollable and every other scroll
    		// qualifier marks it scrollable; the qualifier itself is then passed on whole for the
    		// sensitivity setting.
    		if(scroll_qual instanceof _scroll_qual4) {
    			cursor.setScroll(false);
    		}
    		else {
    			cursor.setScroll(true);
    		}
    		cursor.setSensitive(scroll_qual);
    	}
    	
    }
    @Override
    public boolean visit(final ASTNode n) {
    	return true;
    }
    
    

    /**
     * Returns the handler from the last statement endVisit of the walk, or null when no statement
     * node matched.
     */
    public COBOLSQLStatementHandler getStatementHandler() {
    	return stmtHandler;
    }
    
    /**
     * Returns the cursor built from the last cursor declaration seen, or null when there was none.
     */
    public CursorDeclaration getCurosr() {
    	return cursor;
    }
    
    /*******************************start others************************************/
    
    @Override
    public boolean visit(final SelectStatement n) {
    	// Children are walked, but the Select handler set in endVisit replaces anything assigned
    	// below it.
    	return true;
    }
    @Override
    public void endVisit(final SelectStatement n) {
    	stmtHandler = new Select(n);  	
     
    }
    
    @Override
    public boolean visit(final InsertStatement n) {
    	return true;
    }
    @Override
    public void endVisit(final InsertStatement n) {
    	stmtHandler = new Insert(n);  	
    }
    
    @Override
    public boolean visit(final UpdateStatement n) {
    	// Children are skipped; endVisit analyses the search condition separately with its own
    	// SearchedConditionVisitor.
    	return false;
    }
    @Override
    public void endVisit(final UpdateStatement n) {
    	// A fresh SearchedConditionVisitor walks only the search condition and yields the where
    	// clause, the where-current-cursor value, the row index or row index variable, and the set
    	// clause.
    	SearchedConditionVisitor searchCondVisitor = new SearchedConditionVisitor();
    	I_searched_cond cond = n.get_searched_cond();
    	// With no search condition the single-argument Update constructor is used instead.
    	if (cond != null) {
    		cond.accept(searchCondVisitor);
    		// A non-negative numeric row index is preferred; otherwise the variable form is
    		// passed, e.g. a getRowIndex() of -1 fails the test and selects getRowIndexVariable().
    		if(searchCondVisitor.getRowIndex() >= 0) {
    			stmtHandler = new Update(n, searchCondVisitor.getWhereClause(), 
    				searchCondVisitor.getWhereCureentCursor(), searchCondVisitor.getRowIndex(), searchCondVisitor.getSetClause());
    		}
    		else {
    			stmtHandler = new Update(n, searchCondVisitor.getWhereClause(), searchCondVisitor.getWhereCureentCursor(), 
    				searchCondVisitor.getRowIndexVariable(), searchCondVisitor.getSetClause());
    		}	
    	}
    	else
    		stmtHandler = new Update(n);	
    
    }
    
    
    @Override
    public boolean visit(final DeleteStatement n) {
    	return false;
    }
    @Override
    public void endVisit(final DeleteStatement n) {
    	SearchedConditionVisitor searchCondVisitor = new SearchedConditionVisitor();
    	I_searched_cond cond = n.get_searched_cond();
    	if (cond != null) {
    		cond.accept(searchCondVisitor);
    		// Unlike UPDATE, the row index variable is checked first here, and the numeric row
    		// index is used only when that variable is null.
    		if(searchCondVisitor.getRowIndexVariable() != null) {
    			stmtHandler = new Delete(n, searchCondVisitor.getWhereCureentCursor(),searchCondVisitor.getRowIndexVariable());
    		}
    		else {
    			stmtHandler = new Delete(n, searchCondVisitor.getWhereCureentCursor(), searchCondVisitor.getRowIndex());
    		}	
    	}
    	else
    		stmtHandler = new Delete(n);  
     
    }
    @Override
    public boolean visit(final _ct_view1 n) {
    	return false;
    }
    @Override
    public void endVisit(final _ct_view1 n) {
    	stmtHandler = new OtherCommonSQLStatement(n);  	
     
    }
    
    /**
     * When a _drop_stat is the DDL statement of a SQLStmt, that SQLStmt's visit returns false, so
     * this method is not reached from there; endVisit(SQLStmt) builds Drop or Sequence instead.
     */
    @Override
    public boolean visit(final _drop_stat n) {
    	return false;
    }
    @Override
    public void endVisit(final _drop_stat n) {
    	stmtHandler = new OtherCommonSQLStatement(n);  	
     
    }
    
    @Override
    public boolean visit(final _call_stmt0 s) {
   	    // The CALL handler is built in visit rather than endVisit; returning false skips the
   	    // arguments, so nothing beneath can overwrite it.
   	    stmtHandler = new CallStoredProcedure(s);  	
    	return false;
    }
    
    @Override
    public boolean visit(final _call_stmt1 s) {
    	stmtHandler = new CallStoredProcedure(s);  	
    return false;
    }

    @Override
    public boolean visit(final _alter_index_with_options n) {
    	return false;
    }
    
    @Override
    public void endVisit(final _alter_index_with_options n) {
    	// Index alters reached directly get the generic OtherCommonSQLStatement handler rather
    	// than Alter.
    	stmtHandler = new OtherCommonSQLStatement(n);  	
     
    }
    
    @Override
    public boolean visit(final _alt_view n) {
    	return false;
    }
    
    @Override
    public void endVisit(final _alt_view n) {
    	stmtHandler = new OtherCommonSQLStatement(n);  	
     
    }
    
    @Override
    public boolean visit(final _merge_stmt n) {
    	return false;
    }
    @Override
    public void endVisit(final _merge_stmt n) {
    	stmtHandler = new Merge(n);
    }
    
    @Override
    public boolean visit(final _prepare_stmt0 n) {
    	return false;
    }
    @Override
    public void endVisit(final _prepare_stmt0 n) {
    	stmtHandler = new Prepare(n);
    }
    
    /**
     * Three EXECUTE grammar forms map to the same Execute handler.
     */
    @Override
    public boolean visit(final _execute_stmt0 n) {
    	return false;
    }
    @Override
    public void endVisit(final _execute_stmt0 n) {
    	stmtHandler = new Execute(n);
     
    }
    
    @Override
    public boolean visit(final _execute_stmt1 n) {
    	return false;
    }
    @Override
    public void endVisit(final _execute_stmt1 n) {
    	stmtHandler = new Execute(n);
     
    }
    
    @Override
    public boolean visit(final _execute_stmt2 n) {
    	return false;
    }
    @Override
    public void endVisit(final _execute_stmt2 n) {
    	stmtHandler = new Execute(n);
     
    }
    
    @Override
    public boolean visit(final _execimm_stmt n) {
    	return false;
    }
    @Override
    public void endVisit(final _execimm_stmt n) {
    	stmtHandler = new ExecuteImmediate(n);
     
    }
    
    @Override
    public boolean visit(final _values_into_stmt n) {
    	return false;
    }
    @Override
    public void endVisit(final _values_into_stmt n) {
    	stmtHandler = new ValuesInto(n);
     
    }
    
    @Override
    public boolean visit(final _alt_sequence n) {
    	return false;
    }
		
    @Override
    public void endVisit(final _alt_sequence n) {
    	stmtHandler = new Sequence(n);
    }
    
    /**
     * Both commit forms build Commit; the rollback and rollback-to-savepoint forms below are
     * paired the same way.
     */
    @Override
    public boolean visit(final _commit_stmt0 n) {
    	return false;
    }
		
    @Override
    public void endVisit(final _commit_stmt0 n) {
    	stmtHandler = new Commit(n);
    }
    
    @Override
    public boolean visit(final _commit_stmt1 n) {
    	return false;
    }
		
    @Override
    public void endVisit(final _commit_stmt1 n) {
    	stmtHandler = new Commit(n);
    }
    
    @Override
    public boolean visit(final _rollbak_stmt0 n) {
    	return false;
    }
    
    @Override
    public void endVisit(final _rollbak_stmt0 n) {
    	stmtHandler = new Rollback(n);
    }
    
    @Override
    public boolean visit(final _rollbak_stmt1 n) {
    	return false;
    }
    
    @Override
    public void endVisit(final _rollbak_stmt1 n) {
    	stmtHandler = new Rollback(n);
    }
    
    @Override
    public boolean visit(final _svpt_stmt n) {
    	return false;
    }
    
    @Override
    public void endVisit(final _svpt_stmt n) {
    	stmtHandler = new Savepoint(n);
    }
    
    @Override
    public boolean visit(final _release_stmt6 n) {
    	return false;
    }
    
    @Override
    public void endVisit(final _release_stmt6 n) {
    	stmtHandler = new ReleaseSavepoint(n);
    }
    
    @Override
    public boolean visit(final _rollbak_svpt0 n) {
    	return false;
    }
    
    @Override
    public void endVisit(final _rollbak_svpt0 n) {
    	stmtHandler = new RollbackSavepoint(n);
    }
    
    @Override
    public boolean visit(final _rollbak_svpt1 n) {
    	return false;
    }
    
    @Override
    public void endVisit(final _rollbak_svpt1 n) {
    	stmtHandler = new RollbackSavepoint(n);
    }

    @Override
    public boolean visit(final SQLStmt n) {
    	// When a DDL statement is present, children are skipped and endVisit picks the handler by
    	// DDL type; otherwise the walk descends, so the nested statement's own endVisit sets the
    	// handler.
    	if(n.get_ddl_stmt() != null)
    		return false;
    	else
    		return true;
    }

    @Override
    public void endVisit(final SQLStmt n) {
    	// With no DDL statement nothing is assigned here, leaving the handler set by the nested
    	// statement untouched.
    	if (n.get_ddl_stmt() != null) {
    		if (n.get_ddl_stmt() instanceof I_alter_stat)
    		{   
    			// Sequence alters, sequence creates and _dstat16 drops all go to Sequence; other
    			// alters, creates and drops go to Alter, Create and Drop.
    			if(n.get_ddl_stmt() instanceof _alt_sequence)
    			{
    				stmtHandler = new Sequence((_alt_sequence)n.get_ddl_stmt());
    				
    			}
    			else stmtHandler = new Alter((I_alter_stat)n.get_ddl_stmt());
    		}
    		else if (n.get_ddl_stmt() instanceof I_create_stat)
    		{
    			if(n.get_ddl_stmt() instanceof _ct_sequence)
    			{
    				stmtHandler = new Sequence((_ct_sequence)n.get_ddl_stmt());
    			}
    			else	stmtHandler = new Create((I_create_stat) n.get_ddl_stmt());
    		}
    		else if (n.get_ddl_stmt() instanceof I_drop_stat)
    		{
    			// Any I_drop_stat is cast to _drop_stat here, so this branch expects that concrete
    			// class.
    			_drop_stat m = (_drop_stat) n.get_ddl_stmt();
    			if(m.get_dstat() instanceof _dstat16)
    		
    			{
    				stmtHandler = new Sequence((_drop_stat) n.get_ddl_stmt());
    			}
    			else	stmtHandler = new Drop((_drop_stat) n.get_ddl_stmt());
    		}
    	}
    }

    @Override
    public boolean visit(final _assoc_stmt n) {
    	return false;
    }
    
    @Override
    public void endVisit(final _assoc_stmt n) {
    	stmtHandler = new Associate(n);
    }
    
    @Override
    public boolean visit(final AllocateStatement n) {
    	return false;
    }
    
    @Override
    public void endVisit(final AllocateStatement n) {
    	// Each name stays null when its part is absent from the statement.
    	String cursorName = null;
    	String pName = null;
    	if(n.get_cursor_dclid() != null)
    		cursorName = n.get_cursor_dclid().toString();
    	if(n.get_rslocv() != null)
    	{
    		pName = n.get_rslocv().toString();
    		// The first character of the locator text is dropped, e.g. ":LOC1" becomes "LOC1".
    		pName = pName != null ? pName.substring(1) : "";
    	}
    	stmtHandler = new Allocate(n, cursorName, pName);
    }

    
    /**
     * Only endVisit is overridden, so the inherited visit decides whether the set statement's
     * children are walked before this handler replaces anything set beneath it.
     */
    @Override
    public void endVisit(final _set_stmt n) {
        stmtHandler = new Set(n);
    }

}
/*******************************end others************************************/
