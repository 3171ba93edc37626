/*
 * Holds one declared SQL cursor from an embedded SQL program: its name, its parsed SELECT or a
 * statement name (or neither, for a stored-procedure result set), and runtime state such as the
 * open cursor, fetched columns and debugger variables. Scroll sensitivity is set from the parsed
 * scroll qualifier, and rowset positioning is found on first request by walking the declaration's
 * option list with CursorOptionVisitor. Column names are derived lazily: each subselect is
 * rewritten to return no rows, and a database connection is asked for the result-set column names.
 * That lookup reads the controllers, schema id, connection and user names stored by
 * setRealDBConnectionAndBackendUserInfo, so those should be set before getColumnNames is first
 * called.
 */
package com.hcl.products.test.it.dbgzagent;

import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.sql.COBOLSQLStatementHandlerImpl;
import com.hcl.products.test.it.dbgzagent.sql.CallStoredProcedure;
import com.hcl.products.test.it.dbgzagent.sql.OpenCursor;
import com.hcl.products.test.it.dbgzagent.sql.Select;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.utils.SQLType4HostProgram;
import com.hcl.products.test.it.dbgzagent.visitors.SubSelectVisitor;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.I_csopt_list;
import com.ibm.systemz.common.editor.execsql.ast.I_query_modlist;
import com.ibm.systemz.common.editor.execsql.ast.I_query_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_scroll_qual;
import com.ibm.systemz.common.editor.execsql.ast.I_sql_stmt;
import com.ibm.systemz.common.editor.execsql.ast.SQLIdentifier;
import com.ibm.systemz.common.editor.execsql.ast.SelectStatement;
import com.ibm.systemz.common.editor.execsql.ast.SubSelect;
import com.ibm.systemz.common.editor.execsql.ast._csopt0;
import com.ibm.systemz.common.editor.execsql.ast._csopt1;
import com.ibm.systemz.common.editor.execsql.ast._csopt2;
import com.ibm.systemz.common.editor.execsql.ast._csopt3;
import com.ibm.systemz.common.editor.execsql.ast._csopt4;
import com.ibm.systemz.common.editor.execsql.ast._csopt5;
import com.ibm.systemz.common.editor.execsql.ast._csopt6;
import com.ibm.systemz.common.editor.execsql.ast._query_stmt;
import com.ibm.systemz.common.editor.execsql.ast._scroll_qual0;
import com.ibm.systemz.common.editor.execsql.ast._scroll_qual1;
import com.ibm.systemz.common.editor.execsql.ast._scroll_qual2;
import com.ibm.systemz.common.editor.execsql.ast._scroll_qual3;
import com.ibm.systemz.common.editor.execsql.ast._scroll_qual5;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lpg.runtime.IAst;

public class CursorDeclaration {
	private static final Logger logger = LoggerFactory.getLogger(CursorDeclaration.class);
	private String name;
	private SelectStatement selectStmt;
	private SQLIdentifier stmtName;
	private com.ibm.systemz.common.editor.execsql.ast.CursorDeclaration cursorDeclarationNode;
	private ParameterHandler helper;
	private List<String> columnNames;
	/**
	 * Keyed by Integer and kept in insertion order by the LinkedHashMap; the field is never
	 * reassigned, so callers fill this same map through getFetchedColumns.
	 */
	private Map<Integer, SQLType4HostProgram> fetchedColumns = new LinkedHashMap<Integer, SQLType4HostProgram>();
	private OpenCursor currentCursor;
	private DapVariable[] cursorVariables;
	private boolean isScroll;
	/**
	 * Stays true only until setSensitive runs; setSensitive(null) turns it false.
	 */
	private boolean isSensitive = true; // should assume Sensitive by default
	private boolean isStatic;
	/**
	 * Boxed so that null means the rowset option has not yet been looked up by
	 * isWithRowsetPositioning.
	 */
	private Boolean isWithRowsetPositioning;
	/**
	 * Set only by the name-only constructor; it makes getColumnNames hand back an empty,
	 * caller-filled list instead of querying a database.
	 */
	private boolean isUsedForStoreProcedure;
	private CallStoredProcedure belongsToStoredProcedure;
	/*locator name for associate locators*/
	private String locatorName;
	
