/*
 * Runs one embedded SQL DELETE, either searched or positioned on a declared cursor, across
 * learning, simulation and recording controllers. preCall does all the work in order: it loads
 * host variable values, builds per-controller learn actions for searched deletes, runs the delete
 * through the first simulation controller while writing an SQL code into the variables, and
 * finally schedules one event per recorder with the update count and any learn action. A
 * positioned delete acts on the cursor's current rowset. It deletes either every fetched row or
 * the row picked by a constant or host-variable index, marks each deleted row as a hole, and moves
 * the result set back to the rowset's first row. The random statement id ties each recorded event
 * to its learn notification.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;
import com.talnoro.gotno.jdbc.fsm.handlers.SQLSingleEvent;
import com.talnoro.gotno.jdbc.fsm.handlers.StatementLearnAction;
import com.talnoro.gotno.jdbc.fsm.reflect.Connection;
import com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.hcl.products.test.it.dbgzagent.CursorDeclaration;
import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.DB2zAgentException;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.HostVariable;
import com.hcl.products.test.it.dbgzagent.NotificationChecker;
import com.hcl.products.test.it.dbgzagent.ParameterHandler;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.utils.SQLCode;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.DeleteStatement;
import com.ibm.systemz.common.editor.execsql.ast.I_n_rows;
import com.ibm.systemz.common.editor.execsql.ast.I_searched_cond;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast._rowset_clause;
import com.ibm.systemz.common.editor.execsql.ast._searched_cond2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

/**
 * Handles the COBOL SQL DELETE statement.
 *
 */
public class Delete extends COBOLSQLStatementHandlerImpl {

	private static final Logger log = LoggerFactory.getLogger(Delete.class);
	
	/**
	 * Parsed DELETE; it supplies the parameters, the SQL text and the recorded statement.
	 */
	private DeleteStatement deleteStatementNode;
	/**
	 * Set only by the two cursor constructors; a non-null name switches preCall to the positioned
	 * path.
	 */
	private String cursorName;

	// 1-based row index within the fetched rowset (1 is the first row).
	// A value <= 0 deletes every row of the current rowset.
	private int deleteRowIndex=-1;
	/**
	 * When set, its value replaces deleteRowIndex at every preCall.
	 */
	private QualifiedHostReference deleteRowIndexVar=null;
	
	public Delete(DeleteStatement deleteStatementNode) {
		this.deleteStatementNode=deleteStatementNode;
		// when we recorded this request,
		// we can put this string as attribute of the request,
		// when we learn the details of this request, we can find this attribute
		// we will know which this request row correspond to
		this.statementId=UUID.randomUUID().toString();
	}
	
	/**
	 * Positioned delete with a constant row index.
	 */
	public Delete(DeleteStatement deleteStatementNode, String cursorName, int deleteRowIndex){
		this(deleteStatementNode);
		this.cursorName = cursorName;
		this.deleteRowIndex = deleteRowIndex;
	};
	
	/**
	 * Positioned delete whose row index comes from a host variable; deleteRowIndex keeps -1 until
	 * preCall parses that variable.
	 */
	public Delete(DeleteStatement deleteStatementNode, String cursorName, QualifiedHostReference deleteRowIndexVar) {
		this(deleteStatementNode);
		this.cursorName = cursorName;
		this.deleteRowIndexVar = deleteRowIndexVar;
	}

