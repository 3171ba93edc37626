/*
 * Releases a named savepoint during simulation. preCall looks the name up in the caller's
 * savepoint map, releases that savepoint on the first simulation controller's virtual connection,
 * and removes the map entry. An unknown name is only logged. With no simulation controller,
 * nothing is done and true is returned.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.SavepointRecord;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast._release_stmt6;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ReleaseSavepoint  extends COBOLSQLStatementHandlerImpl{
	private static final Logger log = LoggerFactory.getLogger(ReleaseSavepoint.class);
	private _release_stmt6 relSvptStmt;
	private String svptName;
	
	public ReleaseSavepoint(_release_stmt6 relSvptStmt){
		this.relSvptStmt = relSvptStmt;
		this.statementId = UUID.randomUUID().toString();
		// With a null statement, svptName stays null.
		if (relSvptStmt != null){
			this.svptName = relSvptStmt.get_svptname().toString();
		}
	}

	public _release_stmt6 getRelSvptStmt() {
		return relSvptStmt;
	}

	public boolean preCall(final List<DatabaseController> controllers, final String schemaId, final List<DatabaseRecorder> recorders, 
			Map<String, SavepointRecord> svpts, DapVariable[] variables, Map<String, DapVariable> variablesByName) {

		simulating = false;
		DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
		if (simulationController != null){
			simulating = true;
			DB2zAgentUtils.initializeSQLCA(variablesByName);
			try {
				DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(simulationController, schemaId);
				Connection conn = handler.getVirtualConnection();
				// A missing name logs an error but sets no SQL code, leaving the SQLCA as
				// initialized above.
				if (!svpts.containsKey(this.svptName)){
					log.log(Level.ERROR, MessageFormat.format(GHMessages.ReleaseSavepoint_0, this.svptName));
				}
				else{
					conn.releaseSavepoint(svpts.get(svptName).getSvpt());
					// The entry is removed only after a successful release. If releaseSavepoint
					// throws, the entry stays and the SQL code is set from the exception.
					svpts.remove(this.svptName);
				}	
			} catch (SQLException e) {
				DB2zAgentUtils.setSQLCode(e, variables);
				log.log(Level.ERROR, e, e.getMessage());
			} 
		}
		
		// Returns false when simulated and true otherwise.
		return !simulating;
	}

	public void postCall(List<DatabaseRecorder> recorders, DapVariable[] variables, Map<String, DapVariable> variablesByName) {
		//nothing to do here
	}
	
	@Override
	protected ASTNode getPrimarySQLStatement(){
		return this.relSvptStmt;
	}
}
