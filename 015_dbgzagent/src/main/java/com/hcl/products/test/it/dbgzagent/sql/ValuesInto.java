/*
 * Runs an embedded SQL VALUES ... INTO statement by rewriting it as a one-row SELECT ... INTO over
 * a dummy table and handing that to a Select handler. preCall picks a connection handler, and
 * transformValuesIntoStmt makes sure the dummy table has a row. It then substitutes host-variable
 * values, swaps literal NULL items for COUNT(*) while caching the targets' prior values, and
 * builds the SELECT text, which then goes through parseSequencePart. preCall wraps the result in a
 * Select and calls its preCall, restoring cached NULL targets when simulating. postCall only
 * forwards to that Select, so it depends on preCall having run first.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.DB2zAgentException;
import com.hcl.products.test.it.dbgzagent.DB2zAgentImpl;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.HostVariable;
import com.hcl.products.test.it.dbgzagent.ParameterHandler;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.visitors.StatementVisitor;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.SqlParserUtils;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.I_rowexpr_item;
import com.ibm.systemz.common.editor.execsql.ast.I_values_stmt_cl;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast.SQLStatement;
import com.ibm.systemz.common.editor.execsql.ast.SQLStmt;
import com.ibm.systemz.common.editor.execsql.ast.SelectStatement;
import com.ibm.systemz.common.editor.execsql.ast._values_into_stmt;
import com.ibm.systemz.common.editor.execsql.ast._values_stmt_cl0;
import com.ibm.systemz.common.editor.execsql.ast._values_stmt_cl1;
import com.ibm.systemz.common.editor.execsql.ast._values_stmt_cl2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lpg.runtime.IAst;

public class ValuesInto extends COBOLSQLStatementHandlerImpl
{
	private static final Logger log = LoggerFactory.getLogger(ValuesInto.class);

	/**
	 * The parsed statement given at construction; each rewrite reads its text and clauses but
	 * never replaces it.
	 */
	private _values_into_stmt valuesIntoStmt;
	/**
	 * Set only for the single-row VALUES form with at least one row item; otherwise it stays null.
	 */
	private SelectStatement selectStmt;
	/**
	 * When null, preCall builds no Select, only logs a warning, and postCall does nothing.
	 */
	private SelectStatement newSelectStatementAfterParseSequence;
	/**
	 * Created lazily; maps each INTO target whose matching VALUES item is literal NULL to the
	 * target's value before the call, or to null if that value could not be read.
	 */
	private Map<HostVariable, String> cachedNullHostVariableValueMap ;
	/**
	 * Host references found in the VALUES clause, built in step 2 of the rewrite and passed on to
	 * the Select.
	 */
	ParameterHandler inputParamHandler;
	private Select transformedSelect;
	

	public ValuesInto(_values_into_stmt valuesIntoStmt) 
	{  
		this.valuesIntoStmt = valuesIntoStmt;
		// Each instance gets its own random id.
		this.statementId = UUID.randomUUID().toString();
	}
	
	/**
	 * Returns the negation of simulating, so false once a simulation controller is found; if an
	 * SQLException escapes before the flag is set, the earlier value is returned.
	 */
	public boolean preCall(List<DatabaseController> controllers, String schemaId, List<DatabaseRecorder> recorders,
			DapVariable[] variables, DB2zAgentImpl.ConnectionParamsFromRITPhysicalView conParam,
			String backendJobUserName, Map<String, DapVariable> variablesByName) 
	{
		try 
		{
			List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
			DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);

			newSelectStatementAfterParseSequence = getSelectStatementAfterParseSequence(controllers, schemaId, recorders,
					learnControllers, simulationController, variables);

			if(simulationController != null)
			{
				simulating=true;
				// SQLCA is reset only in simulation.
				DB2zAgentUtils.initializeSQLCA(variablesByName);
			} else
				simulating=false;

			if (newSelectStatementAfterParseSequence != null) 
			{
				transformedSelect = new Select(newSelectStatementAfterParseSequence, valuesIntoStmt.toString(), null, scheduler,
						inputParamHandler, true);
				transformedSelect.preCall(controllers, schemaId, recorders, variables, conParam, backendJobUserName, variablesByName);               
				// NULL items were rewritten to COUNT(*), so the Select would write a count; this
				// puts the cached original value back into each such target, marks it updated,
				// then passes null values for those names on.
				if(cachedNullHostVariableValueMap!=null && simulating)
				{
					Map<String, String> valueToSet = new HashMap<String, String>();
					for (HostVariable hostVariable : cachedNullHostVariableValueMap.keySet()) 
					{
						// Drops the first character of the host reference text to get the bare
						// name used as the key.
						String param = hostVariable.getHostVariable().toString().substring(1);              
						valueToSet.put(param, null);
						try {
							getVariable(hostVariable.getHostVariable(),variables).setValue(cachedNullHostVariableValueMap.get(hostVariable));
							getVariable(hostVariable.getHostVariable(),variables).setUpdated(true);
						} catch (Exception e) {
							// A failing variable is logged and skipped; the others are still
							// restored.
							log.log(Level.WARNING, MessageFormat.format(GHMessages.ValuesInto_0, param));
						}     
					}
					processVariablesDataWithValueSet(newSelectStatementAfterParseSequence, variables, valueToSet);   
				}
			} 
			else 
			{
				log.log(Level.WARNING, MessageFormat.format(GHMessages.ValuesInto_1, valuesIntoStmt.toString()));
			}
		} catch (SQLException e) 
		{
			// The SQL error is written into the SQLCODE variable rather than rethrown.
			DB2zAgentUtils.setSQLCode(e, variables);
			log.log(Level.ERROR, e, e.getMessage());
		}
		return !simulating;
	}
	


	public void postCall(List<DatabaseController> controllers, List<DatabaseRecorder> recorders, DapVariable[] variables,
			Map<String, DapVariable> variablesByName) {
		if (newSelectStatementAfterParseSequence != null) {
			if(transformedSelect!=null)
			{ 
				transformedSelect.postCall(controllers, recorders, variables, variablesByName); 
			}
		}
	}

	/**
	 * Builds selectStmt from valuesIntoStmt, first making sure the dummy table exists and holds a
	 * row when a handler is given.
	 */
	private void transformValuesIntoStmt(DB2ConnectionHandler handler, DapVariable[] variables) {

		String TEMP_TABLE = "SYSDUMMY1";

		VendorSupport vendor = null;
		if (handler != null) {
			try 
			{
				Connection conn = handler.getVirtualConnection();
				vendor = handler.getSimulationSupport();
				ResultSet rs = vendor.findTable(conn, handler.getVirtualDBSchema(), TEMP_TABLE);
				Statement stmt = conn.createStatement();
				// The table is created only when findTable returns nothing or an empty result.
				if (rs == null || !rs.next()) {
					stmt.execute(new StringBuilder("CREATE TABLE ").append(TEMP_TABLE)
							.append("(IBMREQD CHAR(1)NOT NULL)").toString());
				}
				// A single 'Y' row is inserted only when the table is empty, so a SELECT over it
				// yields exactly one row.
				if (stmt.execute(new StringBuilder("SELECT COUNT(*) FROM ").append(TEMP_TABLE).toString())) {
					ResultSet rsCount = stmt.getResultSet();
					if (rsCount != null && rsCount.next() && rsCount.getInt(1) == 0) 
					{
						stmt.execute(new StringBuilder("INSERT INTO ").append(TEMP_TABLE).append(" VALUES ('Y')").toString());
					}
					if(rsCount != null)
					{
						rsCount.close();
					}
				}

				stmt.close();
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				// Setup failures are only logged; the rewrite below still runs, with vendor set if
				// it was obtained before the failure.
				log.log(Level.WARNING, MessageFormat.format(GHMessages.ValuesInto_8, valuesIntoStmt.toString()));
			}
		}

		I_values_stmt_cl values_stmt_cl = valuesIntoStmt.get_values_stmt_cl();
		// Only this form is rewritten; the other two branches leave selectStmt null.
		if (values_stmt_cl instanceof _values_stmt_cl0)
		{
			
			List<String> valueToReplace = new ArrayList<String>();
			List<ASTNode> nodetoReplace = new ArrayList<ASTNode>();		
			
			if(cachedNullHostVariableValueMap ==null)
			{
				cachedNullHostVariableValueMap = new HashMap<>();
			}
			//Step 1: check null var and populate cachedNullHostVariableValueMap.
			ParameterHandler paramHandlerForIntoHostVariable =	new ParameterHandler((ASTNode)valuesIntoStmt.get_item_ref_cl()); 
			if(paramHandlerForIntoHostVariable.getHostVariables()!=null && paramHandlerForIntoHostVariable.getHostVariables().size()>0)
			{
				RowExprVisitor visitor = new RowExprVisitor();
				valuesIntoStmt.get_values_stmt_cl().accept(visitor);
				// Items and targets are paired by position, and only when the counts match; e.g.
				// VALUES (NULL, :A) INTO :X, :Y caches the value of :X and marks the NULL for
				// replacement.
				if(visitor.getRowExprList()!=null && visitor.getRowExprList().size() == paramHandlerForIntoHostVariable.getHostVariables().size())
				{
					for (int i=0;i<visitor.getRowExprList().size();i++) {
						if(visitor.getRowExprList().get(i).toString().equalsIgnoreCase("NULL")) 
						{
							String originalValue = null;
							HostVariable nullValueHostVariable= paramHandlerForIntoHostVariable.getHostVariables().get(i);
							try {          
								originalValue = getVariableValue(nullValueHostVariable.getHostVariable(), variables);                   
							}catch (DB2zAgentException e) {
								log.log(Level.WARNING, MessageFormat.format(GHMessages.ValuesInto_10, nullValueHostVariable.getHostVariable().get_identifier()));

							}
							cachedNullHostVariableValueMap.put(nullValueHostVariable, originalValue);
							//Replace Null with COUNT(*)
							valueToReplace.add("COUNT(*)");
							nodetoReplace.add((ASTNode) visitor.getRowExprList().get(i));
						}
					}          
				}
			}

			//Step 2: replace Host variable with Given Value. 
			inputParamHandler = new ParameterHandler((ASTNode)values_stmt_cl);
			if(inputParamHandler.getParameters()!=null && inputParamHandler.getParameters().size()>0)
			{              

				for( QualifiedHostReference host:inputParamHandler.getParameters()) 
				{
					try {
						DapVariable var = getVariable(host, variables);
						if(isStringCobolType(Integer.parseInt(var.getType()))) 
						{
							// Double embedded quotes so the value stays a single SQL string literal
							String value = var.getValue();
							// Embedded quotes are doubled, so O'NEIL becomes 'O''NEIL'.
							valueToReplace.add(new StringBuilder("'").append(value == null ? null : value.replace("'", "''")).append("'").toString());
						}else
						{
							valueToReplace.add(var.getValue());
						}
						// The node is added only after its value, keeping both lists the same
						// length.
						nodetoReplace.add(host);
					}catch (DB2zAgentException e) {
						log.log(Level.WARNING, MessageFormat.format(GHMessages.ValuesInto_12, host.get_identifier()));
					}
				}  
			}

			// Replacements are applied only when the lists pair up exactly.
			if(valueToReplace.size() == nodetoReplace.size()) {
				try {
					// The rewritten text is reparsed and its VALUES clause taken, so later row
					// items carry the substituted text; on a parse failure or another handler type
					// the original clause is kept.
					String newValuesIntoSQL = replace(valuesIntoStmt.toString(), valuesIntoStmt, nodetoReplace.toArray(new ASTNode[nodetoReplace.size()]), valueToReplace.toArray(new String[valueToReplace.size()]));
					SQLStatement sqlStmt = DB2zAgentUtils.parseSQL(newValuesIntoSQL);
					if (sqlStmt != null) 
					{
						StatementVisitor stmtVisitor = new StatementVisitor();
						sqlStmt.accept(stmtVisitor);
						if(stmtVisitor.getStatementHandler() instanceof ValuesInto) 
						{
							_values_into_stmt tempValuesIntoStmt = (_values_into_stmt) ((ValuesInto)stmtVisitor.getStatementHandler()).getPrimarySQLStatement();
							values_stmt_cl = tempValuesIntoStmt.get_values_stmt_cl();
						}
					}
				} catch (DB2zAgentException e) {
					log.log(Level.WARNING, GHMessages.ValuesInto_13);
				} 
			}

			// Null means the clause had no row items, and selectStmt is left unset.
			String rowExprStr =  getRowExpr(values_stmt_cl);	
			if (rowExprStr == null) 
			{
				return;
			}
			// E.g. VALUES (COUNT(*), 5) INTO :X, :Y becomes SELECT COUNT(*),5 INTO :X, :Y FROM
			// SYSIBM.SYSDUMMY1.
			String newSelectStmt = new StringBuilder("SELECT ").append(rowExprStr).append(" ")
					.append(valuesIntoStmt.getINTO().toString()).append(" ")
					.append(valuesIntoStmt.get_item_ref_cl().toString()).append(" FROM SYSIBM.").append(TEMP_TABLE)
					.toString();
			// The row limit is added only for these three vendors; with no handler, vendor is null
			// and nothing is appended.
			if (vendor != null && (vendor == VendorSupport.Derby || vendor == VendorSupport.DB2
					|| vendor == VendorSupport.DB2iSeries)) 
			{
				newSelectStmt = new StringBuilder(newSelectStmt).append(" FETCH FIRST 1 ROWS ONLY").toString();
			}
			SQLStatement sqlStatement = SqlParserUtils.parse(newSelectStmt);
			selectStmt = (SelectStatement) ((SQLStmt) sqlStatement.get_sql_stmt()).get_access_stmt();
		} else if (values_stmt_cl instanceof _values_stmt_cl1) 
		{
		} else if (values_stmt_cl instanceof _values_stmt_cl2) 
		{
		}
	}
	

	/**
	 * Joins the row items with commas; casts to the single-row form, so it throws
	 * ClassCastException for other forms.
	 */
	public String getRowExpr(I_values_stmt_cl values_stmt_cl) 
	{
		RowExprVisitor visitor = new RowExprVisitor();
		((_values_stmt_cl0) values_stmt_cl).get_row_expr().accept(visitor);
		return visitor.getRowExpr();
	}

	private SelectStatement getSelectStatementAfterParseSequence(List<DatabaseController> controllers, String schemaId,
			List<DatabaseRecorder> recorders, List<DatabaseController> learnControllers,
			DatabaseController simulationController, DapVariable[] variables) throws SQLException {

		// The simulation controller wins; otherwise the first learn controller is used, if any.
		DB2ConnectionHandler handler = null;
		if (simulationController != null) {
			handler = DB2ConnectionHandler.getHandler(simulationController, schemaId);
		} else if (learnControllers.size() > 0) {
			handler = DB2ConnectionHandler.getHandler(learnControllers.get(0), schemaId);
		}

		if (handler != null) {
			transformValuesIntoStmt(handler, variables);
			SelectStatement newSelectStatement = (SelectStatement) parseSequencePart(handler, selectStmt, recorders,
					controllers);
			return newSelectStatement;
		} else {
			// Without a handler the statement is still rewritten, but with no dummy-table setup
			// and no parse sequence.
			transformValuesIntoStmt(null, variables);
			return selectStmt;
		}
	}

	@Override
	protected ASTNode getPrimarySQLStatement() {
		return valuesIntoStmt;
	}

	/**
	 * Collects row items in visit order; preVisit returns false on an item so nothing nested
	 * inside it is collected.
	 */
	class RowExprVisitor extends AbstractVisitor
	{
		private List<IAst> rowExpr;

		@Override
		public void unimplementedVisitor(String s) 
		{
		}

		@Override
		public boolean preVisit(IAst node) 
		{
			if (node instanceof I_rowexpr_item)
			{
				if (rowExpr == null) 
				{
					rowExpr = new ArrayList<IAst>();
				}
				rowExpr.add(node);
				return false;
			}
			return true;
		}

		public String getRowExpr() 
		{
			if (rowExpr == null)
			{
				return null;
			}
			StringBuilder buff = new StringBuilder();
			for (IAst expr : rowExpr) 
			{
				buff.append(new StringBuilder(expr.toString()).append(",").toString());
			}
			// Removes the trailing comma; the list is never empty here because it is created only
			// when an item is added.
			buff.deleteCharAt(buff.length() - 1);
			return buff.toString();
		}
		public List<IAst> getRowExprList() 
		{
			// Null when no row item was visited.
			return this.rowExpr;
		}
	}
}
