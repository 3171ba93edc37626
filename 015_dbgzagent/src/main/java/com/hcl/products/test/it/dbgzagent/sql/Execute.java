/*
 * Handles EXEC SQL EXECUTE of a statement prepared earlier. It looks up the prepared text by name,
 * puts the USING host variables in place of its ? markers, and passes the text to the agent once
 * per requested row. The constructor fixes the row count for the _execute_stmt2 form, either as a
 * literal or as a host variable; the other forms run once. preCall reads that host variable again
 * on each call, chooses the USING clause by form, sets the simulation flag and calls agent.execute
 * nRows times. postCall does nothing.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.hcl.products.test.it.dbgzagent.DB2zAgent;
import com.hcl.products.test.it.dbgzagent.DB2zAgentException;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.HostVariable;
import com.hcl.products.test.it.dbgzagent.ParameterHandler;
import com.hcl.products.test.it.dbgzagent.PreparedStatement;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.I_execute_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_n_rows;
import com.ibm.systemz.common.editor.execsql.ast.I_using_clause;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast._execute_stmt0;
import com.ibm.systemz.common.editor.execsql.ast._execute_stmt1;
import com.ibm.systemz.common.editor.execsql.ast._execute_stmt2;
import com.ibm.systemz.common.editor.execsql.ast._integer;
import com.ibm.systemz.common.editor.execsql.ast._using_clause0;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class Execute extends COBOLSQLStatementHandlerImpl {
	private static final Logger log = LoggerFactory.getLogger(Execute.class);

	/**
	 * The code handles three forms. _execute_stmt0 never reads a USING clause or row count,
	 * _execute_stmt1 reads its USING clause, and _execute_stmt2 reads both from its multi-row
	 * part.
	 */
	private I_execute_stmt executeStatement;

	public I_execute_stmt getExecuteStatement() {
		return executeStatement;
	}
	
	public Execute(I_execute_stmt executeStatement){
		this.executeStatement = executeStatement;
		this.statementId = (UUID.randomUUID()).toString();
		// Only _execute_stmt2 carries a row count; every other form defaults to one execution.
		if(executeStatement instanceof _execute_stmt2){
			resolveRowNumber();
		} else {
			rowNumber = new RowNumerToExecute(1);
		}
	}
	
	private RowNumerToExecute rowNumber;
	
	/**
	 * Holds either a literal row count or the host variable that supplies the count. The host
	 * variable is read again on every preCall.
	 */
	private static class RowNumerToExecute
	{
		/**
		 * A count of 0 means the loop in preCall runs no executions.
		 */
		int rowNum = 0;
		QualifiedHostReference hostVarWithRowNum;
		
		RowNumerToExecute(int rowNum)
		{
			this.rowNum = rowNum;
		}
		
		RowNumerToExecute(QualifiedHostReference hostVarWithRowNum)
		{
			this.hostVarWithRowNum = hostVarWithRowNum;
		}
	}
	
	@Override
	protected ASTNode getPrimarySQLStatement() {
		return (ASTNode) executeStatement;
	}
	
	public boolean preCall(List<DatabaseController> controllers,
			String schemaId, List<DatabaseRecorder> recorders,
			Map<String, PreparedStatement> stmts, String connectionId,
			String statementId, DB2zAgent agent, DapVariable[] variables,
			String ritId, String programName, String userId,Map<String, DapVariable> variablesByName) {
		
		int nRows = 1;
		if(!(executeStatement instanceof _execute_stmt0) && executeStatement instanceof _execute_stmt2)
		{
			if(rowNumber.hostVarWithRowNum!=null)
			{
				// The count is reset to 0 first, so a null value, an unparsable value or a failed
				// read leaves 0 instead of the previous call's count. For example, a value of 5
				// gives five executions and a value of abc gives an error log and none.
				rowNumber.rowNum = 0;
				try {
					String rowNumValue = getVariableValue(rowNumber.hostVarWithRowNum, variables);
					if (rowNumValue != null) {
						try{
							// The parsed count applies to this call only; the variable is read
							// again on every call.
							rowNumber.rowNum = Integer.parseInt(rowNumValue);
						} catch (NumberFormatException nfE){
							log.log(Level.ERROR, MessageFormat.format(GHMessages.Execute_0, rowNumValue));
							rowNumber.rowNum = 0;
						}
					} else {
						rowNumber.rowNum = 0;
					}
				} catch (DB2zAgentException e) {
					log.log(Level.ERROR, e, e.getMessage());
				}
			}
			nRows = rowNumber.rowNum;
		}
		
		I_using_clause usingClause = null; 
		if(executeStatement instanceof _execute_stmt1)
		{
			usingClause = ((_execute_stmt1)executeStatement).get_using_clause();
		}
		else if(executeStatement instanceof _execute_stmt2)
		{
			usingClause = ((_execute_stmt2)executeStatement).get_exec_mltr().get_using_clause();
		}
		// With no PREPARE stored under this name the text is null and nothing runs, although the
		// simulation flag is still set below.
		PreparedStatement ps = (PreparedStatement) stmts.get(resolveStmtName());
		String preparedSQLStatement = ps==null?null:ps.getStmtContent();

		DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
		if (simulationController != null) {
			simulating = true;
			// A Derby simulation URL only raises an error notification and a log entry; execution
			// still goes ahead.
			if (StringUtils.isNotBlank(simulationController.getActivity().getSimulationURL()) 
				&& simulationController.getActivity().getSimulationURL().startsWith("jdbc:derby")) {
				simulationController.emitNotification(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.ERROR, GHMessages.Execute_2, null) ;
				log.log(Level.ERROR, GHMessages.Execute_2);
			}
			DB2zAgentUtils.initializeSQLCA(variablesByName);
		} else {
			simulating = false;
		}
		
		if (preparedSQLStatement != null && agent != null) {
			// Each ? is replaced, in order, by the matching host variable's toString. For example,
			// "A = ? AND B = ?" with X and Y becomes "A = X AND B = Y". With fewer variables than
			// markers, the loop stops at the first unmatched ?, and it stays in the rest of the
			// text, appended as is; extra variables are ignored. Every ? character counts as a
			// marker.
			if (!(executeStatement instanceof _execute_stmt0) && usingClause instanceof _using_clause0) {
				ParameterHandler helper = new ParameterHandler((_using_clause0)usingClause);
				StringBuilder newSQLStatement = new StringBuilder();
				int markIndex = preparedSQLStatement.indexOf('?',0);
				int iVar =0;
				int scanIndex =0; 
				List<HostVariable> vars = helper.getHostVariables();
				
				while (markIndex != -1) {
					newSQLStatement.append(preparedSQLStatement.substring(scanIndex, markIndex));
					if (iVar < vars.size()) {
						String val = vars.get(iVar++).toString();
						newSQLStatement.append(val);
						scanIndex = markIndex + 1;
					} else {
						break;
					}
					markIndex = preparedSQLStatement.indexOf('?', scanIndex);
				}
				newSQLStatement.append(preparedSQLStatement.substring(scanIndex, preparedSQLStatement.length()));
				preparedSQLStatement = newSQLStatement.toString();
			}
			// A new array holding the same DapVariable references is passed to every execution.
			DapVariable[] execVariable = new DapVariable[variables.length];
			for(int i=0;i<variables.length;i++)
			{
				execVariable[i] = variables[i];
			}
			// A count of zero or less runs no executions.
			for(int i=0;i<nRows;i++) {
				agent.execute(preparedSQLStatement, connectionId, statementId, schemaId, execVariable, ritId, programName, userId, null,null,variablesByName); 
			}
		}
		
		return !simulating;

	}

	
	/**
	 * The name is trimmed; any non-null statement that is neither form 0 nor form 1 is cast to
	 * _execute_stmt2.
	 */
	private String resolveStmtName() {
		if(executeStatement==null) return null;
		if(executeStatement instanceof _execute_stmt0){
			return ((_execute_stmt0)executeStatement).get_stmt_name().toString().trim();
		}
		else if(executeStatement instanceof _execute_stmt1){
			return ((_execute_stmt1)executeStatement).get_stmt_name().toString().trim();
		} else {			
			return ((_execute_stmt2)executeStatement).get_stmt_name().toString().trim();
		}
		
	}
	
	/**
	 * Called only from the constructor for _execute_stmt2. A literal such as FOR 3 ROWS is parsed
	 * once into 3, a host reference is kept so it can be read on each call, and anything else
	 * gives 0.
	 */
	private void resolveRowNumber(){
		if(executeStatement==null) return;
		_execute_stmt2 executeStmt2 = (_execute_stmt2)executeStatement;
		I_n_rows rowsNum = executeStmt2.get_exec_mltr().get_for_n_rows().get_n_rows();
		if(rowsNum instanceof _integer){
			try{
				rowNumber = new RowNumerToExecute(Integer.parseInt(rowsNum.toString()));
			} catch (NumberFormatException nfE){
				log.log(Level.ERROR, GHMessages.Execute_1);
				rowNumber = new RowNumerToExecute(0);
			}
		} else if (rowsNum instanceof QualifiedHostReference){
			rowNumber = new RowNumerToExecute((QualifiedHostReference)rowsNum);
		} else {
			rowNumber = new RowNumerToExecute(0);
		}
		
	}

	/**
	 * Does nothing; all the work for this statement happens in preCall.
	 */
	public void postCall(List<DatabaseRecorder> recorders, DapVariable[] variables, Map<String, DapVariable> variablesByName) {

	}

}
