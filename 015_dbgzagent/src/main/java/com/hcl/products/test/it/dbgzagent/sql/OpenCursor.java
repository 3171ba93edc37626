/*
 * Simulates an embedded SQL OPEN CURSOR statement and the FETCH statements that later read from
 * that cursor. preCall finds the declared cursor and fills in its WHERE text from host-variable
 * values. It builds a learn action for each learning controller. When a simulation controller
 * exists, it either chooses passthru or prepares and runs the cursor's SELECT on the virtual
 * connection, keeping the ResultSet in the inherited result field; it also schedules recording
 * events. fetch then moves over that ResultSet, either one row or a rowset at a time, and copies
 * column values into host variables and the SQLCA. The result, statement, cursorPosition,
 * resultHoles and the two row-count fields carry state from one call to the next, so preCall must
 * run before fetch, and close releases the JDBC resources.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;
import com.talnoro.gotno.jdbc.fsm.handlers.SQLSingleEvent;
import com.talnoro.gotno.jdbc.fsm.handlers.StatementLearnAction;
import com.talnoro.gotno.jdbc.fsm.reflect.Connection;
import com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement;
import com.zaldarex.vie.comms.logger.Logger.LogEvent;
import com.zaldarex.vie.comms.proxy.Proxy.JDBCActivity.Mode;
import com.zaldarex.vie.comms.proxy.Proxy.JDBCRecordedEvent;
import com.zaldarex.vie.comms.proxy.Proxy.JDBCRecordedEvent.Type;
import com.hcl.products.test.it.dbgzagent.CursorDeclaration;
import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.DB2zAgentException;
import com.hcl.products.test.it.dbgzagent.DB2zPassthruHelper;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.ParameterHandler;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.utils.IndicatorVariableValue;
import com.hcl.products.test.it.dbgzagent.utils.SQLCode;
import com.hcl.products.test.it.dbgzagent.visitors.SelectVisitor;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.FetchStatement;
import com.ibm.systemz.common.editor.execsql.ast.I_where_clause;
import com.ibm.systemz.common.editor.execsql.ast.OpenStatement;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One instance belongs to one OPEN of a named cursor; the declaration's setCurrentCursor call
 * links that declaration back to this instance.
 */
public class OpenCursor extends COBOLSQLStatementHandlerImpl {
	private static final Logger log = LoggerFactory.getLogger(OpenCursor.class);
	
	/**
	 * When variablesByName holds a variable of this name with a non-null value, that value becomes
	 * the CCSID used to decode fetched values; otherwise CCSID_DEFAULT is used.
	 */
	private static final String CCSID_VARIABLE_NAME = "WRAPPER_CCSID";
	private static final String CCSID_DEFAULT = "IBM01140";
	
	private String cursorName;
	private String resultSetId;
	/**
	 * Starts at 1 and is only read and written through its getter and setter in this class.
	 */
	private int resultRow = 1;
	
    /**
     * Parsed OPEN node. preCall passes it to the variable processing, and getPrimarySQLStatement
     * returns it; it stays null when only the cursor name was given.
     */
    private OpenStatement openStatementNode;

    /**
     * Becomes true once the WHERE text and the cursor attributes have been worked out, so later
     * preCall calls on the same instance do not visit the SELECT again.
     */
    private boolean preset = false;
    /**
     * WHERE clause text with each host reference replaced by its quoted value; it stays null when
     * the SELECT has no WHERE host references or the replacement fails.
     */
    private String cursorWhere;
    private Set<String> forUpdateColumns;
    private boolean isReadOnlyCursor;
    /**
     * True when the SELECT has more than one FROM table reference; this forces read-only
     * concurrency in preCall.
     */
    private boolean isCrossTable;
    
    /**
     * Declaration looked up by cursorName in preCall; fetch reads its rowset-positioning flag, so
     * fetch needs a preCall that found it.
     */
    private CursorDeclaration cursor;
    /**
     * Rows asked for by the last fetch: 1 for a single-row orientation, -1 for BEFORE, AFTER or an
     * unknown orientation, and runTimes for a rowset. A rowset fetch with no count of its own
     * reuses this value.
     */
    private int lastFetchForRowCount;
	/**
	 * Rows actually returned by the last fetch. NEXT_ROWSET uses it to step past the previous
	 * rowset, and it is written to SQLERRD3.
	 */
	private int realLastFetchedRowCount;
    /**
     * Built only in the simulation branch of preCall, so it stays null when no simulation
     * controller exists.
     */
    private DB2zPassthruHelper passthru = null;
    /**
     * Set when a PRIOR_ROWSET fetch ran out of rows after returning at least one. Until the next
     * fetch clears it, NEXT_ROWSET skips its step-over and a plain CURRENT fetch restarts at the
     * first row.
     */
    private boolean prevFetchPartialPriorRowset = false;
    
	/**
	 * The two sensitivity flags come from the declaration in preCall. While moving, a dynamic
	 * cursor steps over hole rows, but a static cursor reports landing on a hole row.
	 */
	private boolean isSensitiveDynamic = false;
	private boolean isSensitiveStatic = false;
    /**
     * Maps a 1-based row number to its hole type. It is created on the first setResultHole call,
     * and rows missing from the map are treated as normal rows.
     */
    private Map<Integer, HoleType> resultHoles;	   
    /**
     * Set by each move helper and read by fetch to choose the SQL code when a move fails.
     */
    private CursorPosition cursorPosition = CursorPosition.NORMAL;   
    /**
     * Set only when preCall chose plain passthru for the simulation controller.
     */
    private boolean doPassthru = false;

    public OpenCursor(String cursorName) {
    	super();
		this.cursorName = cursorName;
		// A fresh random id for each instance; recorded events carry it as their statement id.
		this.statementId = UUID.randomUUID().toString();
	}

    public OpenCursor(String cursorName, OpenStatement openStatementNode) {
    	this(cursorName);
		this.openStatementNode = openStatementNode;
	}
    
    public String getCursorName() {
        return cursorName;
    }
    
    public String getResultSetId() {
		return resultSetId;
	}

	public void setResultSetId(String resultSetId) {
		this.resultSetId = resultSetId;
	}
	
	public boolean doPassthru() {
		return doPassthru;
	}

	public boolean isPassthruAutoLearn() {
		// Returns false until preCall has built the passthru helper.
		return passthru == null ? false : passthru.isAutoLearn();
	}
	
	public int getResultRow() {
		return resultRow;
	}

	public void setResultRow(int resultRow) {
		this.resultRow = resultRow;
	}

	public OpenStatement getOpenStatementNode() {
        return openStatementNode;
    }

    public String getCursorWhere() {
		return cursorWhere;
	}
    
    public HoleType getHole(int rowNum) {
    	// Returns null both when no hole was ever recorded and when this row has none.
    	if (resultHoles == null) return null;
    	
    	return resultHoles.get(rowNum);
    }
    
    public void setResultHole(int rowNum, HoleType holeType) {
    	if (resultHoles == null) {
    		resultHoles = new HashMap<Integer, HoleType>();
    	}
    	resultHoles.put(rowNum, holeType);
    }

    public boolean isReadOnlyCursor() {
		return isReadOnlyCursor;
	}

