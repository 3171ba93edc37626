/*
 * Handles an SQL ROLLBACK statement parsed from COBOL source. When
 * getFirstAvilableControllerInSimulationNode finds a controller, preCall marks the statement as
 * simulated, resets the SQLCA variables and rolls back the virtual connection for that controller
 * and schema. Otherwise it does nothing, and postCall has no work either way.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.I_rollbak_stmt;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Rollback extends COBOLSQLStatementHandlerImpl {
	
	private static final Logger log = LoggerFactory.getLogger(Rollback.class);

	private I_rollbak_stmt rollbackStmt;
	
	public Rollback(I_rollbak_stmt rollbackStmt) {
		this.rollbackStmt = rollbackStmt;
		// Each handler gets a random id, so two handlers for the same statement text still have
		// distinct ids.
		this.statementId = UUID.randomUUID().toString();
	}	
	
	public I_rollbak_stmt getRollBackStmt() {
		return rollbackStmt;
	}
	
	public boolean preCall(List<DatabaseController> controllers, String schemaId, List<DatabaseRecorder> recorders,
			DapVariable[] variables, Map<String, DapVariable> variablesByName) {
		// Reset on each call so that a result from an earlier call cannot carry over when no
		// controller is found.
		this.simulating = false;
		
		DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
		
		if (simulationController != null) {
			this.simulating = true;
			
			DB2zAgentUtils.initializeSQLCA(variablesByName);
			
			try {
				DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(simulationController, schemaId);
				Connection conn = handler.getVirtualConnection();

				conn.rollback();
			} catch (SQLException e) {
				// A failed rollback is reported by writing the error's code into the variables;
				// simulating stays true, so the method still returns false.
				DB2zAgentUtils.setSQLCode(e, variables);
				
				log.log(Level.ERROR, e, e.getMessage());
			}
		}

		return !this.simulating;
	}

	public void postCall(List<DatabaseRecorder> recorders, DapVariable[] variables, Map<String, DapVariable> variablesByName) {
	}

	@Override
	protected ASTNode getPrimarySQLStatement() {
		return (ASTNode) rollbackStmt;
	}
	
}