	/**
	 * Returns !simulating on almost every path, so it gives false once a simulation controller is
	 * found and true otherwise. A passthrough statement returns true early, resets processed and
	 * skips recording.
	 */
	public boolean preCall(List<DatabaseController> controllers, String schemaId,
			Map<String, CursorDeclaration> cursors, List<DatabaseRecorder> recorders,
			DapVariable[] variables, NotificationChecker notificationChecker,
			Map<String, DapVariable> variablesByName) {
		boolean isCursorBasedDelete =false;
		
		ResultSet result = null;
		OpenCursor currentCursor = null;
		CursorDeclaration cursor = null;
		boolean recording = ((recorders != null) && (!recorders.isEmpty()));
		// simulating is a shared field, so it is cleared here to keep a previous call's value out
		// of this call's returns.
		simulating = false;
		
		ParameterHandler helper = new ParameterHandler(deleteStatementNode);
		// The processed flag is passed in and then set to true; the passthrough paths below put it
		// back to false.
		processVariablesDataWithIndicators(processed, deleteStatementNode, variables, helper);
		processed = true;
		
		if(cursorName != null) {
			// this may be a positioned delete,  
			isCursorBasedDelete=true;
			cursor = cursors.get(cursorName);
			// An unknown cursor name sets UNACCEPTABLE_SQL_STATEMENT; simulating is still false
			// here, so the call returns true and nothing is recorded.
			if (cursor == null) {
				DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
				return !simulating;
			}			
			currentCursor = cursor.getCurrentCursor();
			result = (currentCursor == null) ? null : currentCursor.getResult();
		}
		
		boolean inHybridMode = checkIfControllersInBybridMode("Delete.preCall", controllers);
		
		List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
		
		Map<DatabaseController, StatementLearnAction> learnActionMap = new HashMap<DatabaseController, StatementLearnAction>();
		// Learn actions are built only outside hybrid mode and only for searched deletes, so a
		// positioned delete is recorded without one.
		if(!inHybridMode && learnControllers.size() > 0) {			
			try {				
				for(DatabaseController curController : learnControllers) {				
					DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(curController, schemaId);				
					if(!isCursorBasedDelete) {
						helper = new ParameterHandler(deleteStatementNode);
						String preparedSQLStatement = getPreparedSQL(helper,variables);
						// The learn action replays the delete as prepareCall with placeholder SQL,
						// then one typed set call per parameter from index 1 upward, then execute.
						// For parameters A and B this gives set(1, A), set(2, B), execute.
						RecordedInvocation prepareCallInvocation = new RecordedInvocation(Connection.prepareCall_String,new Object[] { preparedSQLStatement });
						List<RecordedInvocation> calls = new ArrayList<>();
						int index = 1;
						for (String parameterName : helper.getParameterNames()) {
							DapVariable parameter = null;
							for (int i = 0; i < variables.length; i++) {
								if (parameterName.equals(variables[i].getName())) {
									// Matched by name; parameter stays null when no variable has
									// that name.
									parameter = variables[i];
									break;
								}
							}
							RecordedInvocation invocation = DB2zAgentUtils.setTypedValueToReflectedPreparedStatement(index++, parameter);
							calls.add(invocation);
						}
						calls.add(new RecordedInvocation(PreparedStatement.execute,null));
						learnActionMap.put(curController, new StatementLearnAction(handler,prepareCallInvocation,calls));
					}
				}				
			}
			catch (SQLException e) {
				// An exception ends the loop, so controllers after the failing one get no learn
				// action; only an SQLException also sets the SQL code.
				DB2zAgentUtils.setSQLCode(e, variables); 
				log.log(Level.ERROR, e, e.getMessage());
			} catch (DB2zAgentException e) {
				log.log(Level.ERROR, e, e.getMessage());
			}			
		}
		
		// Only the first available simulation controller runs the delete; without one, control
		// goes straight to recording.
		DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
		if (simulationController != null) {
			simulating = true;
			
			try {
				DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(simulationController, schemaId);
				
				if(!isCursorBasedDelete) {
					statement = getPreparedStatement(simulationController.getActivity(),
																	deleteStatementNode, 
																	0, 
																	handler, 
																	helper, 
																	handler.getVirtualDBSchema(), 
																	variables, 
																	(recording)?true:false,
																	ResultSet.TYPE_FORWARD_ONLY,
																	ResultSet.CONCUR_READ_ONLY,
																	8);
					
					// A passthrough statement is not simulated: the handler counts a passthrough
					// invocation and the call returns true before recording, while finally still
					// closes the statement.
					if (passthru != null && passthru.isPassthru()) {
						handler.addPassthroughInvocation();
						processed=false;
						return true;
					} else {
						if(statement == null) {
							DB2zAgentException e = new DB2zAgentException(MessageFormat.format(GHMessages.Delete_2, deleteStatementNode.toString()));
							log.log(Level.ERROR, e, e.getMessage());
							simulationController.emitNotification(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.ERROR, e.getMessage(), null);
							DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
							return !simulating;
						}
					}
				
					// A result set here is only logged, not turned into an SQL code, so the call
					// goes on to SUCCESSFUL.
					boolean isResultSet = statement.execute();
					if (isResultSet) {
						DB2zAgentException e = new DB2zAgentException(MessageFormat.format(GHMessages.Delete_1, deleteStatementNode.toString()));
						log.log(Level.ERROR, e, e.getMessage());
					} else {
						// The count stays in updatedRowCount for the recorded event; zero rows
						// sets NO_DATA and returns before recording.
						updatedRowCount = statement.getUpdateCount();
						statement.close(); statement = null;
						if (updatedRowCount == 0) {
							DB2zAgentUtils.setSQLCode(SQLCode.NO_DATA, variables);
							return !simulating;
						}
						
					}
					
				}
				else{
					if (currentCursor == null) {
						DB2zAgentUtils.setSQLCode(SQLCode.CURSOR_NOT_OPEN_FOR_UPDATE_AND_DELETE, variables);
						return !simulating;
					} else {
						// Matches a FOR ROW n OF ROWSET clause; it and the name of the host
						// variable holding n, if any, are handed to getPreparedStatement with the
						// true flag.
						String forRowNPattern = "(?:FOR(\\s)+ROW(\\s)+(\\S)+(\\s)+OF(\\s)ROWSET)";
						String parameterToIgnore = this.getRowNParameterName(this.deleteStatementNode);
						
						statement =
								getPreparedStatement(simulationController.getActivity(),
											deleteStatementNode, 0, handler,
											helper, handler
											.getVirtualDBSchema(),
											variables, (recording) ? true : false,
											ResultSet.TYPE_FORWARD_ONLY,
											ResultSet.CONCUR_READ_ONLY,
											true, forRowNPattern,
											(parameterToIgnore == null ? null : new String[] { parameterToIgnore }),
											8);
						if (passthru != null && passthru.isPassthru()) {
							handler.addPassthroughInvocation();
							processed=false;
							return true;
						} else {
							// This is the row count the last FETCH really returned, which can be
							// less than it asked for at the end of the result.
							int fetchRowCount = currentCursor.getRealLastFetchedRowCount();	//rowset
							if (!currentCursor.isReadOnlyCursor()) {
								if (deleteRowIndexVar!= null){
									String varValue = this.getVariableValue(deleteRowIndexVar, variables);
									// Read again on every call and stored in the field; the
									// variable's text must parse as an int.
									deleteRowIndex = Integer.parseInt(varValue);
								}
								Integer currentSQLCode = DB2zAgentUtils.getSQLCode(variables);
								// Goes on unless the last FETCH left NO_DATA and returned no rows;
								// with no SQL code set at all it also goes on.
								if (currentSQLCode == null || 
										(!currentSQLCode.equals(SQLCode.NO_DATA.getValue())	|| 
										currentCursor.getRealLastFetchedRowCount() != 0))	//at least one row in rowset is available
								{
									// A hole gives UPDATE_OR_DELETE_FOR_HOLE on a sensitive static
									// cursor and
									// CURSOR_FOR_UPDATE_AND_DELETE_NOT_ON_VALID_ROW_OR_ROWSET on a
									// sensitive dynamic one. An insensitive cursor sets no code
									// but still returns.
									boolean isSensitiveDynamic = cursor.isSensitive() && cursor.isDynamic();
									boolean isSensitiveStatic = cursor.isSensitive() && !cursor.isDynamic();
									updatedRowCount = 0;
								
									if(deleteRowIndex <= 0){
										//updatedRowCount counts every row deleted from the rowset
										for(int i=0; i<fetchRowCount; i++){
											// The loop starts on the rowset's first row. A hole at
											// step i moves the cursor back i rows and returns, and
											// rows already deleted before it stay deleted.
											if( currentCursor.getHole(result.getRow()) == OpenCursor.HoleType.DELETE_HOLE || currentCursor.getHole(result.getRow()) == OpenCursor.HoleType.UPDATE_HOLE ){
												if( isSensitiveStatic  ){ 
													DB2zAgentUtils.setSQLCode(SQLCode.UPDATE_OR_DELETE_FOR_HOLE, variables);
												} else if ( isSensitiveDynamic ){
													DB2zAgentUtils.setSQLCode(SQLCode.CURSOR_FOR_UPDATE_AND_DELETE_NOT_ON_VALID_ROW_OR_ROWSET, variables);
												}
												result.relative(-i);
												return !simulating;
											}
											// Each row is deleted by running the same prepared
											// statement again while the result set sits on it. The
											// row is then marked as a delete hole so a later
											// update or delete on it hits the hole check.
											statement.execute();
											
											
											currentCursor.setResultHole(result.getRow(), OpenCursor.HoleType.DELETE_HOLE);
											updatedRowCount++;
											if (passthru != null && passthru.isPassthru()) {
												handler.addPassthroughInvocation();
											}else{
												handler.addStubInvocation();
											}
											
											// Running out of rows before fetchRowCount is reached
											// sets SUCCESSFUL, logs Delete_0 and returns without
											// moving back.
											if( !(i == fetchRowCount-1) && !result.next()){
													DB2zAgentUtils.setSQLCode(SQLCode.SUCCESSFUL, variables);
													DB2zAgentException e = new DB2zAgentException(GHMessages.Delete_0);
													log.log(Level.ERROR, e, e.getMessage());
													return !simulating;
											}
										}
										// Moves back from the last row to the first; with 3 rows
										// fetched from row r the cursor ends on r+2, and
										// relative(-2) returns it to r.
										result.relative(-(fetchRowCount-1));
									}
									else{
										// the delete row should be contained within the fetched rowset 
										if (!cursor.isWithRowsetPositioning()) {
											// Returning at once keeps this code from being
											// replaced by NO_DATA.
											DB2zAgentUtils.setSQLCode(SQLCode.NOT_VALID_FOR_CURSOR_WITHOUT_ROWSET_ACCESS, variables);
											return !simulating;
										}
										else if (deleteRowIndex > currentCursor.getRealLastFetchedRowCount()) {
											// The index is 1-based, so with 4 rows fetched index 4
											// is accepted and 5 gives
											// ROW_NOT_CONTAINED_WITHIN_ROWSET.
											DB2zAgentUtils.setSQLCode(SQLCode.ROW_NOT_CONTAINED_WITHIN_ROWSET, variables);
											return !simulating;
										}
										else{
											// From the rowset's first row, index 3 moves 2 rows
											// forward; both exits below move the same distance
											// back.
											result.relative(deleteRowIndex -1);
											if( currentCursor.getHole(result.getRow()) == OpenCursor.HoleType.DELETE_HOLE || currentCursor.getHole(result.getRow()) == OpenCursor.HoleType.UPDATE_HOLE ){
												if( isSensitiveStatic  ){ 
													DB2zAgentUtils.setSQLCode(SQLCode.UPDATE_OR_DELETE_FOR_HOLE, variables);
												} else if ( isSensitiveDynamic ){
													DB2zAgentUtils.setSQLCode(SQLCode.CURSOR_FOR_UPDATE_AND_DELETE_NOT_ON_VALID_ROW_OR_ROWSET, variables);
												}
												result.relative(-(deleteRowIndex -1));
												return !simulating;
											}
											else{
												// Unlike the whole-rowset branch, this path counts
												// no stub invocation.
												statement.execute();
												updatedRowCount = 1;
												currentCursor.setResultHole(result.getRow(), OpenCursor.HoleType.DELETE_HOLE);
												//move back to the first row of the rowset
												result.relative(-(deleteRowIndex-1));
											}
										}
									}
								}
								else {
									if (deleteRowIndex <= 0) {
										// Reached when the last FETCH gave NO_DATA with no rows. A
										// whole-rowset delete reports no position, and a
										// single-row delete reports its row as outside the rowset.
										DB2zAgentUtils.setSQLCode(SQLCode.CURSOR_NOT_POSITIONED_ON_A_ROW_OR_ROWSET, variables);
									} else {
										DB2zAgentUtils.setSQLCode(SQLCode.ROW_NOT_CONTAINED_WITHIN_ROWSET, variables);
									}
									return !simulating;
								}
							}
							else {
								// The cursor is read-only. The error code is returned at once so
								// it is not replaced by NO_DATA below.
								DB2zAgentUtils.setSQLCode(SQLCode.RESULT_TABLE_CANNOT_MODIFIED, variables);
								return !simulating;
							}
						}

						// This fires when no row was deleted and no earlier error code was
						// returned.
						if (updatedRowCount == 0) {
							DB2zAgentUtils.setSQLCode(SQLCode.NO_DATA, variables);
							return !simulating;
						}
					}
				}
				
				// Reached after a simulated delete removed rows, or after a searched delete that
				// returned a result set.
				DB2zAgentUtils.setSQLCode(SQLCode.SUCCESSFUL, variables);
			}
			catch (SQLException e) {
				// After a failure, control falls through to recording with updatedRowCount as it
				// stood; only an SQLException sets the SQL code.
				DB2zAgentUtils.setSQLCode(e, variables); 
				log.log(Level.ERROR, e, e.getMessage());
			} catch (DB2zAgentException e) {
				log.log(Level.ERROR, e, e.getMessage());
			} finally {
				try {
					// The statement is closed however the try block ended, including its early
					// returns.
					if (statement != null && !statement.isClosed()) {
						statement.close();
						statement = null;
					}
				} catch (SQLException e) {
					DB2zAgentUtils.setSQLCode(e, variables); 
					log.log(Level.ERROR, e, e.getMessage());
				}
			}
		}
		
		if(helper == null){
			helper = new ParameterHandler(deleteStatementNode);
		}
		
		//Checks if recorders exist and record each of them
		if (!inHybridMode && recorders != null && !recorders.isEmpty()) {
			// Recording is reached only when the simulation block did not return early, so its
			// error and NO_DATA paths send no event.
			Proxy.JDBCRecordedEvent.Builder builder = Proxy.JDBCRecordedEvent.newBuilder();
			builder.setType(Proxy.JDBCRecordedEvent.Type.SQL);
			builder.setMessage(DB2zAgentUtils.getUnReformedSQLstatement(deleteStatementNode.toString()));
			builder.setSqlStatement(DB2zAgentUtils.getUnReformedSQLstatement(deleteStatementNode.toString()));
			builder.setStatementId(this.statementId);
			
			builder.setUpdateCount(this.getUpdatedRowCount());
			
			//add parameters
			for(String parameterName : helper.getDistinctParameterNames()) {
				addParameterInfoBuilder(builder, parameterName, variables);
			}
			
			for (DatabaseRecorder recorder : recorders) {
				if (recorders.indexOf(recorder) > 0) {
					// The first recorder gets the builder itself, and each later recorder gets its
					// own clone.
					builder = builder.clone();
				}
				
				String ritId = recorder.getRitID();
				DatabaseController curController = DB2zAgentUtils.getControllerByRITId(ritId, controllers);
				SQLSingleEvent event;
				// A learn action is attached only when this recorder's controller, found by its
				// RIT id, built one above.
				if(curController != null && learnActionMap.get(curController) !=null) {
					event = new SQLSingleEvent(recorder.getDatabaseURL(),builder, learnActionMap.get(curController), recorder.getRecordingURL());
				}
				else {
					event = new SQLSingleEvent(recorder.getDatabaseURL(),builder, recorder.getRecordingURL());	
				}								
				scheduler.schedule(recorder.getDatabaseURL(), event);	
				
				//await notification
				if(event.getLearnAction()!=null && notificationChecker!=null){
			        try {
			            // Blocks until the learn result for this statementId arrives at the
			            // recording URL; a timeout is only logged, and the next recorder is
			            // handled after it.
			            notificationChecker.awaitNotification(statementId, recorder.getRecordingURL());
			        } catch (TimeoutException e) {
			            log.log(Level.ERROR, e, e.getMessage());
			        }
				}
			}
		}
		
		return !simulating;
	}