	public Set<String> getForUpdateColumns() {
		return forUpdateColumns;
	}	

	/**
	 * Lets a caller supply the ResultSet that fetch reads, in place of the one preCall would run.
	 */
	public void setResultSet(ResultSet resultSet) {
		this.result = resultSet;
	}

	public void setSimulateMode(boolean simulating) {
    	this.simulating = simulating;
    }

    /**
     * Returns false only when a simulation controller was found and the statement was run locally
     * without passthru. An unknown cursor, a passthru decision, or having no simulation controller
     * all return true. A failure to read a WHERE host variable returns false before any controller
     * is touched.
     */
    public boolean preCall(List<DatabaseController> controllers, String schemaId, List<DatabaseRecorder> recorders, 
    		Map<String, CursorDeclaration> cursors, DapVariable[] variables, Map<String, DapVariable> variablesByName) {

    	// Reset first so that an early return for a missing cursor gives true.
    	simulating = false;
    	cursor = cursors.get(cursorName);
    	// An unknown cursor name sets UNACCEPTABLE_SQL_STATEMENT and stops all further work for
    	// this OPEN.
    	if (cursor == null) {
    		DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
        	
        	return !simulating;
        }
    	
    	cursor.setCursorVariables(variables);

    	isSensitiveDynamic = cursor.isSensitive() && cursor.isDynamic();
    	isSensitiveStatic = cursor.isSensitive() && !cursor.isDynamic();
    	
    	ParameterHandler helper = cursor.getHelper();
    	
    	// The current processed flag goes in, and afterwards the flag is set to true; the passthru
    	// path sets it back to false.
    	processVariablesDataWithIndicators(processed, openStatementNode, variables, helper);
        processed = true;
    	
       	try {
	    	if (!preset) {
	    		SelectVisitor selectVisitor = new SelectVisitor();
	    		cursor.getSelectStatement().accept(selectVisitor);
	    		
	    		I_where_clause whereClause = selectVisitor.getWhereClause();
	    		List<QualifiedHostReference> whereVars = selectVisitor.getWhereVariableNodeList();
	    		List<String> whereVarValues = new ArrayList<String>();
	    		// Without WHERE host references, cursorWhere is left untouched.
	    		if (whereVars != null) {
	    			try {
	    				for (QualifiedHostReference whereVar : whereVars) {
	    					String varVal = getVariableValue(whereVar, variables);
	    					// Quotes the value unless it is already wrapped in either kind of
	    					// quote. For example, 'ABC' stays as it is, and ABC becomes 'ABC'.
	    					if (!DB2zAgentUtils.isSurroundedWithDoubleQuotes(varVal) && !DB2zAgentUtils.isSurroundedWithSingleQuotes(varVal)) {
	    						varVal = new StringBuilder("'").append(varVal).append("'").toString();
	    					}
	    					whereVarValues.add(varVal);
						}
	    			}
	    			catch (DB2zAgentException e) {
	    				log.log(Level.ERROR, e, e.getMessage());
	    	    		return false;
	    			}

	    			try {
						 // The host-reference nodes and their quoted values are passed as arrays
						 // built in the same loop, so node i pairs with value i. A failure here is
						 // only logged, and preCall goes on.
						 cursorWhere = replace(whereClause.toString(), whereClause.getLeftIToken().getStartOffset(), (ASTNode) whereClause, whereVars.toArray(new ASTNode[whereVars.size()]), whereVarValues.toArray(new String[whereVarValues.size()]));
					} catch (DB2zAgentException e) {
						log.log(Level.ERROR, e, e.getMessage());
					}
	    	    }
	    		
	    		isReadOnlyCursor = selectVisitor.isReadOnly();
	    		forUpdateColumns = selectVisitor.getForUpdateColumns();
	    		isCrossTable = selectVisitor.getFromTableRefCount() > 1;
	    		
	    		preset = true;
	    	}
    	} catch (SQLException e) {
    		DB2zAgentUtils.setSQLCode(e, variables);
			log.log(Level.ERROR, e, e.getMessage());
		}
    	
    	if (cursor.getSelectStatement() != null) {
    		cursor.setCurrentCursor(this);
    		
			// Example: with an insensitive cursor whose SELECT is read-only, the statement is
			// prepared with TYPE_SCROLL_INSENSITIVE and CONCUR_READ_ONLY.
			int resultSetType = ResultSet.TYPE_SCROLL_SENSITIVE;
			if (!cursor.isSensitive()) {
				resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
			}
			int resultSetConcurrency = ResultSet.CONCUR_UPDATABLE;
			if (isReadOnlyCursor || isCrossTable) {
				resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
			}
    		
    		boolean inHybridMode = checkIfControllersInBybridMode("OpenCursor.preCall", controllers);
    		List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
			Map<DatabaseController, StatementLearnAction> learnActionMap = new HashMap<DatabaseController, StatementLearnAction>();
			// Learn actions are built only outside hybrid mode and only when at least one
			// controller is in learn mode.
			if (!inHybridMode && learnControllers.size() > 0) {
				try {
					for (DatabaseController curController : learnControllers) {
						DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(curController, schemaId);
						
						// Host references become placeholders, and the SQL is then rewritten for
						// XML columns using this controller's handler.
						String preparedSQLStatement = replaceVariableWithPlaceholder(cursor.getSql(), cursor.getSqlOffset(), cursor.getSelectStatement(), helper.getParameters());
						preparedSQLStatement = rewriteSQLWithXMLColumnType(preparedSQLStatement, handler);
						
						// Construct prepared statement
						RecordedInvocation constructor = new RecordedInvocation(Connection.prepareCall_String_int_int, new Object[] {preparedSQLStatement, resultSetType, resultSetConcurrency});
						
						// Set values in prepared statement					
						List<RecordedInvocation> calls = new ArrayList<RecordedInvocation>();
						int index = 1;
						// The parameter index goes up only when a variable with the parameter's
						// name is found. For example, with parameters A, B and C where no B
						// variable exists, A binds at 1 and C at 2.
						for (String parameterName : helper.getParameterNames()) {
							RecordedInvocation invocation = null;
							for (int i = 0; i < variables.length; i++) {
								if (parameterName.equals(variables[i].getName())) {
									invocation = DB2zAgentUtils.setTypedValueToReflectedPreparedStatement(index++, variables[i]);
									break;
								}
							}
							calls.add(invocation);
						}
								
						// Execute prepared statement
						calls.add(new RecordedInvocation(PreparedStatement.execute, null));

						// Each learn action holds the prepareCall constructor invocation, one
						// setter invocation per parameter, and finally execute.
						learnActionMap.put(curController, new StatementLearnAction(handler, constructor, calls));
					}
				}
				catch (DB2zAgentException e) {
					log.log(Level.ERROR, e, e.getMessage());
				} catch (SQLException e) {
					DB2zAgentUtils.setSQLCode(e, variables);
					log.log(Level.ERROR, e, e.getMessage());
				}
			}
    		
    		// Only the first controller in simulation mode is used.
    		DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
    		if (simulationController != null) {
    	        simulating = true;
    	    
    	    	// Simulate against mock
    	        DB2zAgentUtils.initializeSQLCA(variablesByName);
    			try {
    				DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(simulationController, schemaId);

    				String preparedSQLStatement = replaceVariableWithPlaceholder(cursor.getSql(), cursor.getSqlOffset(), cursor.getSelectStatement(), helper.getParameters());

    				passthru = new DB2zPassthruHelper(simulationController.getActivity(), handler, preparedSQLStatement, 1);

					boolean forcePassthru = false;
					// When passthru-on-empty-results is enabled, the SQL is tried on the virtual
					// connection. An empty virtual result then forces passthru.
					if (passthru.isPassthruEmptyResults()) {
						
					    if (areVirtualResultsEmpty(passthru, handler, handler.getVirtualConnection(), variables, helper, preparedSQLStatement)) {
							forcePassthru = true;
					    }
					}

					if (forcePassthru || passthru.isPassthru()) {
						// For auto-learn, the controller is switched to LEARN for a nested preCall
						// that records through a recorder built for it, then switched back to
						// SIMULATE; the passthrough is counted and true is returned.
						if (passthru.isAutoLearn()) {
							List<DatabaseRecorder> recorderList = new ArrayList<DatabaseRecorder>();
							recorderList.add(DB2zAgentUtils.createRecorderFromController(handler, simulationController));
							DB2zAgentUtils.setActivityModeOnController(simulationController, Mode.LEARN);
								
							preCall(controllers, schemaId, recorderList, cursors, variables, variablesByName);
							DB2zAgentUtils.setActivityModeOnController(simulationController, Mode.SIMULATE);
							
							handler.addPassthroughInvocation();
							return true; 
						}
						// Plain passthru does not run the statement locally. It counts the
						// passthrough and clears processed.
						doPassthru = true;
						handler.addPassthroughInvocation();
						processed = false;
						log.log(Level.DEBUG, MessageFormat.format(GHMessages.OpenCursor_0, preparedSQLStatement));
						return true;
					}
					
					java.sql.Connection conn = handler.getVirtualConnection();
				  	// A cursor that cannot scroll is treated as insensitive.
				  	if (!cursor.isScroll()) {
    		    		isSensitiveDynamic = false;
    		    		isSensitiveStatic = false;
    		    	}
					// A sensitive dynamic cursor is run as sensitive static, with a warning for
					// each. As a result, isSensitiveDynamic is always false after a local
					// simulation.
					if (isSensitiveDynamic) {
						simulationController.emitNotification(LogEvent.Level.WARN, GHMessages.OpenCursor_8, null);
    		    		isSensitiveDynamic = false;
    		    		isSensitiveStatic = true;
					}
					if (isSensitiveStatic) {
						simulationController.emitNotification(LogEvent.Level.WARN, GHMessages.OpenCursor_9, null);
					}
					try {
						statement = getPreparedStatement(resultSetType, resultSetConcurrency, handler, preparedSQLStatement,
								conn);
						
					} catch (IllegalArgumentException e) {
						log.log(Level.ERROR, e, e.getMessage());
						close(variables);
					} catch (IllegalAccessException e) {
						log.log(Level.ERROR, e, e.getMessage());
						close(variables);
					} catch (InvocationTargetException e) {
						// An InvocationTargetException is first retried through the XML-column
						// handler, and the statement is closed only if that handler returns null.
						log.log(Level.DEBUG, e, e.getMessage());
						
						java.sql.PreparedStatement xmlStatement = handleXMLColumnForDerby(resultSetType,
								resultSetConcurrency, handler, preparedSQLStatement, conn, e);
						if (xmlStatement != null) {
							statement = xmlStatement;
						}
						else {
							close(variables);
						}
						
					} catch (SecurityException e) {
						log.log(Level.ERROR, e, e.getMessage());
						close(variables);
					} catch (ClassNotFoundException e) {
						log.log(Level.ERROR, e, e.getMessage());
						close(variables);
					} catch (NoSuchMethodException e) {
						log.log(Level.ERROR, e, e.getMessage());
						close(variables);
					}

					// Set values in prepared statement					
					{
						// Binds host values with the same index rule as the learn actions above.
						int index = 1;
						for (String parameterName : helper.getParameterNames()) {
							for (int i = 0; i < variables.length; i++) {
								if (parameterName.equals(variables[i].getName())) {
									DB2zAgentUtils.setTypedValueToPreparedStatement(statement, index++, variables[i]);
									break;
								}
							}
						}
					}

					if (statement != null) {
						// The cursor name is set on the statement before it is executed.
						statement.setCursorName(cursor.getName());
		
						// Execute prepared statement
						boolean isResultSet = statement.execute();
						
						// The stub invocation is counted whether or not execute produced a
						// ResultSet.
						handler.addStubInvocation();
						
						if (isResultSet) {
							// Stored in the inherited result field, which every fetch call reads.
							result = statement.getResultSet();
						}
						else {
							DB2zAgentException notResultSetError = new DB2zAgentException(MessageFormat.format(GHMessages.OpenCursor_1, preparedSQLStatement));
							log.log(Level.ERROR, notResultSetError, notResultSetError.getMessage());
						}
					}
		        }
    			catch (SQLException e) {
    				DB2zAgentUtils.setSQLCode(e, variables);
    				close(variables);
					log.log(Level.ERROR, e, MessageFormat.format(GHMessages.OpenCursor_7, e.getMessage()) );
    				
					// For error code -270, a notification is also sent to the simulation
					// controller.
					if (e.getErrorCode() == -270) {
						simulationController.emitNotification(LogEvent.Level.ERROR, GHMessages.OpenCursor_6, e);
					}
				}
				catch (DB2zAgentException e) {
					log.log(Level.ERROR, e, e.getMessage());
					close(variables);
				}
    		}   			
			
			// Recording happens outside hybrid mode and only when recorders are present. The event
			// text is the cursor declaration's parent statement, and each distinct parameter name
			// is added once.
			if (!inHybridMode && recorders != null && !recorders.isEmpty()) {
				JDBCRecordedEvent.Builder builder = JDBCRecordedEvent.newBuilder();
				builder.setType(Type.SQL);
				builder.setMessage(DB2zAgentUtils.getUnReformedSQLstatement(cursor.getCursorDeclarationNode().getParent().toString()));
				builder.setSqlStatement(DB2zAgentUtils.getUnReformedSQLstatement(cursor.getCursorDeclarationNode().getParent().toString()));
				builder.setStatementId(statementId);
				
	    		for (String parameterName : helper.getDistinctParameterNames()) {
					addParameterInfoBuilder(builder, parameterName, variables);
				}
				
				for (DatabaseRecorder recorder : recorders) {
					// The first recorder uses the original builder, and each later one gets a
					// clone, so every event has its own builder.
					if (recorders.indexOf(recorder) > 0) {
						builder = builder.clone();
					}
					
					SQLSingleEvent event = null;
					String ritId = recorder.getRitID();
					DatabaseController curController = DB2zAgentUtils.getControllerByRITId(ritId, controllers);
					// The event carries a learn action only when the recorder's RIT id maps to a
					// controller that got one above.
					if (curController != null && learnActionMap.get(curController) != null) {
						event = new SQLSingleEvent(recorder.getDatabaseURL(), builder, learnActionMap.get(curController), recorder.getRecordingURL());
					}
					else {
						event = new SQLSingleEvent(recorder.getDatabaseURL(), builder, recorder.getRecordingURL());
					}
					
					scheduler.schedule(recorder.getDatabaseURL(), event);
		        }
			} 
    	}
    	return !simulating;
    }

