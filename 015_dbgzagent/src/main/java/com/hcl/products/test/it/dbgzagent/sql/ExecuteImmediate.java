package com.hcl.products.test.it.dbgzagent.sql;

import com.hcl.products.test.it.dbgzagent.DB2zAgentException;
import com.hcl.products.test.it.dbgzagent.DB2zAgentImpl;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.I_pli_string;
import com.ibm.systemz.common.editor.execsql.ast.I_string_spec;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast._execimm_stmt;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles EXECUTE IMMEDIATE. The statement text comes either from a string literal or from a host
 * variable that is read on each preCall.
 */
public class ExecuteImmediate extends COBOLSQLStatementHandlerImpl {
	private static final Logger log = LoggerFactory.getLogger(ExecuteImmediate.class);

	private _execimm_stmt executeStatement;
	
	public _execimm_stmt getExecuteStatement() {
		return executeStatement;
	}

	public ExecuteImmediate(_execimm_stmt executeStatement){
		this.executeStatement = executeStatement;
		this.statementId = (UUID.randomUUID()).toString();
		assignStatementContentByStringSpec(executeStatement.get_string_spec());
	}
	
	private StatementString stmtString;
	
	private static class StatementString
	{
		String stmtContent;
		QualifiedHostReference stmtVariable;
		
		StatementString(String stmt)
		{
			this.stmtContent = stmt;
		}
		
		StatementString(QualifiedHostReference stmtVariable)
		{
			this.stmtVariable = stmtVariable;
		}
	}
	
	@Override
	protected ASTNode getPrimarySQLStatement() {
		return executeStatement;
	}

	public boolean preCall(List<DatabaseController> controllers,
			String schemaId, List<DatabaseRecorder> recorders,
			String connectionId, String statementId, DB2zAgentImpl agent,
			DapVariable[] variables, String ritId, String programName,
			String userId, Map<String, DapVariable> variablesByName) {

		String preparedSQLStatement;
		//resolve statement content with eventual variables
		if(stmtString!=null)
		{
			// The host variable is read on every call, as the program may change it between calls.
			if(stmtString.stmtVariable!=null)
			{
				try {
					stmtString.stmtContent = getVariableValue( stmtString.stmtVariable,  variables);
				} catch (DB2zAgentException e) {
					log.log(Level.ERROR, e, e.getMessage());
				}
			}
		}
		// The value is null when the spec was neither a string nor a host variable, or when the
		// host variable gives no content on this call. In that case no execution happens.
		preparedSQLStatement = stmtString == null ? null : stmtString.stmtContent;
		DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
		if (simulationController != null) {
			simulating = true;
			if (StringUtils.isNotBlank(simulationController.getActivity().getSimulationURL()) 
				&& simulationController.getActivity().getSimulationURL().startsWith("jdbc:derby")) {
				simulationController.emitNotification(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.ERROR, GHMessages.ExecuteImmediate_0,null) ;
				log.log(Level.ERROR, GHMessages.ExecuteImmediate_0);
			}
			DB2zAgentUtils.initializeSQLCA(variablesByName);
		} else {
			simulating = false;
		}
		
		if (preparedSQLStatement != null && agent != null) {
			agent.execute(preparedSQLStatement, connectionId, statementId, schemaId, variables, ritId, programName, userId, null, null,variablesByName);
		}
		// Returns false when simulating and true otherwise.
		return !simulating;

	}

	public void postCall(List<DatabaseRecorder> recorders, DapVariable[] variables, Map<String, DapVariable> variablesByName) {
		

	}
	
	//initialize statement content by parameters or backing hostvariable
	private void assignStatementContentByStringSpec(I_string_spec strSpec)
	{
		// Double quotes in a string literal are converted to single quotes before the literal is
		// stored as the statement text.
		if(strSpec instanceof I_pli_string)
		{
			stmtString = new StatementString(DB2zAgentUtils.replaceDoubleQuoteWithSingleQuote(strSpec.toString().trim()));
		}
		else if(strSpec instanceof QualifiedHostReference)
		{
			stmtString = new StatementString((QualifiedHostReference)strSpec);
		}
	}
}