	/**
	 * Nothing is done after the call; all effects happen in preCall.
	 */
	public void postCall(List<DatabaseRecorder> recorders, DapVariable[] variables, Map<String, DapVariable> variablesByName) {}
	
	/**
	 * @param helper
	 * @return substituted SQL
	 * @throws DB2zAgentException
	 */
	private String getPreparedSQL(ParameterHandler helper, DapVariable[] variables)
			throws DB2zAgentException {
		
		String sql = "";
		
		List<QualifiedHostReference> indicators = new ArrayList<QualifiedHostReference>();
		
		// Indicator variables are gathered so the placeholder substitution covers them along with
		// the host variables.
		for (HostVariable var : helper.getHostVariables()) {
			if (var.hasIndicatorVariable()) {
				indicators.add(var.getIndicatorVariable());
			}
		}
		
		// Substitutes placeholders across the whole statement text, starting at offset 0.
		sql = replaceVariableWithPlaceholder(deleteStatementNode
				.toString(), 0, deleteStatementNode, helper.getParameters(),
				indicators);

		return sql;
	}

  /**
	 * Returns the primary {@link ASTNode} for this statement handler. The
	 * primary part of a statement is the part that records the values that act
	 * on the table data.
	 * 
	 * @return the DELETE statement node
	 */
	@Override
	protected ASTNode getPrimarySQLStatement() {
		return deleteStatementNode;
	}

	/**
	 * Returns the name of the host variable that gives the row number in a rowset condition. It
	 * returns null when there is no condition, when the condition has another shape, or when the
	 * row number is not a host reference.
	 */
	private String getRowNParameterName(DeleteStatement deleteStmt) {
	    I_searched_cond searchedCond = deleteStmt.get_searched_cond();
	    if (searchedCond == null || !(searchedCond instanceof _searched_cond2)) {
	      return null;
	    }
	    
	    _searched_cond2 rowsetSearchedCond = (_searched_cond2) searchedCond;
	    
	    _rowset_clause rowsetClause = rowsetSearchedCond.get_rowset_clause();
	    
	    I_n_rows nRows = rowsetClause.get_n_rows();
	    
	    // The cast to Object lets this instanceof test compile whatever the static relation
	    // between I_n_rows and QualifiedHostReference.
	    if((Object) nRows instanceof QualifiedHostReference) {
	      // Drops the first character of the reference text.
	      return nRows.toString().substring(1);
	    }
	    
	    return null;
  }
	
}
