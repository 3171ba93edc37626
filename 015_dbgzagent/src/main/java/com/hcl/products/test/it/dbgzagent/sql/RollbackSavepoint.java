/*
 * Handles ROLLBACK TO SAVEPOINT in simulation. The constructor reads the savepoint name from the
 * parsed clause, or leaves it null when the clause names none. When a controller is found, preCall
 * looks the name up in the shared map of savepoint records that Savepoint fills. With no name, it
 * takes the record with the highest active timestamp. It rolls the virtual connection back to that
 * record's JDBC savepoint and prunes later records from the map, and it returns false whenever it
 * simulates, even if the rollback fails.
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
import com.ibm.systemz.common.editor.execsql.ast.I_rollbak_svpt;
import com.ibm.systemz.common.editor.execsql.ast.I_svpt_cl;
import com.ibm.systemz.common.editor.execsql.ast._rollbak_svpt0;
import com.ibm.systemz.common.editor.execsql.ast._rollbak_svpt1;
import com.ibm.systemz.common.editor.execsql.ast._svpt_cl1;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RollbackSavepoint extends COBOLSQLStatementHandlerImpl {
	
	private static final Logger log = LoggerFactory.getLogger(RollbackSavepoint.class);

	private I_rollbak_svpt rollBakSvptStmt;
	
	private String svptName;
	
	public RollbackSavepoint(I_rollbak_svpt rollBakSvptStmt) {
		this.rollBakSvptStmt = rollBakSvptStmt;
		this.statementId = UUID.randomUUID().toString();
		if(rollBakSvptStmt != null) {
			I_svpt_cl svptCl = null;
			
			// Any node that is not _rollbak_svpt0 is cast to _rollbak_svpt1; both expose the
			// savepoint clause the same way.
			if (rollBakSvptStmt instanceof _rollbak_svpt0) {
				svptCl = ((_rollbak_svpt0)rollBakSvptStmt).get_svpt_cl();
			} else {
				svptCl = ((_rollbak_svpt1)rollBakSvptStmt).get_svpt_cl();
			}
			
			// Only the _svpt_cl1 form carries a name; any other form leaves svptName null, which
			// preCall reads as "latest savepoint".
			if (svptCl instanceof _svpt_cl1) {
				svptName = ((_svpt_cl1)svptCl).get_svptname().toString();
			} else {
				svptName = null;
			}
		}
	}	
	
	public I_rollbak_svpt getRollBakSvptStmt() {
		return rollBakSvptStmt;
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

				// A name that was given but never set is only logged: nothing is rolled back and
				// the SQL code variables are not changed on this path.
				if (svptName != null && !svpts.containsKey(svptName)) {
					log.log(Level.ERROR, MessageFormat.format(GHMessages.RollbackSavepoint_0, svptName));
				} else {
					if (svptName == null) {
						// The chosen name is stored in the field, so a later call on this handler
						// targets that name instead of searching again.
						svptName = getLatestActiveSavepointName(svpts);
					}
					
					if (!svpts.containsKey(svptName)) {	
						log.log(Level.ERROR, MessageFormat.format(GHMessages.RollbackSavepoint_1, svptName));
					} else {
						// The chosen savepoint stays in the map. Savepoints set after it are
						// removed, as the rollback on the connection releases them.
						final long targetTimeStamp = svpts.get(svptName).getActiveTimestamp();
						conn.rollback(svpts.get(svptName).getSvpt());
						
						// For example, with records at timestamps 100, 200 and 300 and a target of
						// 200, only the record at 300 is removed; a record with an equal timestamp
						// is kept.
						svpts.values().removeIf(r -> r.getActiveTimestamp() > targetTimeStamp);
					}
				}
			} catch (SQLException e) {
				DB2zAgentUtils.setSQLCode(e, variables);
				
				log.log(Level.ERROR, e, e.getMessage());
			}
		}

		return !this.simulating;
	}
	
	public void postCall(List<DatabaseRecorder> recorders, DapVariable[] variables, Map<String, DapVariable> variablesByName) {
	}

	private String getLatestActiveSavepointName(Map<String, SavepointRecord> svpts) {
		// Starting at 0 with a strict comparison means ties keep the first name met in key order,
		// and an empty map yields null. For example, A at 100 and B at 250 gives B.
		long timeStamp = 0;
		String retVal = null;
		
		for(String svptName:svpts.keySet()) {
			long nextTimeStamp = svpts.get(svptName).getActiveTimestamp();
			
			if (nextTimeStamp > timeStamp) {
				timeStamp = nextTimeStamp;
				retVal = svptName;
			}
		}
		
		return retVal;
	}
	
	@Override
	protected ASTNode getPrimarySQLStatement() {
		return (ASTNode) rollBakSvptStmt;
	}
}