	/* this JCC connection (if any) is generated from Real DB physical view */
	private Connection realDBConnection;
	private String realDBUserName;
	/* backend job user name */
	private String backendJobUserName;
	/* all controllers for each node */
	private List<DatabaseController> controllers;
	/* controller schema id */
	private String schemaId;

	/**
	 * Walks only the cursor declaration node and its option lists, since preVisit rejects every
	 * other node type. Each option visit returns false, so no option's children are entered.
	 * _csopt3 sets the rowset flag and _csopt2 clears it, so whichever of the two is visited last
	 * decides the result.
	 */
	class CursorOptionVisitor extends AbstractVisitor{
		private boolean isRowset = false;
		public boolean isRowset(){
			return isRowset;
		}
		@Override
		public void unimplementedVisitor(String s) {
		}

		/**
		 * @param node -
		 * @return true if node is a cursor declaration or a cursor option list
		 */
		@Override
		public boolean preVisit(IAst node) {
			if(node instanceof com.ibm.systemz.common.editor.execsql.ast.CursorDeclaration 
					|| node instanceof I_csopt_list){
				return true;
			}else{
				return false;
			}
		}
		@Override
		public boolean visit(_csopt0 node) {
			// don't even go in here
			return false;
		}
		@Override
		public boolean visit(_csopt1 node) {
			// don't even go in here
			return false;
		}
		@Override
		public boolean visit(_csopt2 node) {
			isRowset = false;
			return false;
		}
		@Override
		public boolean visit(_csopt3 node) {
			isRowset = true;
			return false;
		}
		@Override
		public boolean visit(_csopt4 node) {
			// don't even go in here
			return false;
		}
		@Override
		public boolean visit(_csopt5 node) {
			// don't even go in here
			return false;
		}
		@Override
		public boolean visit(_csopt6 node) {
			// don't even go in here
			return false;
		}
		
	}
	
	/**
	 * Used for a cursor declared over an inline SELECT; stmtName stays null.
	 */
	public CursorDeclaration(com.ibm.systemz.common.editor.execsql.ast.CursorDeclaration cursorDeclarationNode, String name,
			SelectStatement selectStmt) {
		this.cursorDeclarationNode = cursorDeclarationNode;
		this.name = name;
		this.selectStmt = selectStmt;
	}

	/**
	 * Used for a cursor declared over a statement name; selectStmt stays null, so getSql returns
	 * null, getSqlOffset returns -1 and getColumnNames returns null.
	 */
	public CursorDeclaration(com.ibm.systemz.common.editor.execsql.ast.CursorDeclaration cursorDeclarationNode, String name, SQLIdentifier stmtName) {
		this.cursorDeclarationNode = cursorDeclarationNode;
		this.name = name;
		this.stmtName = stmtName;
	}

	/**
	 * Leaves both the AST node and the select statement null.
	 */
	public CursorDeclaration(String name) {
		this.name = name;
		isUsedForStoreProcedure = true;
	}

