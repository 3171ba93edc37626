/*
 * Handles an ASSOCIATE statement by linking its locator host variables to the stored-procedure
 * call whose name matches. The constructor gathers the locator names through AssociateVisitor and
 * strips spaces from the procedure name. preCall then appends those names to the list of every
 * matching entry in the stored-procedure location map and reports whether a simulation controller
 * is present.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast._assoc_stmt;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Associate extends COBOLSQLStatementHandlerImpl{

	private _assoc_stmt assocStmt;
	private String procedureName;
	private List<String> locator;


	public Associate( _assoc_stmt node ) {
		assocStmt = node;

		if(assocStmt != null){
			AssociateVisitor visitor = new AssociateVisitor();
			node.accept(visitor);
			locator = visitor.getLocator();
			procedureName = node.get_opt_name().toString();
			// For example, S . P becomes S.P, so names compare equal however they were spaced.
			procedureName = procedureName.replaceAll(" ", "");
		}

	}

	public boolean preCall(List<DatabaseController> controllers, String schemaId, List<DatabaseRecorder> recorders,
			DapVariable[] variables, Map<CallStoredProcedure, List<String>> spLocs, Map<String,DapVariable>varbyName) {

		// Reset per call; a simulation controller only initializes the SQLCA here, and nothing is
		// executed.
		simulating = false;

		DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
		if (simulationController != null) {
			DB2zAgentUtils.initializeSQLCA(varbyName);
			simulating = true;
		}
		// Linking runs whether or not a simulation controller was found.
		buildRela(spLocs);
		// Returns false when simulating, true otherwise.
		return(!simulating);

	}

	public void postCall(List<DatabaseRecorder> recorders, DapVariable[] variables, Map<String, DapVariable> varbyName) {

	}

	@Override
	protected ASTNode getPrimarySQLStatement() {
		return assocStmt;
	}

	/**
	 * Compares names case-sensitively after removing spaces from both. Each matching key's list
	 * must be mutable and receives the locators, so repeated calls append them again.
	 */
	private void buildRela(Map<CallStoredProcedure,List<String>> locations) {
		//first find the matched procedure call
		if(locations != null){
			Iterator<CallStoredProcedure>it = locations.keySet().iterator();
			while(it.hasNext()){
				CallStoredProcedure pro =it.next();
				String storedProcedureName = pro.getStoreProcedureName();
				storedProcedureName = storedProcedureName == null ? null : storedProcedureName.replaceAll(" ", "");
				if(storedProcedureName != null && storedProcedureName.equals(procedureName)){
					locations.get(pro).addAll(locator);
				}
			}
		}
	}


}