    /**
     * Does nothing for an OPEN.
     */
    public void postCall(List<DatabaseController> controllers, List<DatabaseRecorder> recorders, 
    		Map<String, CursorDeclaration> cursors, Map<String, DapVariable> variablesByName) {	
    }


    /**
     * Does nothing when the cursor position is UNKNOWN, apart from setting
     * FETCH_AT_UNKNOWN_POSITION, and sets NO_DATA when no ResultSet exists. A single-row
     * orientation moves once and fills the host variables. A rowset orientation repeats the move,
     * gathers one map per row, hands the maps to child variables, writes SQLERRD3 and returns the
     * cursor to the rowset's first row. A missing ABSOLUTE or RELATIVE position throws
     * DB2zAgentException.
     */
    public void fetch(ParameterHandler helper, DapVariable[] variables, FetchOrientation fetchOrientation, int extraCount, FetchStatement fetchStatementNode, Map<String, DapVariable> variablesByName) throws DB2zAgentException {
		// Collects the rowset outcome; it is written to the SQLCA at the end only when it is not
		// SUCCESSFUL.
		SQLCode sqlCode = SQLCode.SUCCESSFUL;
		try {
			
			if (cursorPosition == CursorPosition.UNKNOWN) {
				DB2zAgentUtils.setSQLCode(SQLCode.FETCH_AT_UNKNOWN_POSITION, variables);
				
				return;
			}
			
        	if (result != null) {
        		DB2zAgentUtils.initializeSQLCA(variablesByName);
        		
        		boolean isValidRow = true;
		        List<String> variableNames = helper.getParameterNames();

			    if (!fetchOrientation.isRowset()) { // Fetch with orientation
	        		switch (fetchOrientation) {
	        		// BEFORE and AFTER place the cursor outside the rows, set the count to -1 and
	        		// mark NO_MORE_ROWS.
	        		case BEFORE:
	        			result.beforeFirst();
	     				lastFetchForRowCount = -1;
	     				cursorPosition = CursorPosition.NO_MORE_ROWS;
	        			break;        	
	        		case AFTER:
	        			result.afterLast();
	     				lastFetchForRowCount = -1;
	     				cursorPosition = CursorPosition.NO_MORE_ROWS;
	        			break;        	
	        		case FIRST:
	        			isValidRow = getFirstRow();
	     				lastFetchForRowCount = 1;
	        			break;        	
	        		case LAST:
	        			isValidRow = getLastRow();
	     				lastFetchForRowCount = 1;
	        			break;        	
	        		case NEXT:
	     				isValidRow = getNextRow();
	     				lastFetchForRowCount = 1;
	        			break;        	
	        		case PRIOR:
	     				isValidRow = getPrevRow();
	     				lastFetchForRowCount = 1;
	        			break;        	
	        		case ABSOLUTE: {
	        			// A null flag means the statement gave no position, which throws below. A
	        			// host-variable position is parsed with Integer.parseInt, so a non-numeric
	        			// value throws NumberFormatException out of fetch.
	        			Boolean isPositionVariable = fetchOrientation.isPositionVariable();
	        			if (isPositionVariable != null) {
	        				int position = 0;
	        				if (isPositionVariable) {
	        					position = Integer.parseInt(getVariableValue(fetchOrientation.getPositioningVariable(), variables));
	        				}
	        				else {
	        					position = fetchOrientation.getPositioningValue();
	        				}

	        				isValidRow = getAbsoluteRow(position);
	         				lastFetchForRowCount = 1;
	         				break;        				
	        			}
        				throw new DB2zAgentException(MessageFormat.format(GHMessages.OpenCursor_2, fetchStatementNode.toString()));
	        		}
	        		case RELATIVE: {
	        			Boolean isPositionVariable = fetchOrientation.isPositionVariable();
	        			if (isPositionVariable != null) {
	        				int position = 0;
	        				if (isPositionVariable) {
	        					position = Integer.parseInt(getVariableValue(fetchOrientation.getPositioningVariable(), variables));
	        				}
	        				else {
	        					position = fetchOrientation.getPositioningValue();
	        				}

	        				isValidRow = getRelativeRow(position);
	         				lastFetchForRowCount = 1;
	         				break;        				
	        			}
        				throw new DB2zAgentException(MessageFormat.format(GHMessages.OpenCursor_3, fetchStatementNode.toString()));
	        		}
	        		case CURRENT:
	        			isValidRow = getCurrentRow();
	     				lastFetchForRowCount = 1;
	     				break; 
	        		// CURRENT_CONTINUE does not move the cursor and reads whichever row is
	        		// current.
	        		case CURRENT_CONTINUE:
	     				lastFetchForRowCount = 1;
	     				break;
					// An unlisted orientation fails the row without moving, so the SQL code
					// depends on the position left by the previous fetch.
					default:
	     				lastFetchForRowCount = -1;
	     				isValidRow = false;
			        }
				    
		        	// Reset prev rowset partial fetch flag for orientation fetch
		        	prevFetchPartialPriorRowset = false;
			        
			        // The SQL code comes from the position: a hole gives ROWSET_FETCH_WARNING with
			        // rowset positioning and HOLE_DETECTED without it, INVALID_ROW gives
			        // INVALID_CURRENT_POSITION, and anything else gives NO_DATA.
			        if (!isValidRow) {
			        	// Check if previous position was invalid becase of the hole detection
			        	if (cursorPosition == CursorPosition.HOLE) {
			        		if (cursor.isWithRowsetPositioning()) {
								DB2zAgentUtils.setSQLCode(SQLCode.ROWSET_FETCH_WARNING, variables);
			        		}
			        		else {
			        			DB2zAgentUtils.setSQLCode(SQLCode.HOLE_DETECTED, variables);
			        		}
			        	}
			        	else if (cursorPosition == CursorPosition.INVALID_ROW) {
			        		DB2zAgentUtils.setSQLCode(SQLCode.INVALID_CURRENT_POSITION, variables);
			        	} 
			        	else {
			        		DB2zAgentUtils.setSQLCode(SQLCode.NO_DATA, variables);
			        	}
			        	realLastFetchedRowCount = 0;
			        	
			        	return;
			        }
			        
					// For static sensitive cursor, check if next rows was deleted 
					IndicatorVariableValue indicator = null;
					// An update hole always marks the row, but a delete hole marks it only for a
					// sensitive static cursor.
					if ((isSensitiveStatic && getHole(result.getRow()) == HoleType.DELETE_HOLE) || (getHole(result.getRow()) == HoleType.UPDATE_HOLE)) {
				      	indicator = IndicatorVariableValue.HOLE_DETECTED;
					}

			        Map<String, String> newValues = new HashMap<String, String>();
			        Map<String, IndicatorVariableValue> indicatorVarValues = new HashMap<String, IndicatorVariableValue>();
			        // NOTE: The number of fetched values cannot exceed the number of 
			        //  columns to be returned in the query.
			        int size = variableNames.size();
			        if (size > result.getMetaData().getColumnCount()) {
			          size = result.getMetaData().getColumnCount();
			        } else if (size > 0 && size < result.getMetaData().getColumnCount()) { 
			            DB2zAgentUtils.setSQLCode(SQLCode.SUCCESSFUL, "01503", variables);
			        }
		
			        VendorSupport vendor = VendorSupport.getVendorSupport(result.getStatement().getConnection());
			        // The program-supplied CCSID is used when set. Otherwise values are
			        // decoded with CCSID_DEFAULT.
			        String applicationCCSID = variablesByName.get(CCSID_VARIABLE_NAME) != null && variablesByName.get(CCSID_VARIABLE_NAME).getValue() != null ? variablesByName.get(CCSID_VARIABLE_NAME).getValue() : CCSID_DEFAULT;
			        
			        for (int i = 0; i < size; i++) {
			            String value = null;
	
			            // With a hole indicator no column is read; every target variable gets a
			            // null value and the HOLE_DETECTED indicator.
			            if (indicator == null) {
				        	int type = -1;
				        	int length = -1;
				            for (DapVariable variable : variables) {
				                if (variable.getName().equals(variableNames.get(i))) {
				                    // The variable's type string is parsed as an int. If no
				                    // variable has the name, type and length stay -1.
				                    type = Integer.parseInt(variable.getType());
				                    length = variable.getLength();
				                    break;
				                }
				            }
		
				            // For sensitive static or dynamic, refresh row before getting the value
				            if (isSensitiveStatic || isSensitiveDynamic) {
					            result.refreshRow();
				            }
		
				            value = getHostVariableValueFromResultSet(result, i + 1, type, vendor, applicationCCSID);
			                // A string longer than the host variable only sets warning 01004; the
			                // whole value is still passed on.
			                if (isStringCobolType(type) && value != null && value.length() > length) {
			                	DB2zAgentUtils.setSQLCode(SQLCode.SUCCESSFUL, "01004", variables);
			                }
			            }

			            newValues.put(variableNames.get(i), value);
			            if (indicator != null) {
			            	indicatorVarValues.put(variableNames.get(i), indicator);
			            }
			        }
			        
			        // If processing the values fails, fetch returns at once and
			        // realLastFetchedRowCount keeps its old value.
			        if (!processVariablesDataWithValueSet(fetchStatementNode, variables, newValues, indicatorVarValues)) {
			        	return;
			        }
			        
			        realLastFetchedRowCount = lastFetchForRowCount;
			    } 
       			else { // Fetch with rowset position
        			// runTimes is extraCount when positive, otherwise the previous request size.
        			// For example, a NEXT_ROWSET with no count after a FOR 3 ROWS fetch reads 3
        			// rows. A previous count of -1 runs the loop zero times.
        			int tmpCount = 1;
        			boolean isHandled = false;
        			int resetRowToPosition = -1;
        			int runTimes = 0;
        			if (extraCount <= 0) {
        				runTimes = lastFetchForRowCount;
        			}
        			else {
        				runTimes = extraCount;
        			}
        			
	        		List<Map<String,String>> newValuesList = new ArrayList<Map<String,String>>();
	        		List<Map<String,IndicatorVariableValue>> indicatorVarValuesList = new ArrayList<Map<String,IndicatorVariableValue>>();
        			while (tmpCount <= runTimes) {
		        		switch (fetchOrientation) {
		        		// The first pass goes to the first row and remembers it; later passes step
		        		// forward one row each.
		        		case FIRST_ROWSET:
	        				if (isHandled) {
		     					isValidRow = getNextRow();
	        				}
	        				else {
	        					isHandled = true;
			        			isValidRow = getFirstRow();
	        					resetRowToPosition = result.getRow();
	        				}
		     				break;        				
		        		case NEXT_ROWSET:
		        			// The previous rowset left the cursor on its first row, so the first
		        			// pass steps forward realLastFetchedRowCount-1 rows to that rowset's
		        			// last row. For example, from rows 4 to 6 the cursor goes from 4 to 6,
		        			// and getNextRow then gives 7. This break leaves only the switch.
		        			if (tmpCount == 1 && !prevFetchPartialPriorRowset) {
	        					int moveCursorTimes = 1;
	        					isValidRow = true;
	        					while (isValidRow && moveCursorTimes < realLastFetchedRowCount) {
	        						isValidRow = result.next();
	        						moveCursorTimes++;
	        					}
			        			if (!isValidRow) {
			        				cursorPosition = CursorPosition.NO_MORE_ROWS;
			        				break;
			        			}
		        			}
		     				isValidRow = getNextRow();
		     				if (tmpCount == 1) {
		     					resetRowToPosition = result.getRow();
		     				}
		     				break;        				
		        		case LAST_ROWSET:
	        				if (isHandled) {
		     					isValidRow = getNextRow();
	        				}
	        				else {
	        					isHandled = true;
	    	        			int totalRowCount = getRows();
	       						// When fewer rows exist than requested, the rowset starts at the
	       						// first row. Otherwise it starts runTimes-1 rows before the
	       						// last. For example, with 10 rows and FOR 3 ROWS it starts at row
	       						// 8.
	       						if (totalRowCount < runTimes) {
			        				isValidRow = getFirstRow();
	       						}
	       						else {
				        			getLastRow();
				        			getRelativeRow(1 - runTimes);
	       						}
	        					resetRowToPosition = result.getRow();
	        				}
		     				break;        				
		        		// Each pass steps back one row, so rows are gathered from highest to
		        		// lowest row number.
		        		case PRIOR_ROWSET:
		     				isValidRow = getPrevRow();
		     				if (tmpCount == 1) {
		     					resetRowToPosition = result.getRow();
		     				}
		     				break;        				
		        		case CURRENT_ROWSET:
	        				if (isHandled) {
		     					isValidRow = getNextRow();
	        				}
	        				else {
	        					// Skip over deleted rows before taking the current row
	        					if (isSensitiveDynamic) {
	        						isValidRow = true;
	        						boolean moveForward = false;
	        						while (isValidRow && getHole(result.getRow()) == HoleType.DELETE_HOLE) {
	        							isValidRow = result.next();
	        							moveForward = true;
	        						}
	        						if (moveForward) {
	        							if (!isValidRow) {
	        								cursorPosition = CursorPosition.NO_MORE_ROWS;
	        							}
	        							else {
	        								cursorPosition = CursorPosition.NORMAL;
	        							}
	        						}
	        					}
	        					isValidRow = getCurrentRow(false);
	        					resetRowToPosition = result.getRow();
	        					isHandled = true;
	        				}
		     				break;
		        		case ABSOLUTE_ROWSET:
	        				if (isHandled) {
		     					isValidRow = getNextRow();
	        				}
	        				else {
	        					if (fetchOrientation.isPositionVariable() != null) {
	        						int position = 0;
	        						if (fetchOrientation.isPositionVariable()) {
	        							position = Integer.parseInt(getVariableValue(fetchOrientation.getPositioningVariable(), variables));
	        						}
	        						else {
	        							position = fetchOrientation.getPositioningValue();
	        						}
	        						
				        			isValidRow = getAbsoluteRow(position);
	            					resetRowToPosition = result.getRow();
	        					}
	        					else {
	            					throw new DB2zAgentException(MessageFormat.format(GHMessages.OpenCursor_4, fetchStatementNode.toString()));
	        					}
	        					isHandled = true;
	        				}
		     				break;        				
		        		case RELATIVE_ROWSET:
	        				if (isHandled) {
		     					isValidRow = getNextRow();
	        				}
	        				else {
	        					if (fetchOrientation.isPositionVariable() != null) {
	        						int position = 0;
	        						if (fetchOrientation.isPositionVariable()) {
	        							position = Integer.parseInt(getVariableValue(fetchOrientation.getPositioningVariable(), variables));
	        						}
	        						else {
	        							position = fetchOrientation.getPositioningValue();
	        						}

	        						// Handle scenario: relative +0
	        						if (position == 0) {
		        						if (isSensitiveDynamic) {
		        							boolean moveForward = false;
			        						while (getHole(result.getRow()) == HoleType.DELETE_HOLE) {
			    		        				isValidRow = result.next();
			    		        				moveForward = true;
			    		        			}
			    		        			if (moveForward) {
							        			if (!isValidRow) {
							        				cursorPosition = CursorPosition.NO_MORE_ROWS;
							        			}
							        			else {
							        				cursorPosition = CursorPosition.NORMAL;
							        			}
			    		        			}
		        						}
	        						}
			        				isValidRow = getRelativeRow(position);
		        					resetRowToPosition = result.getRow();
								}
	        					else {
	            					throw new DB2zAgentException(MessageFormat.format(GHMessages.OpenCursor_5, fetchStatementNode.toString()));
	        					}
    	        				isHandled = true;
	        				}
		     				break;        				
						default:
		     				isValidRow = false;
						}
		        		
		        		// Reset prev rowset partial fetch flag for orientation fetch
		        		prevFetchPartialPriorRowset = false;

		        		// Each break below ends the whole rowset loop, not just this if. For
		        		// example, PRIOR_ROWSET FOR 3 ROWS from row 3 collects rows 2 and 1, and
		        		// then ends as a partial fetch.
		        		if (!isValidRow) {
		        			if (cursorPosition == CursorPosition.NO_MORE_ROWS && fetchOrientation == FetchOrientation.PRIOR_ROWSET && tmpCount > 1) {
		        				sqlCode = SQLCode.PARTIAL_FETCH_PRIOR_ROWSET;
		        				DB2zAgentUtils.setSQLERRM(getCursorName(), variablesByName);
		        				prevFetchPartialPriorRowset = true;
		        				cursorPosition = CursorPosition.NORMAL;
		        				break;
		        			}
		        			else if (cursorPosition != CursorPosition.HOLE) {
		        				if (cursorPosition == CursorPosition.INVALID_ROW) {
			        				sqlCode = SQLCode.INVALID_CURRENT_POSITION;
		        				}
		        				else {
			        				sqlCode = SQLCode.NO_DATA;
		        				}
		        				
			        			break;
		        			}
		        			else {
		        				// Set warning for the hole detection
		        				if (cursor.isWithRowsetPositioning()) {
		        					sqlCode = SQLCode.ROWSET_FETCH_WARNING;
		        				}
		        				else {
		        					sqlCode = SQLCode.HOLE_DETECTED;
		        				}
		        			}
		        		}
		        		
						// For static sensitive cursor, check if next rows was deleted 
						IndicatorVariableValue indicator = null;
						// Unlike the single-row path, both hole kinds mark the row here only for a
						// sensitive static cursor.
						if (isSensitiveStatic && (getHole(result.getRow()) == HoleType.DELETE_HOLE || getHole(result.getRow()) == HoleType.UPDATE_HOLE)) {
					      	indicator = IndicatorVariableValue.HOLE_DETECTED;
						}
				        
				        Map<String, String> newValues = new HashMap<String, String>();
				        Map<String, IndicatorVariableValue> indicatorVarValues = new HashMap<String, IndicatorVariableValue>();
				        // NOTE: The number of fetched values cannot exceed the number of 
				        //  columns to be returned in the query.
				        int size = variableNames.size();
				        if (size > result.getMetaData().getColumnCount()) {
				          size = result.getMetaData().getColumnCount();
				        } else if (size > 0 && size < result.getMetaData().getColumnCount()) { 
				            DB2zAgentUtils.setSQLCode(SQLCode.SUCCESSFUL, "01503", variables);
				        }
			
				        for (int i = 0; i < size; i++) {
				            String value = null;

				            if (indicator == null) {
					        	int type = -1;
					        	int length = -1;
					            for (DapVariable variable : variables) {
					                if (variable.getName().equals(variableNames.get(i))) {
					                    type = Integer.parseInt(variable.getType());
					                    length = variable.getLength();
					                    break;
					                }
					            }
			
					            // For sensitive static or dynamic, refresh row before getting the value
					            if (isSensitiveStatic || isSensitiveDynamic) {
						            result.refreshRow();
					            }
			
					            value = getHostVariableValueFromResultSet(result, i + 1, type, VendorSupport.getVendorSupport(result.getStatement().getConnection()), variablesByName.get(CCSID_VARIABLE_NAME) != null && variablesByName.get(CCSID_VARIABLE_NAME).getValue() != null ? variablesByName.get(CCSID_VARIABLE_NAME).getValue() : CCSID_DEFAULT);
				                if (isStringCobolType(type) && value != null && value.length() > length) {
				                	DB2zAgentUtils.setSQLCode(SQLCode.SUCCESSFUL, "01004", variables);
				                }
				            }

				            newValues.put(variableNames.get(i), value);
				            if (indicator != null) {
				            	indicatorVarValues.put(variableNames.get(i), indicator);
				            }
				        }
			        
				        // The value map and the indicator map stay at the same list index for each
				        // row.
				        newValuesList.add(newValues);
				        indicatorVarValuesList.add(indicatorVarValues);
		        		
	        			tmpCount++;
        			}
	        		
        			// For PRIOR ROWSET, reset position to get child values
        			if (fetchOrientation == FetchOrientation.PRIOR_ROWSET && !prevFetchPartialPriorRowset) {
        				resetRowToPosition = result.getRow();
        			}

        			int childIndex = 0;
        			// PRIOR_ROWSET rows are handed over in reverse, so child 0 gets the lowest
        			// row. For example, with rows 5, 4 and 3 gathered, child 0 receives row 3.
        			if (fetchOrientation == FetchOrientation.PRIOR_ROWSET) {
        				for (int i = newValuesList.size() - 1; i >= 0; i--) {
    			        	if (!processChildVariablesDataWithValueSet(fetchStatementNode, variables, newValuesList.get(i), childIndex++, indicatorVarValuesList.get(i))) {
    			        		return;
    			        	}
        				}
        			}
        			else {
	        			for (int i = 0; i < newValuesList.size(); i++) {
    			        	if (!processChildVariablesDataWithValueSet(fetchStatementNode, variables, newValuesList.get(i), childIndex++, indicatorVarValuesList.get(i))) {
    			        		return;
    			        	}
	        			}
        			}
        			
        			// A loop that ended early leaves tmpCount-1 rows. For example, FOR 5 ROWS with
        			// NO_DATA on the third pass gives tmpCount 3 and a real count of 2.
        			lastFetchForRowCount = runTimes;
        			if (tmpCount <= runTimes) {
        				realLastFetchedRowCount = tmpCount - 1;
        			}
        			else {
        				realLastFetchedRowCount = lastFetchForRowCount;
        			}

        			// A failure to write SQLERRD3 is only logged.
        			try {
						DB2zAgentUtils.setSQLERRD3(variables, realLastFetchedRowCount);
					} catch (Exception e) {
						log.log(Level.ERROR, e, e.getMessage());
					}
        			
					// Returning to the rowset's first row is what lets the next NEXT_ROWSET step
					// over exactly this rowset. It stays -1 when no start row was recorded.
					if (resetRowToPosition > 0) {
						result.absolute(resetRowToPosition);
					}
        		}
			    
		        if (sqlCode != SQLCode.SUCCESSFUL) {
		        	DB2zAgentUtils.setSQLCode(sqlCode, variables);
		        }			    
        	}
        	else {
			    DB2zAgentUtils.setSQLCode(SQLCode.NO_DATA, variables);
        	}
        }
        catch (SQLException e) {
	        DB2zAgentUtils.setSQLCode(e, variables);
	        log.log(Level.ERROR, e, e.getMessage());
        }
    }
   