	public SQLIdentifier getStmtName() {
		return stmtName;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Returns the SELECT text cut just before its query modifier list, if there is one. The cut
	 * length is the modifier list's start offset minus the statement's start offset. For example,
	 * a statement starting at offset 100 with modifiers at offset 140 yields its first 40
	 * characters. This relies on toString matching the source text character for character.
	 */
	public String getSql() {
		if (selectStmt != null) {
			I_query_stmt queryStmt = selectStmt.get_query_stmt();
			if (queryStmt instanceof _query_stmt) {
				I_query_modlist queryModlist = ((_query_stmt) queryStmt).get_query_modlist();
				if (queryModlist != null) {
					return selectStmt.toString().substring(0, queryModlist.getLeftIToken().getStartOffset() - selectStmt.getLeftIToken().getStartOffset());
				} else {
					return selectStmt.toString();
				}
			} else {
				return selectStmt.toString();
			}
		} else {
			return null;
		}
	}
	
	/* get the starting offset of sql associated with the CursorDeclaration */
	public int getSqlOffset() {
		// -1 signals that there is no select statement to locate.
		if (selectStmt != null) {
			return selectStmt.getLeftIToken().getStartOffset();
		} else {
			return -1;
		}
	}
	
	public SelectStatement getSelectStatement() {
		return selectStmt;
	}
	
	public OpenCursor getCurrentCursor() {
		return currentCursor;
	}

	public void setCurrentCursor(OpenCursor currentCursor) {
		this.currentCursor = currentCursor;
	}
	
	public com.ibm.systemz.common.editor.execsql.ast.CursorDeclaration getCursorDeclarationNode() {
		return cursorDeclarationNode;
	}

	/**
	 * Lazily creates the parameter handler for the select statement.
	 * 
	 * @return the parameter handler
	 */
	public ParameterHandler getHelper() {
		// Built once and reused; with no select statement it is built from null.
		if (helper == null) {
			helper = new ParameterHandler(selectStmt);
		}
		return helper;
	}

	public List<String> getColumnNames() {
		// Stored-procedure cursors get an empty list once, and later calls return that same list.
		if (isUsedForStoreProcedure) {
			if (columnNames == null) {
				columnNames = new ArrayList<String>();
			}			
		} else {
			// Computed only once it succeeds; if the lookup leaves columnNames null, later calls
			// try again.
			if (columnNames == null && selectStmt != null) {
				SubSelectVisitor subSelectVisitor = new SubSelectVisitor();
				selectStmt.accept(subSelectVisitor);
				List<SubSelect> subSelects = subSelectVisitor.getSubSelects();
				if (subSelects != null) {
					List<ASTNode> nodeToReplace = new ArrayList<ASTNode>();
					List<String> contentToReplace = new ArrayList<String>();
					for (SubSelect sel : subSelects) {
						// Each subselect gets a false predicate, so the query returns no rows but
						// keeps its column list. An existing WHERE clause is replaced whole, so
						// "SELECT A FROM T WHERE B = :H" becomes "SELECT A FROM T WHERE 0 = 1",
						// which also drops the host variable. Without a WHERE clause, the
						// predicate is appended after the select clause.
						if (sel.get_where_clause() != null) {
							nodeToReplace.add(sel.get_where_clause());
							contentToReplace.add("WHERE 0 = 1");
						} else {
							nodeToReplace.add(sel.get_sel_clause());
							contentToReplace.add(sel.get_sel_clause().toString() + " WHERE 0 = 1");
						}
					}
					// The trimmed text from getSql is paired with getSqlOffset, so replace can map
					// AST node offsets into this string.
					String sql = getSql();
					
					COBOLSQLStatementHandlerImpl select = new Select(selectStmt);
					try {
						sql = select.replace(sql, getSqlOffset(), (I_sql_stmt) selectStmt, nodeToReplace.toArray(new ASTNode[nodeToReplace.size()]), 
								contentToReplace.toArray(new String[contentToReplace.size()]));
					} catch (DB2zAgentException e) {
						// The failure is only logged; the unmodified text is still passed on for
						// the column lookup below.
						logger.log(Level.ERROR, e,e.getMessage());
					}
					getColumnNamesByMode(sql, select);
				}
			}
		}
		return columnNames;
	}
	
	/**
	 * In hybrid mode nothing happens and columnNames keeps its current value. Otherwise the first
	 * simulation-node controller is preferred: its virtual connection for schemaId is used, with
	 * the handler passed and the flag true. With no simulation controller, the real database
	 * connection is used, with the flag false and no handler.
	 */
	private void getColumnNamesByMode(String sql, COBOLSQLStatementHandlerImpl select) {
		boolean inHybridMode = select.checkIfControllersInBybridMode("CursorDeclaration.getColumnNames", controllers);
		DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
		if(!inHybridMode){
			if (simulationController != null) {
				try {		
					DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(simulationController, schemaId);
					// A null handler leaves columnNames unset, so getColumnNames will try again on
					// its next call.
					if (handler != null) {
						columnNames = select.getResultSetColumnName(sql, handler.getVirtualConnection(),
								this.realDBUserName, this.backendJobUserName, true, handler);
					}
				} catch(SQLException e) {
					// The SQLException is logged and not rethrown, so callers still get
					// columnNames, which may be null.
					logger.log(Level.ERROR, e,
							MessageFormat.format(GHMessages.CursorDeclaration_3,
							e.getMessage()));
				}
			} else {
				columnNames = select.getResultSetColumnName(sql,
					this.realDBConnection, this.realDBUserName,
					this.backendJobUserName, false, null);
			}
		}
	}

	public Map<Integer, SQLType4HostProgram> getFetchedColumns() {
		return fetchedColumns;
	}

	public void setScroll(boolean scroll) {
		this.isScroll = scroll;
	}
	
	public boolean isScroll() {
		return isScroll;
	}
	
	public boolean isSensitive() {
		return isSensitive;
	}
	
	/**
	 * isStatic starts false, so a cursor counts as dynamic until setSensitive marks it static.
	 */
	public boolean isDynamic() {
		return !isStatic;
	}
	
	/**
	 * Maps the scroll qualifier node type onto the two flags. _scroll_qual0 makes the cursor
	 * insensitive and leaves isStatic as it was. _scroll_qual1 gives sensitive static,
	 * _scroll_qual2 sets sensitive only, and _scroll_qual3 and _scroll_qual5 give sensitive
	 * dynamic. Any other qualifier type changes neither flag.
	 */
	public void setSensitive(I_scroll_qual sensitiveOpt) {
		if (sensitiveOpt != null) {
			// Sensitivity related Nodes in the AST
			if (sensitiveOpt instanceof _scroll_qual0) {
				isSensitive = false;
			} else if (sensitiveOpt instanceof _scroll_qual1) {
				isSensitive = true;
				isStatic = true;
			} else if (sensitiveOpt instanceof _scroll_qual2) {
				isSensitive = true;
			} else if (sensitiveOpt instanceof _scroll_qual3) {
				isSensitive = true;
				isStatic = false;
			} else if (sensitiveOpt instanceof _scroll_qual5) {
				isSensitive = true;
				isStatic = false;
			}
		} else {
			// default "No sensitive option"
			isSensitive = false;
			isStatic = true;
		}
	}
	
	public DapVariable[] getCursorVariables() {
		return cursorVariables;
	}

	public void setCursorVariables(DapVariable[] cursorVariables) {
		this.cursorVariables = cursorVariables;
	}
	public boolean isWithRowsetPositioning() {
		// Computed by walking the declaration node on the first call, then cached in the boxed
		// field.
		if(isWithRowsetPositioning==null){
			CursorOptionVisitor csoptVisitor = new CursorOptionVisitor();
			this.cursorDeclarationNode.accept(csoptVisitor);
			isWithRowsetPositioning = csoptVisitor.isRowset();			
		}
		return isWithRowsetPositioning;
		
	}
	
	public boolean isUsedForStoreProcedure() {
		return isUsedForStoreProcedure;
	}
	
	public void setBelongsToStoredProcedure(CallStoredProcedure belongsToStoredProcedure) {
		this.belongsToStoredProcedure = belongsToStoredProcedure;
	}
	
	public CallStoredProcedure getBelongsToStoredProcedure() {
		return belongsToStoredProcedure;
	}

	/* set the real DB backend connection objects */
	public void setRealDBConnectionAndBackendUserInfo(
			List<DatabaseController> controllers,
			String schemaId,
			DB2zAgentImpl.ConnectionParamsFromRITPhysicalView conParam,
			String backendJobUserName) {
		// A null conParam keeps any earlier connection and database user name, while the job user,
		// controllers and schema id are always replaced.
		if (conParam != null) {
			this.realDBConnection = conParam.getConnection();
			this.realDBUserName = conParam.getUserName();
		}
		this.backendJobUserName = backendJobUserName;
		this.controllers = controllers;
		this.schemaId = schemaId;
	}

	public String getLocatorName() {
		return locatorName;
	}

	public void setLocatorName(String locatorName) {
		this.locatorName = locatorName;
	}
}
