/*
 * Handles an SQL ALLOCATE cursor statement by registering a new CursorDeclaration under the cursor
 * name and binding it to a result-set locator. preCall checks for a controller in simulation mode,
 * resets the SQLCA variables and sets the simulating flag when one exists, then builds the cursor
 * and returns the inverse of that flag. createCursor gives the cursor an OpenCursor. For each
 * stored procedure call whose locator list contains this locator, it copies that call's statement
 * id and, when simulating, the result set at the locator's position. postCall does nothing.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.hcl.products.test.it.dbgzagent.CursorDeclaration;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.AllocateStatement;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

/**
 * This class helps to create a CursorDeclaration instance, which can associate with an Open Cursor at back end. 
 *
 */
public class Allocate extends COBOLSQLStatementHandlerImpl
{

	private String cursorName;
	private String locatorName;
	private AllocateStatement allocStmt;

	public Allocate(AllocateStatement n, String cursor, String locator )
	{
		this.allocStmt = n;
		this.cursorName = cursor;
		this.locatorName = locator;
	}

	public boolean preCall(final List<DatabaseController> monitoredDatabaseControllers,
			String schemaId,
			List<DatabaseRecorder> databaseRecorders,
			DapVariable[] variables, Map<String,CursorDeclaration> cursors, 
			Map<CursorDeclaration,String> curLocMapForStoreProcedure, Map<CallStoredProcedure,List<String>> spLocs, Map<String,DapVariable> variablesByName)
	{
		// The flag is reset on every call so it reflects only the current controllers.
		// createCursor reads it afterwards, so it must be decided before that call.
		simulating = false;
		DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(monitoredDatabaseControllers);
		if(simulationController != null)
		{
			DB2zAgentUtils.initializeSQLCA(variablesByName);
			simulating = true;
		}
		this.createCursor(monitoredDatabaseControllers, cursors, curLocMapForStoreProcedure, spLocs);
		// For example, with a simulation controller available this returns false; with none it
		// returns true.
		return !this.simulating;
	}


	public void postCall(final List<DatabaseRecorder> databaseRecorders,
			DapVariable[] variables,
			Map<String,DapVariable> variablesByName)
	{}



	@Override
	protected ASTNode getPrimarySQLStatement()
	{
		return (ASTNode)allocStmt;
	}
	/**
	 * Create and a cursor declaration object when allocate a cursor. 
	 * @param dc
	 * @param cursors
	 * @param curLocMapForStoreProcedure
	 * @param spLocs
	 */
	public void createCursor(List<DatabaseController> dc, Map<String,CursorDeclaration> cursors, Map<CursorDeclaration,String> curLocMapForStoreProcedure, Map<CallStoredProcedure,List<String>> spLocs)
	{	
		// A null map or an existing entry under the same name makes this a no-op, so a repeated
		// ALLOCATE of one cursor keeps the first declaration.
		if(cursors!= null && cursors.get(cursorName) == null )
		{
			CursorDeclaration cursor = new CursorDeclaration(cursorName);
			cursors.put(cursorName, cursor);
			if(curLocMapForStoreProcedure !=null && !curLocMapForStoreProcedure.containsKey(cursor))
			{
				curLocMapForStoreProcedure.put(cursor, locatorName);
			}
			OpenCursor openCursor = new OpenCursor(cursorName);
			openCursor.setScheduler(scheduler);
			if(spLocs !=null)
			{
				for(CallStoredProcedure proc : spLocs.keySet())
				{
					List<String> locators = spLocs.get(proc);
					if(locators != null && locators.contains(locatorName))
					{
						// If several procedure calls list this locator, each match overwrites the
						// statement id and the owning procedure, so the last one iterated wins.
						openCursor.setStatementId(proc.getStatementId());
						cursor.setLocatorName(locatorName);
						List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(dc);
						DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(dc);
						if(learnControllers.size()>0 ||simulationController != null)
						{
							cursor.setBelongsToStoredProcedure(proc);
						}
						// Simulation relies on the result set returned by the stored procedure for this locator
						if(simulationController != null)
						{
							List<ResultSet> resultSet = proc.getReturnedResultSets();
							// The result set is picked by the locator's index in the list. For
							// locators [A, B] and locatorName B, index 1 is used only if at least
							// two result sets came back; otherwise the OpenCursor gets no result
							// set here.
							if(resultSet!= null && resultSet.size() > 0 && resultSet.size() > locators.indexOf(locatorName))
								openCursor.setResultSet(resultSet.get(locators.indexOf(locatorName)));
						}
					}
				}
			}
			openCursor.setSimulateMode(simulating);
			cursor.setCurrentCursor(openCursor);
			cursor.setScroll(true);
		}
	}
}