	/**
	 * Counts the rows from first to last, skipping hole rows for a dynamic cursor, and then
	 * restores the starting row with absolute. For example, 5 rows with a delete hole at row 3
	 * give 4. A starting row of 0 goes back to before the first row.
	 */
	private int getRows() throws SQLException {
		int resetPos = result.getRow();

		boolean isValidRow = false;
		int totalRows = 0;
		
		// Find first row
		isValidRow = result.first();

		// Get total valid rows
		while (true) {
			if (isValidRow && isSensitiveDynamic && (getHole(result.getRow()) == HoleType.DELETE_HOLE || getHole(result.getRow()) == HoleType.UPDATE_HOLE)) {
				isValidRow = result.next();
				continue;
			}
			
			if (isValidRow) {
				totalRows++;
			}
			// Stops on the last row or on a failed move, so a trailing hole row ends the count
			// without being counted.
			if (result.isLast() || !isValidRow) {
				break;
			}
			
			isValidRow = result.next();
		}
		
		result.absolute(resetPos);
		
		return totalRows;
	}
    
    /**
     * Moves to the first row, stepping forward past holes for a dynamic cursor. For a static
     * cursor, landing on a hole returns false with the HOLE position, so fetch reports a hole
     * rather than NO_DATA.
     */
    private boolean getFirstRow() throws SQLException {
		boolean isValidRow;
		isValidRow = result.first();
		
		// Check for delete and update hole
		while (isSensitiveDynamic && isValidRow && (getHole(result.getRow()) == HoleType.DELETE_HOLE || getHole(result.getRow()) == HoleType.UPDATE_HOLE)) {
			isValidRow = result.next();
		}
		
		// Update cursor position
		if (!isValidRow) {
			cursorPosition = CursorPosition.NO_MORE_ROWS;
		}
		else {
			cursorPosition = CursorPosition.NORMAL;
		}
		
		// Check if issue warning for update and delete hole
		if (isSensitiveStatic && (getHole(result.getRow()) == HoleType.DELETE_HOLE || getHole(result.getRow()) == HoleType.UPDATE_HOLE)) {
			isValidRow = false;
			cursorPosition = CursorPosition.HOLE;
		}
		
		return isValidRow;
	}
	
