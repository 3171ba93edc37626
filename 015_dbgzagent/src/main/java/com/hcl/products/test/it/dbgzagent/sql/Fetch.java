/*
 * Handles an embedded SQL FETCH on a named cursor in two phases that share the inherited
 * statementId and processed fields. preCall finds the declared cursor and its current open
 * instance, and returns early for passthrough cursors. For simulating cursors it checks
 * sensitivity, rowset and scroll compatibility, setting an SQLCODE on any mismatch, then fetches
 * from the simulated cursor and runs postCall itself. postCall records the fetch when recorders
 * exist and the cursor is neither simulating nor in hybrid mode: it schedules a column-description
 * event and then row events on the cursor's scheduler, once per recorder. For stored-procedure
 * cursors with learn controllers, it also collects columns and rows and hands them to the owning
 * stored procedure.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.talnoro.gotno.jdbc.fsm.Scheduler;
import com.talnoro.gotno.jdbc.fsm.handlers.SQLSingleEvent;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.hcl.products.test.it.dbgzagent.CursorDeclaration;
import com.hcl.products.test.it.dbgzagent.DB2zAgentException;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.ParameterHandler;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.DB2TableColumn;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.utils.NullValue;
import com.hcl.products.test.it.dbgzagent.utils.SQLCode;
import com.hcl.products.test.it.dbgzagent.utils.SQLType4HostProgram;
import com.hcl.products.test.it.dbgzagent.visitors.CountVisitor;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.FetchStatement;
import com.ibm.systemz.common.editor.execsql.ast.I_fetch_opt;
import com.ibm.systemz.common.editor.execsql.ast.I_sensitive_opt;
import com.ibm.systemz.common.editor.execsql.ast._sensitive_opt1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Fetch extends COBOLSQLStatementHandlerImpl {
	
	private static final Logger log = LoggerFactory.getLogger(Fetch.class);
    private String cursorName;
    private FetchStatement fetchStatementNode;   
	private FetchOrientation fetchOrientation;
	/**
	 * Stays -1 unless a rowset orientation supplies a count; preCall treats any value of 0 or more
	 * as a rowset request that needs rowset positioning.
	 */
	private int fetchForRowCount = -1; 	
	private ParameterHandler targetVarHelper;
	
	/**
	 * Both lists are created only in postCall, for stored-procedure cursors with learn
	 * controllers; while they are null, callCacheRecordForLearn and
	 * cacheRecordForStoredProcedureLearn do nothing.
	 */
	private List<DB2TableColumn> columns;
	private List<List<Object>> recordsList;

	/**
	 * A fresh UUID from each preCall, stamped on the column-description result set and on every
	 * row result set of the same fetch so they can be matched.
	 */
	private String resultSetId;
	
	public Fetch(String cursorName, ParameterHandler targetVarHelper) {
		this.cursorName = cursorName;
		this.targetVarHelper = targetVarHelper;
	}

	public Fetch(String cursorName, FetchStatement fetchStatementNode, ParameterHandler helper) {
		this(cursorName, helper);
		this.fetchStatementNode = fetchStatementNode;
	}
	
	public FetchStatement getFetchStatementNode() {
		return fetchStatementNode;
	}
	
	/**
	 * Parses the orientation once and caches it, so this needs the statement node that only the
	 * three-argument constructor sets; a statement with no fetch option resolves to NEXT.
	 */
	public FetchOrientation getFetchOrientation() {
		if (fetchOrientation == null) {
			I_fetch_opt fetchOpt = fetchStatementNode.get_fetch_opt();
			fetchOrientation = FetchOrientation.getFetchOrientation(fetchOpt);
		}
		return fetchOrientation;
	}
	
	/**
	 * Returns false exactly when the current cursor is simulating and not passthrough. Every other
	 * path returns true, including the paths that only set an error SQLCODE.
	 */
	public boolean preCall(List<DatabaseRecorder> recorders, String schemaId, Map<String, CursorDeclaration> cursors,
			DapVariable[] variables,
			Map<String, DapVariable> variablesByName) {
		// New ids for each call, so the events of each FETCH execution are grouped separately from
		// those of earlier executions.
		statementId = UUID.randomUUID().toString();
		resultSetId = UUID.randomUUID().toString();
		boolean result = true;

        // Starts each execution unprocessed, so the first processVariablesDataWithIndicators call
        // below receives false.
        processed = false;
		
		// First, find out the cursor by cursor name.
		CursorDeclaration cursor = cursors.get(this.cursorName);
		if (cursor == null) {
            DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
			return result;
		}
		
		// get the current valid cursor which has the same name.
		OpenCursor currentCursor = cursor.getCurrentCursor();
		
		// With no open cursor and no recorder there is nothing to simulate or record, so the
		// statement is left alone and SQLCODE is not touched.
		if (currentCursor == null && recorders.size() == 0)
		{
			return true;
		}

		// With recorders present, a missing open cursor is only logged here; execution continues
		// so the host variables get processed and FETCH_OR_CLOSE_NON_OPEN_CURSOR is set below.
		if (currentCursor == null) {
			DB2zAgentException e = 
					new DB2zAgentException(GHMessages.Fetch_5);
			log.log(Level.ERROR, e, e.getMessage());
		} else {
			if (currentCursor.doPassthru()) {
				log.log(Level.TRACE, GHMessages.Fetch_0);
				return true;
			}
		}
		
		// Setting processed afterwards means the nested postCall in the simulating branch passes
		// true for the same statement.
		processVariablesDataWithIndicators(processed, this.fetchStatementNode, variables, null);
		processed = true;
		
		if (currentCursor == null) {
            DB2zAgentUtils.setSQLCode(SQLCode.FETCH_OR_CLOSE_NON_OPEN_CURSOR, variables);
        } else if (currentCursor.isSimulating()) {
			result = false;
			
			// Clears the SQLCA before the compatibility checks, so any SQLCODE they set is not
			// mixed with values from an earlier statement.
			DB2zAgentUtils.initializeSQLCA(variablesByName);
			
			// 2. check whether the SENSITIV option is compatible.
			I_sensitive_opt sensitiveOpt = fetchStatementNode.get_sensitive_opt();
			// Rejects the _sensitive_opt1 form of the sensitive option when the cursor was not
			// declared sensitive.
			if (sensitiveOpt instanceof _sensitive_opt1 && !cursor.isSensitive()) {
	            DB2zAgentUtils.setSQLCode(SQLCode.FETCH_SENSITIVITY_NOT_MATCH_CURSOR_SENSITIVITY, 
	            		variables);
				return result;
			}

			// 3. check whether the orientation option and ROWSET option compatible with cursor attribute
			if (getFetchOrientation() != null && getFetchOrientation().isRowset()) {
				// get row count
				CountVisitor visitor = new CountVisitor();
				// Takes the row count from the statement. If the visitor gives no positive count
				// but names a count variable, the matching variable's value supplies it: "10"
				// gives 10, and a non-numeric value is logged and becomes 1.
				fetchStatementNode.accept(visitor);
				fetchForRowCount = visitor.getCount();
				if(fetchForRowCount <= 0) {
					String countVariableName = visitor.getCountVariableName();
					if(countVariableName != null){
						for (DapVariable var : variables)
						{
							if (countVariableName.equals(var.getName()))
							{
								try {
									fetchForRowCount = Integer.parseInt(var.getValue());
								} catch (NumberFormatException numberFormatException){
									log.log(Level.ERROR, GHMessages.Fetch_1);
									fetchForRowCount = 1;
								}
							}
							
						}
					}
				}
			}

			// Any count of 0 or more marks a rowset fetch; non-rowset orientations keep -1 and
			// skip this check.
			if (fetchForRowCount >= 0 && !cursor.isWithRowsetPositioning()) {
				DB2zAgentUtils.setSQLCode(SQLCode.FETCH_ORIENTATION_NOT_MATCH_CURSOR_ROWSET_ACCESS, variables);
				return result;
			}
			// check with orientation
            try {
                FetchOrientation fetchOrientation = getFetchOrientation();
                // A non-scrollable cursor accepts only NEXT, NEXT_ROWSET and CURRENT_CONTINUE;
                // every other orientation sets INVALID_FETCH_FOR_THE_CURSOR.
                if (!cursor.isScroll()) {
                    if (fetchOrientation == FetchOrientation.PRIOR || fetchOrientation == FetchOrientation.FIRST
                            || fetchOrientation == FetchOrientation.LAST
                            || fetchOrientation == FetchOrientation.ABSOLUTE
                            || fetchOrientation == FetchOrientation.RELATIVE
                            || fetchOrientation == FetchOrientation.CURRENT || fetchOrientation == FetchOrientation.BEFORE
                            || fetchOrientation == FetchOrientation.AFTER
                            || fetchOrientation == FetchOrientation.PRIOR_ROWSET
                            || fetchOrientation == FetchOrientation.FIRST_ROWSET
                            || fetchOrientation == FetchOrientation.LAST_ROWSET
                            || fetchOrientation == FetchOrientation.ABSOLUTE_ROWSET
                            || fetchOrientation == FetchOrientation.RELATIVE_ROWSET
                            || fetchOrientation == FetchOrientation.CURRENT_ROWSET) {
                        DB2zAgentUtils.setSQLCode(SQLCode.INVALID_FETCH_FOR_THE_CURSOR, variables);
                        return result;
                    }
                }
                // Catches rowset orientations whose count stayed negative and so got past the
                // earlier count-based check.
                if (fetchOrientation.isRowset() && !cursor.isWithRowsetPositioning()) {
                    DB2zAgentUtils.setSQLCode(SQLCode.FETCH_ORIENTATION_NOT_MATCH_CURSOR_ROWSET_ACCESS, variables);
                    return result;
                }
                currentCursor.fetch(this.targetVarHelper, variables, fetchOrientation, fetchForRowCount,
                        this.fetchStatementNode, variablesByName);

            } catch (DB2zAgentException e) {
                // The failure is only logged; the simulated postCall below still runs and preCall
                // still returns false.
                log.log(Level.ERROR, e, e.getMessage());
            }
			
			// since simulating cursor doesnot perform any action on database.
			// Therefore postCall has to called by itself.
			postCall(null, recorders, cursors, variables, false, variablesByName);
		}
        // Resets the flag so the next execution of this handler starts unprocessed.
        processed = false;
		return result;
	}
	
	/**
	 * Entry used after a real database call: it resolves the cursor again, sets the same error
	 * SQLCODEs as preCall when the cursor or its open instance is missing, and passes on the
	 * cursor's simulating state.
	 */
	public void postCall(List<DatabaseController> controllers, List<DatabaseRecorder> recorders, Map<String, CursorDeclaration> cursors, DapVariable[] variables,
			Map<String, DapVariable> variablesByName) {
		CursorDeclaration cursor = cursors.get(this.cursorName);
		if (cursor == null) {
            DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
			return;
		}
		OpenCursor currentCursor = cursor.getCurrentCursor();
		if (currentCursor == null) {
            DB2zAgentUtils.setSQLCode(SQLCode.FETCH_OR_CLOSE_NON_OPEN_CURSOR, variables);
			return;
		}
		postCall(controllers, recorders, cursors, variables, currentCursor.isSimulating(),variablesByName);
	}
	/**
	 * Also called directly from preCall with a null controller list and isSimulating true. In that
	 * case it only processes the variables and returns without recording.
	 */
	public void postCall(List<DatabaseController> controllers, List<DatabaseRecorder> recorders, Map<String, CursorDeclaration> cursors, DapVariable[] variables, boolean isSimulating,
			Map<String, DapVariable> variablesByName) {
		processVariablesDataWithIndicators(processed, this.fetchStatementNode, variables, null);
		processed = true;
		
		List<String> parameters = this.targetVarHelper.getParameterNames();
		// In hybrid mode or for a simulated cursor, the variables are still processed above, but
		// no event is recorded.
		boolean inHybridMode = checkIfControllersInBybridMode("Fetch.postCall", controllers);
		if (inHybridMode || isSimulating) {
			// nothing to record in hybrid mode or for a simulating cursor.
			return;
		}
		
        // Recording needs at least one recorder; with none, the method ends after variable
        // processing.
        if (recorders != null && !recorders.isEmpty()) {
			CursorDeclaration cursor = cursors.get(this.cursorName);
			if (cursor == null) {
				DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
				return;
			}

			OpenCursor currentCursor = cursor.getCurrentCursor();
			if (currentCursor == null) {
				DB2zAgentUtils.setSQLCode(SQLCode.FETCH_OR_CLOSE_NON_OPEN_CURSOR, variables);
				return;
			}
			
			// A stored-procedure cursor with no known column names gets names made from its target
			// host variables, ":" plus the unreformed name. They are appended only when the list
			// exists but is empty.
			if (cursor.isUsedForStoreProcedure()) {
				if(cursor.getColumnNames() == null || cursor.getColumnNames().size() == 0) {
					List<String> tmpColumnName = new ArrayList<String>();
					for(String param : parameters) {
						param = DB2zAgentUtils.getUnReformedHostVarName(param);
						tmpColumnName.add(":"+param);
					}
					if (cursor.getColumnNames() != null) {
						cursor.getColumnNames().addAll(tmpColumnName);
					}
				}
				List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
				if (learnControllers.size() > 0) {
					// Recreated on every such call, so these lists hold only this fetch's columns
					// and rows when callCacheRecordForLearn passes them on.
					columns = new ArrayList<DB2TableColumn>();
					recordsList = new ArrayList<List<Object>>();
				}
			}

			List<String> columnNames = cursor.getColumnNames();
			if (columnNames == null) {
				DB2zAgentException e = new DB2zAgentException(GHMessages.Fetch_4);
				log.log(Level.ERROR, e, e.getMessage());
				// Falls back to an empty list after logging, so the code below works without
				// column names.
				columnNames = new ArrayList<String>();
			}

			Proxy.ResultSetInfo.Builder resultSet = Proxy.ResultSetInfo.newBuilder();
			resultSet.setResultSetId(resultSetId);
			// 1. Set column types
			for (int columnInd : cursor.getFetchedColumns().keySet())
			{
				String columnName = columnNames.get(columnInd);
				
				resultSet.addColumnNames(columnName);
				resultSet.addColumnTypes(cursor.getFetchedColumns().get(columnInd).toString());
			}
		
			// 2. Add columns for target host variables not yet known as fetched columns of the cursor.
			int size = parameters.size();
			if (size > columnNames.size()) {
				size = columnNames.size();
			}
			
			for (int j = 0; j < size; j++) {
				String name = parameters.get(j);
				for (int i = 0; i < variables.length; i++) {
					DapVariable var = variables[i]; 
					if (name.equals(var.getName())) {
						String columnName = columnNames.get(j);								
							
						// Only positions without a known type are added. The SQL type comes from
						// the variable's COBOL type code and length, and it is stored in the
						// cursor so later fetches list it in step 1.
						if (! cursor.getFetchedColumns().keySet().contains(j)) {
							resultSet.addColumnNames(columnName);
							
							SQLType4HostProgram sqlType = SQLType4HostProgram.getSQLtypeByCobolType(Integer.parseInt(var.getType()), var.getLength());
							resultSet.addColumnTypes(sqlType.toString());
							cursor.getFetchedColumns().put(j, sqlType);
							List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
							if (learnControllers.size() > 0 && cursor.isUsedForStoreProcedure()) {
								// Decimal type not only has size, but also have scale
								if (sqlType == SQLType4HostProgram.DECIMAL) {
									int precision = 0;
									int scale = 0;
									if (var.getValue() != null) {
										String[] arr = var.getValue().split("\\.");
										if (arr != null) {
											if (arr.length == 1) {
												precision = arr[0].length();
											} else if (arr.length == 2) {
												scale = arr[1].length();
												precision = arr[0].length() + scale;
									        }
										}
										columns.add(new DB2TableColumn(columnName, sqlType, precision, scale));
									}
									// Leaves the variable scan for this target once the decimal
									// case is handled, so the length-based column below is not
									// added as well.
									break;
								}
								// Non-decimal columns are sized by the host variable's declared
								// length.
								columns.add(new DB2TableColumn(columnName, sqlType, var.getLength()));
							}
							break;
						}
					}
				}
			}
			

			// First event: the SQL text plus, when any column is known, the result-set
			// description. It is sent before any row events.
			Proxy.JDBCRecordedEvent.Builder builderForSQLAndColumn = Proxy.JDBCRecordedEvent.newBuilder();
			builderForSQLAndColumn.setType(Proxy.JDBCRecordedEvent.Type.SQL);
			builderForSQLAndColumn.setStatementId(this.statementId);
			if (resultSet.getColumnNamesList() != null && resultSet.getColumnNamesList().size() > 0) {
				builderForSQLAndColumn.addResultSetInfo(resultSet);
			}
			
			builderForSQLAndColumn.setMessage(this.fetchStatementNode.toString());
			builderForSQLAndColumn.setSqlStatement(this.fetchStatementNode.toString());

			Scheduler scheduler = currentCursor.getScheduler();
			for ( DatabaseRecorder recorder : recorders )
			{
				// The first recorder gets the original builder and each later one a clone, so
				// every scheduled event owns its own builder.
				if (recorders.indexOf(recorder)>0)
				{
					builderForSQLAndColumn = builderForSQLAndColumn.clone();
				}
				SQLSingleEvent event = new SQLSingleEvent(recorder.getDatabaseURL(), builderForSQLAndColumn, recorder.getRecordingURL());
				scheduler.schedule(recorder.getDatabaseURL(),event);
			}
			
			// NO_DATA on a single-row fetch marks the end of the cursor, so collected records are
			// handed over and no row event is sent.
			Integer currentSQLCode = DB2zAgentUtils.getSQLCode(variables);
			if (currentSQLCode != null && currentSQLCode.equals(SQLCode.NO_DATA.getValue())
					&& this.getFetchOrientation() != null
					&& ! this.getFetchOrientation().isRowset()) {
				//this is last record, should call cacheRecordForLearn. 
				callCacheRecordForLearn(controllers, cursor);
				return;
			}
			
			// In a rowset fetch each target variable is an array whose children are the fetched
			// rows. Values are regrouped so that builder j holds element j of every column.
			if (this.getFetchOrientation() != null && this.getFetchOrientation().isRowset()) {
				// get rows and values
				List<Proxy.ResultSetInfo.Builder> resultSetList = new ArrayList<Proxy.ResultSetInfo.Builder>();
			    List<List<Object>> resultValList = new ArrayList<List<Object>>();
				Iterator<Integer> iter = cursor.getFetchedColumns().keySet().iterator();
				while(iter.hasNext()){
					int columnInd = iter.next();
					
					if (columnInd >= parameters.size()) {
						continue;
					}
					String name = parameters.get(columnInd);
					// Restarts at 1 for each column, so row j always gets number j+1 no matter
					// which column sets it last.
					int originalRow = 1;
					for (DapVariable var : variables) {
						if (name.equals(var.getName()) && var != null && var.getChildren() != null && var.getChildren().length > 0) {
						    int runTimes = 0;
							
							// The row count comes from the simulated cursor's last real fetch, or
							// from SQLERRD(3) after a database fetch.
							if (currentCursor.isSimulating()) {
								runTimes = currentCursor.getRealLastFetchedRowCount();
							} else {
								runTimes = DB2zAgentUtils.getSQLERRD3(variables);
							}
							for (int j = 0; j < runTimes ; j++) {
								/*  [ 
 								   {X1}{Y1}	
								   {X2}{Y2}	
								   {X3}{Y3}	
								   ]
								
								We need transformation from the data structure above to following.
								{X1}{X2}{X3}
								{Y1}{Y2}{Y3}
				*/
								DapVariable child = var.getChildren()[j];
								Proxy.ResultSetInfo.Builder tmpResult = null;
								List<Object> tmpVals = null;
								// The first column creates one builder and one value list per row;
								// later columns append to the same ones in column order.
								if (resultSetList.size() >= j+1 && resultSetList.get(j) != null) {
									tmpResult = resultSetList.get(j);
									tmpVals = resultValList.get(j);
								} else {
									tmpResult = Proxy.ResultSetInfo.newBuilder();
									tmpVals = new ArrayList<Object>();
									resultSetList.add(tmpResult);
									resultValList.add(tmpVals);
								}
								
								tmpResult.setRowNumber(originalRow ++);
								tmpResult.setResultSetId(resultSetId);
								
								SQLType4HostProgram sqlType = SQLType4HostProgram.getSQLtypeByCobolType(Integer.parseInt(child.getType()), child.getLength());
								tmpResult.addValueClass(sqlType.toJavaType());
								
								String value = DB2zAgentUtils.getUnescapedString(child.getValue());
								// A null indicator overrides the stored text. It is recorded as
								// the string "null" and as a Java null in the learn values.
								if (NullValue.isOfNullValue(child)) {
									value = null;
								}
								if (value != null) {
									String readableValue = getReadableVariableValueByType(child, value);
									tmpResult.addValueString(readableValue);
									tmpVals.add(readableValue);
								} else {
									tmpResult.addValueString("null");
									tmpVals.add(null);
								}
							}
						}
					}
				}
				
				scheduler = currentCursor.getScheduler();
				// Sends one row event per fetched row to each recorder, then caches that row for
				// stored-procedure learning.
				for(int i = 0; i < resultSetList.size(); i++) {
					Proxy.JDBCRecordedEvent.Builder rowEventBuilder = Proxy.JDBCRecordedEvent.newBuilder();
					rowEventBuilder.setType(Proxy.JDBCRecordedEvent.Type.SQL);
			    	rowEventBuilder.setStatementId(this.statementId);
					
			    	rowEventBuilder.addResultSetInfo(resultSetList.get(i));
					for ( DatabaseRecorder recorder : recorders )
					{
						if (recorders.indexOf(recorder)>0)
						{
							rowEventBuilder = rowEventBuilder.clone();
						}
						SQLSingleEvent event = new SQLSingleEvent(recorder.getDatabaseURL(), rowEventBuilder, recorder.getRecordingURL());
						scheduler.schedule(recorder.getDatabaseURL(),event);
					}
					List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
					if (learnControllers.size() > 0 && cursor.isUsedForStoreProcedure()) {
						List<Object> recordVals = resultValList.get(i);
						cacheRecordForStoredProcedureLearn(recordVals);
					}
				}

			} else {
				// single row
				resultSet = Proxy.ResultSetInfo.newBuilder();
				resultSet.setResultSetId(resultSetId);
				/*[{X1}{X2}{X3}{Y1}{Y2}{Y3}]
				 
				No need doing any transformation.*/
				
				List<Object> recordVals = new ArrayList<Object>();
				Iterator<Integer> iter = cursor.getFetchedColumns().keySet().iterator();
				while(iter.hasNext()){
					int columnInd = iter.next();
					
					if (columnInd >= parameters.size()) {
						continue;
					}
					String paramName = parameters.get(columnInd);
					for (int i = 0; i < variables.length; i++) {
						DapVariable var = variables[i]; 
						if (paramName.equals(var.getName())) {
							SQLType4HostProgram sqlType = SQLType4HostProgram.getSQLtypeByCobolType(Integer.parseInt(var.getType()), var.getLength());
							resultSet.addValueClass(sqlType.toJavaType());
							
							String value = DB2zAgentUtils.getUnescapedString(var.getValue());
							if (NullValue.isOfNullValue(var)) {
								value = null;
							}
							if (value != null) {
								resultSet.addValueString(getReadableVariableValueByType(var, value));
								// The learn list gets the same readable text as the recorded value
								// string.
								recordVals.add(getReadableVariableValueByType(var, value));
							} else {
								resultSet.addValueString("null");
								recordVals.add(null);
							}
							break;
						}
					}
				}
							
				// A row event is sent only when at least one target variable matched a fetched
				// column.
				if (resultSet.getValueStringList() != null && resultSet.getValueStringList().size() > 0) {
					resultSet.setRowNumber(1);
					Proxy.JDBCRecordedEvent.Builder singleRowEventBuilder = Proxy.JDBCRecordedEvent.newBuilder();
					singleRowEventBuilder.setType(Proxy.JDBCRecordedEvent.Type.SQL);
			    	singleRowEventBuilder.setStatementId(this.statementId);
					
			    	singleRowEventBuilder.addResultSetInfo(resultSet);
					scheduler = currentCursor.getScheduler();
					
					for ( DatabaseRecorder recorder : recorders )
					{
						if (recorders.indexOf(recorder)>0)
						{
							singleRowEventBuilder = singleRowEventBuilder.clone();
						}
						SQLSingleEvent event = new SQLSingleEvent(recorder.getDatabaseURL(), singleRowEventBuilder, recorder.getRecordingURL());
						scheduler.schedule(recorder.getDatabaseURL(),event);
					}
					List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
					if (learnControllers.size() > 0 && cursor.isUsedForStoreProcedure()) {
						cacheRecordForStoredProcedureLearn(recordVals);
					}
				}
			}
			
			// Runs after each recorded fetch, so the stored procedure receives the columns and
			// rows gathered in this call.
			callCacheRecordForLearn(controllers, cursor);
		}
	}

	/**
	 * Hands the collected columns and rows to the cursor's owning stored procedure. It needs a
	 * learn controller, a stored-procedure cursor, both lists created, and a non-null owner;
	 * otherwise it does nothing.
	 */
	private void callCacheRecordForLearn(List<DatabaseController> controllers, CursorDeclaration cursor) {
		List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
		if (learnControllers.size() > 0 && cursor.isUsedForStoreProcedure() && columns != null && recordsList != null) {
			if (cursor.getBelongsToStoredProcedure() != null) {
				cursor.getBelongsToStoredProcedure().cacheRecordForLearn(cursor, columns, recordsList);
			}
		}
	}
	
	/**
	 * Appends a copy of the row's values, so later changes to the caller's list do not reach the
	 * cached record; nothing is kept while recordsList is null.
	 */
	private void cacheRecordForStoredProcedureLearn(List<Object> recordVals) {
		List<Object> columnData = new ArrayList<Object>();
		// add all data
		for (Object value : recordVals) {
			columnData.add(value);
		}
		if (recordsList != null) {
			recordsList.add(columnData);
		}
	}
	
	@Override
	protected ASTNode getPrimarySQLStatement() {
		return fetchStatementNode;
	}
}
