/*
 * Handles an SQL SAVEPOINT statement in simulation. The constructor builds a SavepointRecord from
 * the parsed name and from whether a UNIQUE clause is present. When a controller is found, preCall
 * sets a named savepoint on the virtual connection and stamps the record with the current time. It
 * then stores the record in the shared map keyed by name, where RollbackSavepoint later looks it
 * up and orders records by that time. postCall does nothing.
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
import com.ibm.systemz.common.editor.execsql.ast._svpt_stmt;
import com.ibm.systemz.common.editor.execsql.ast._unique_cl;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Savepoint extends COBOLSQLStatementHandlerImpl {
	
	private static final Logger log = LoggerFactory.getLogger(Savepoint.class);

	private _svpt_stmt svptStmt;
	private SavepointRecord svptRecord;
	
	public Savepoint(_svpt_stmt svptStmt) {
		this.svptStmt = svptStmt;
		this.statementId = UUID.randomUUID().toString();
		generateSavepointRecord();
	}	
	
	public _svpt_stmt getSavepointStmt() {
		return svptStmt;
	}
	
	public SavepointRecord getSvptRecord() {
		return svptRecord;
	}
	
	public boolean preCall(List<DatabaseController> controllers, String schemaId, List<DatabaseRecorder> recorders,
			Map<String, SavepointRecord> svpts, DapVariable[] variables, Map<String, DapVariable> variablesByName) {
		this.simulating = false;
		
		DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
		
		if (simulationController != null) {
			this.simulating = true;
			
			DB2zAgentUtils.initializeSQLCA(variablesByName);
			
			try {
				DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(simulationController, schemaId);
				Connection conn = handler.getVirtualConnection();
				
				// A UNIQUE savepoint whose name is already in the map is refused with a logged
				// error and the connection is left unchanged; a non-unique one replaces the older
				// entry of the same name.
				if (svptRecord != null && svptRecord.isUnique() && svpts.containsKey(svptRecord.getName())) {
					log.log(Level.ERROR, MessageFormat.format(GHMessages.Savepoint_0, svptRecord.getName()));
				} else {
					java.sql.Savepoint svpt = conn.setSavepoint(svptRecord.getName());
					svptRecord.setSvpt(svpt);
					// RollbackSavepoint picks the latest savepoint and prunes later ones by this
					// value, so it is renewed every time the savepoint is set again.
					svptRecord.setActiveTimestamp(System.currentTimeMillis());
					svpts.put(svptRecord.getName(), svptRecord);
				}
			} catch (SQLException e) {
				// When setting the savepoint fails, the error's code goes into the SQL code
				// variables and the map is not updated.
				DB2zAgentUtils.setSQLCode(e, variables);
				
				log.log(Level.ERROR, e, e.getMessage());
			}
		}

		return !this.simulating;
	}

	public void postCall(List<DatabaseRecorder> recorders, DapVariable[] variables, Map<String, DapVariable> variablesByName) {
	}

	private void generateSavepointRecord() {
		if (svptStmt != null) {
			svptRecord = new SavepointRecord();
			svptRecord.setName(svptStmt.get_svptname().toString());
			
			_unique_cl uniqueCl = svptStmt.get_unique_cl();
					
			// Only whether the clause is present matters; its contents are not read.
			if (uniqueCl == null) {
				svptRecord.setUnique(false);
			} else {
				svptRecord.setUnique(true);
			}
		}
	}
	@Override
	protected ASTNode getPrimarySQLStatement() {
		return svptStmt;
	}
}