    /**
     * Works like getFirstRow from the other end: it starts at the last row and steps backward past
     * holes for a dynamic cursor.
     */
    private boolean getLastRow() throws SQLException {
		boolean isValidRow;
		isValidRow = result.last();
		
		// Check for delete and update hole
		while (isSensitiveDynamic && isValidRow && (getHole(result.getRow()) == HoleType.DELETE_HOLE || getHole(result.getRow()) == HoleType.UPDATE_HOLE)) {
			isValidRow = result.previous();
		}
		
		// Update cursor position
		if (!isValidRow) {
			cursorPosition = CursorPosition.NO_MORE_ROWS;
		}
		else {
			cursorPosition = CursorPosition.NORMAL;
		}
		
		// Check if issue warning for update and delete hole
		if (isSensitiveStatic && (getHole(result.getRow()) == HoleType.DELETE_HOLE || getHole(result.getRow()) == HoleType.UPDATE_HOLE)) {
			isValidRow = false;
			cursorPosition = CursorPosition.HOLE;
		}
		
		return isValidRow;
	}
	
    /**
     * Advances one row, stepping further forward past holes for a dynamic cursor. Running off the
     * end sets NO_MORE_ROWS, and a static hole sets HOLE.
     */
    private boolean getNextRow() throws SQLException {
		boolean isValidRow;
		isValidRow = result.next();
		
		// Check for delete and update hole
		while (isSensitiveDynamic && isValidRow && (getHole(result.getRow()) == HoleType.DELETE_HOLE || getHole(result.getRow()) == HoleType.UPDATE_HOLE)) {
			isValidRow = result.next();
		}
		
		// Update cursor position
		if (!isValidRow) {
			cursorPosition = CursorPosition.NO_MORE_ROWS;
		}
		else {
			cursorPosition = CursorPosition.NORMAL;
		}
		
		// Check if issue warning for update and delete hole
		if (isSensitiveStatic && (getHole(result.getRow()) == HoleType.DELETE_HOLE || getHole(result.getRow()) == HoleType.UPDATE_HOLE)) {
			isValidRow = false;
			cursorPosition = CursorPosition.HOLE;
		}
		
		return isValidRow;
	}

    /**
     * Moves back one row, stepping further back past holes for a dynamic cursor. Running off the
     * start sets NO_MORE_ROWS.
     */
    private boolean getPrevRow() throws SQLException {
		boolean isValidRow;
		isValidRow = result.previous();
		
		// Check for delete and update hole
		while (isSensitiveDynamic && isValidRow && (getHole(result.getRow()) == HoleType.DELETE_HOLE || getHole(result.getRow()) == HoleType.UPDATE_HOLE)) {
			isValidRow = result.previous();
		}
		
		// Update cursor position
		if (!isValidRow) {
			cursorPosition = CursorPosition.NO_MORE_ROWS;
		}
		else {
			cursorPosition = CursorPosition.NORMAL;
		}
		
		// Check if issue warning for update and delete hole
		if (isSensitiveStatic && (getHole(result.getRow()) == HoleType.DELETE_HOLE || getHole(result.getRow()) == HoleType.UPDATE_HOLE)) {
			isValidRow = false;
			cursorPosition = CursorPosition.HOLE;
		}
		
		return isValidRow;
	}

    /**
     * Never moves the cursor unless restarting after a partial PRIOR_ROWSET. A hole under a
     * dynamic cursor gives INVALID_ROW and a hole under a static one gives HOLE. After running
     * past an end, it gives INVALID_ROW, so fetch reports INVALID_CURRENT_POSITION.
     */
    private boolean getCurrentRow(boolean resetIfPrevPartialRowset) throws SQLException {
		boolean isValidRow;
    	
		isValidRow = true;
		
		if (resetIfPrevPartialRowset && prevFetchPartialPriorRowset) {
			isValidRow = getFirstRow();
		}
		else {
			// Check if issue warning for update and delete hole
			if (isSensitiveDynamic && (getHole(result.getRow()) == HoleType.DELETE_HOLE || getHole(result.getRow()) == HoleType.UPDATE_HOLE)) {
				isValidRow = false;
				cursorPosition = CursorPosition.INVALID_ROW;
			}
			else {
				// Check if issue warning for update and delete hole
				if (isSensitiveStatic && (getHole(result.getRow()) == HoleType.DELETE_HOLE || getHole(result.getRow()) == HoleType.UPDATE_HOLE)) {
					isValidRow = false;
					cursorPosition = CursorPosition.HOLE;
				}
				else if (cursorPosition == CursorPosition.NO_MORE_ROWS) {
					isValidRow = false;
					cursorPosition = CursorPosition.INVALID_ROW;
				}
				else if (cursorPosition != CursorPosition.NORMAL) {
					isValidRow = false;
				}
			}
		}
		
		return isValidRow;
	}

    private boolean getCurrentRow() throws SQLException {
    	return getCurrentRow(true);
	}

    /**
     * Without a dynamic cursor, this is JDBC absolute plus a static hole check. A dynamic cursor
     * counts non-hole rows from before the first row, or from after the last when the position is
     * negative. For example, absolute 3 with a delete hole at row 2 visits rows 1, 2 and 3 and
     * stops on row 4, the third non-hole row.
     */
    private boolean getAbsoluteRow(int position) throws SQLException {
		boolean isValidRow = false;
		
		// Go to result set, advance cursor to the given row number
		if (!isSensitiveDynamic) {
			isValidRow = result.absolute(position);
			
			// Update cursor position
			if (!isValidRow) {
				cursorPosition = CursorPosition.NO_MORE_ROWS;
				return isValidRow;
			}
			else {
				cursorPosition = CursorPosition.NORMAL;
			}
			
			// Check if issue warning for update and delete hole
			if (isSensitiveStatic && (getHole(result.getRow()) == HoleType.DELETE_HOLE || getHole(result.getRow()) == HoleType.UPDATE_HOLE)) {
				isValidRow = false;
				cursorPosition = CursorPosition.HOLE;
			}
		}
		else {
			int validRows = 0;

			boolean isNeg = position < 0;
			if (isNeg) {
				result.afterLast();
				position = 0 - position;
			}
			else {
				result.beforeFirst();
			}
			
			isValidRow = true;
			
			// The starting row always counts as the first step, whether or not it is a hole, and
			// the loop ends one move past the last counted row.
			while (validRows < position && isValidRow) {
				if (validRows == 0 || (getHole(result.getRow()) != HoleType.DELETE_HOLE && getHole(result.getRow()) != HoleType.UPDATE_HOLE)) {
					validRows++;
				}
				
				if (!isNeg) {
					isValidRow = result.next();
				}
				else {
					isValidRow = result.previous();
				}
			}
			
			// Update cursor position
			if (!isValidRow) {
				cursorPosition = CursorPosition.NO_MORE_ROWS;
				return isValidRow;
			}
			else {
				cursorPosition = CursorPosition.NORMAL;
			}
		}
		
		return isValidRow;
	}
    
    /**
     * Position 0 checks the current row with restart enabled. A non-dynamic cursor uses JDBC
     * relative plus a static hole check. A dynamic cursor counts non-hole rows from the current
     * row. For example, from row 2 with a hole at row 3, +2 lands on row 5.
     */
    private boolean getRelativeRow(int position) throws SQLException {
		boolean isValidRow = false;

		// Go to result set, advance cursor to the number of positions given in position
		if (position == 0) {
			isValidRow = getCurrentRow();
		}
		else if (!isSensitiveDynamic) {
			isValidRow = result.relative(position);
			
			// Update cursor position
			if (!isValidRow) {
				cursorPosition = CursorPosition.NO_MORE_ROWS;
				return isValidRow;
			}
			else {
				cursorPosition = CursorPosition.NORMAL;
			}
			
			// Check if issue warning for update and delete hole
			if (isSensitiveStatic && (getHole(result.getRow()) == HoleType.DELETE_HOLE || getHole(result.getRow()) == HoleType.UPDATE_HOLE)) {
				isValidRow = false;
				cursorPosition = CursorPosition.HOLE;
			}
		} 
		else {
			int validRows = 0;

			boolean isNeg = position < 0;
			if (isNeg) {
				position = 0 - position;
			}
			
			isValidRow = true;
			
			while (validRows < position && isValidRow) {
				if (validRows == 0 || (getHole(result.getRow()) != HoleType.DELETE_HOLE && getHole(result.getRow()) != HoleType.UPDATE_HOLE)) {
					validRows++;
				}
				
				if (!isNeg) {
					isValidRow = result.next();
				}
				else {
					isValidRow = result.previous();
				}
			}
			
			// Update cursor position
			if (!isValidRow) {
				cursorPosition = CursorPosition.NO_MORE_ROWS;
				return isValidRow;
			}
			else {
				cursorPosition = CursorPosition.NORMAL;
			}
		}
		
		return isValidRow;
	}

    /**
     * Closes the result first and then the statement. Each close is tried even if the other fails,
     * and a failure sets the SQL code only when variables is non-null.
     */
    public void close(DapVariable[] variables) {
        try {
        	if (result != null && !result.isClosed()) {
        		result.close();
        	}
        } catch (SQLException e) {
        	if (variables != null) {
        		DB2zAgentUtils.setSQLCode(e, variables);
        	}
			log.log(Level.ERROR, e, e.getMessage());
        }
        try {
        	if (statement != null && !statement.isClosed()) {
        		statement.close();
        	}
        } catch (SQLException e) {
        	if (variables != null) {
        		DB2zAgentUtils.setSQLCode(e, variables);
        	}
			log.log(Level.ERROR, e, e.getMessage());
        }
    }
    
    public int getLastFetchForRowCount() {
		return lastFetchForRowCount;
	}

	public int getRealLastFetchedRowCount() {
		return realLastFetchedRowCount;
	}

	/**
	 * fetch refuses to move from UNKNOWN. HOLE marks a static cursor sitting on a hole row, and
	 * INVALID_ROW marks a current row that cannot be read.
	 */
	enum CursorPosition {
    	NORMAL,
    	NO_MORE_ROWS,
    	UNKNOWN,
    	HOLE,
    	INVALID_ROW
    }

	@Override
	protected ASTNode getPrimarySQLStatement() {
		return openStatementNode;
	}

	/**
	 * Dynamic cursors step over both hole kinds while moving, but the CURRENT_ROWSET and RELATIVE
	 * +0 pre-steps skip only delete holes.
	 */
	enum HoleType {
    	DELETE_HOLE,
    	UPDATE_HOLE
    }
}
