/*
 * Runs an embedded SQL UPDATE for the agent in up to three modes: learning against a real
 * database, simulating against a virtual one, and recording. preCall first binds host-variable
 * values. When not in hybrid mode, it builds one StatementLearnAction for each learn-mode
 * controller on searched (non-cursor) updates. It then simulates on the first simulation-mode
 * controller: a searched update runs once, while a positioned update runs per fetched row, or per
 * chosen rowset row, and marks update holes on the open cursor. Last, it schedules one recorded
 * SQL event per recorder, attaching the matching learn action. The inherited fields simulating,
 * processed, statement and updatedRowCount carry state between these steps, and most exits return
 * !simulating.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;
import com.talnoro.gotno.jdbc.fsm.handlers.SQLSingleEvent;
import com.talnoro.gotno.jdbc.fsm.handlers.StatementLearnAction;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.hcl.products.test.it.dbgzagent.CursorDeclaration;
import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.DB2zAgentException;
import com.hcl.products.test.it.dbgzagent.DB2zPassthruHelper;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.HostVariable;
import com.hcl.products.test.it.dbgzagent.NotificationChecker;
import com.hcl.products.test.it.dbgzagent.ParameterHandler;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.utils.SQLCode;
import com.hcl.products.test.it.dbgzagent.visitors.StatementVisitor;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.SqlParserUtils;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.I_set_claus_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_where_clause;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast.SQLStatement;
import com.ibm.systemz.common.editor.execsql.ast.SelectStatement;
import com.ibm.systemz.common.editor.execsql.ast.UpdateStatement;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handler for one parsed UPDATE node; a non-null cursorName makes it a positioned update against a
 * declared cursor, otherwise it is a searched update.
 */
@SuppressWarnings("restriction")
public class Update extends COBOLSQLStatementHandlerImpl {

	private static final Logger log = LoggerFactory.getLogger(Update.class);

	/**
	 * Key into the cursors map passed to preCall; null means a searched update, so there is no
	 * cursor lookup and learn actions are built.
	 */
	private String cursorName;

	/**
	 * Row within the last fetched rowset, 1-based; zero or negative (the default -1) means every
	 * fetched row is updated, unless updateRowIndexVar supplies a value.
	 */
	private int updateRowIndex = -1;

	public I_set_claus_cl getSetClause() {
		return setClause;
	}

	/**
	 * Host variable read only when updateRowIndex is negative; its value is parsed with
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException out of preCall.
	 */
	private QualifiedHostReference updateRowIndexVar = null;

	private UpdateStatement updateStatementNode;

	private I_set_claus_cl setClause;

	private I_where_clause whereClause;

	public UpdateStatement getUpdateStatement() {
		return updateStatementNode;
	}
	
	/**
	 * Result of convertUpdateStatementToTraditionalStyle in the learn branch: every element but
	 * the last is a SELECT whose single row supplies leading string parameters, and the last
	 * element is the UPDATE text itself.
	 */
	private String[] conversion = null;

	/**
	 * Each handler gets a fresh random statementId, which tags the recorded event and is the key
	 * preCall waits on for a learn notification.
	 */
	public Update(UpdateStatement updateStatementNode) {
		super();
		this.updateStatementNode = updateStatementNode;
		this.statementId = UUID.randomUUID().toString();
	}

	/**
	 * Positioned or searched update whose target row in the rowset is a fixed number.
	 */
	public Update(UpdateStatement updateStatementNode, I_where_clause whereClause, String cursorName,
			int updateRowIndex, I_set_claus_cl setClause) {
		this(updateStatementNode);
		this.whereClause = whereClause;
		this.cursorName = cursorName;
		this.updateRowIndex = updateRowIndex;
		this.setClause = setClause;
	}

	/**
	 * Positioned update whose target row in the rowset comes from a host variable at run time.
	 */
	public Update(UpdateStatement updateStatementNode, I_where_clause whereClause, String cursorName,
			QualifiedHostReference updateRowIndexVar, I_set_claus_cl setClause) {
		this(updateStatementNode);
		this.whereClause = whereClause;
		this.cursorName = cursorName;
		this.updateRowIndexVar = updateRowIndexVar;
		this.setClause = setClause;
	}

	/**
	 * Returns !simulating on almost every path: true when no simulation controller handled the
	 * statement and false when one did. A passthru decision is the one case that returns true
	 * after simulating was set.
	 */
	public boolean preCall(List<DatabaseController> controllers, String schemaId,
			final Map<String, CursorDeclaration> cursors, List<DatabaseRecorder> recorders, DapVariable[] variables,
			NotificationChecker notificationChecker, Map<String, DapVariable> variablesByName) {

		String preparedSQLStatement = null;
		try {
			// Reset on each call, so early exits before a simulation controller is found return
			// true.
			this.simulating = false;

			// prepare parameter handler
			ParameterHandler helper = new ParameterHandler(updateStatementNode);

			// update with value and indicator variable(s)
			processVariablesDataWithIndicators(processed, updateStatementNode, variables, helper);
			// Set after the call, so later preCalls on this instance pass true; the passthru
			// branch sets it back to false.
			processed = true;

			// Passed to getSelectResultset and getPreparedStatement so the assignment SELECTs know
			// whether recorders exist.
			boolean recording = (recorders != null && !recorders.isEmpty());

			ResultSet result = null;
			boolean isPositionedUpdate = false;
			CursorDeclaration cursorDeclaration = null;
			OpenCursor currentCursor = null;
			if (this.cursorName != null) {
				isPositionedUpdate = true;

				cursorDeclaration = cursors.get(this.cursorName);
				// An undeclared cursor name sets UNACCEPTABLE_SQL_STATEMENT and returns before any
				// learning, simulation or recording.
				if (cursorDeclaration == null) {

					DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
					return !this.simulating;
				}

				currentCursor = cursorDeclaration.getCurrentCursor();
				// result stays null when the declared cursor has not been opened; only the
				// simulation branch checks this, through currentCursor == null.
				result = currentCursor != null ? currentCursor.getResult() : null;
			}

			UpdateStatement newUpdateStatementNode = null;
			PreparedStatement updateHoleCheckStmt = null;

			// recording
			boolean inHybridMode = checkIfControllersInBybridMode("Update.preCall", controllers);

			List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
			Map<DatabaseController, StatementLearnAction> learnActionMap = new HashMap<DatabaseController, StatementLearnAction>();
			// Learning is skipped in hybrid mode and, because of the isPositionedUpdate test
			// below, for positioned updates. In those cases learnActionMap stays empty and
			// recorded events carry no learn action.
			if (!inHybridMode && learnControllers.size() > 0) {
				for (DatabaseController curController : learnControllers) {
					DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(curController, schemaId);

					// Each controller reparses the original node through its own handler, so
					// newUpdateStatementNode ends up holding the last controller's version, which
					// the recorded event text uses.
					newUpdateStatementNode = (UpdateStatement) parseSequencePart(handler, updateStatementNode,
							recorders, controllers);

					if (!isPositionedUpdate) {
						if (this.whereClause != null) {
							String table = null;
							// The target is either a plain table name or a table variable; if
							// neither is set, "null" is appended into the SQL text.
							if (newUpdateStatementNode.get_table_name() != null) {
								table = newUpdateStatementNode.get_table_name().toString();
							} else if (newUpdateStatementNode.get_table_var_nm() != null) {
								table = newUpdateStatementNode.get_table_var_nm().toString();
							}
							// The searched-update WHERE clause is wrapped as SELECT * FROM table
							// plus that clause and handed to getStatementHandler; the result is
							// only inspected when it is a Select.
							StringBuilder selectBuilder = new StringBuilder("SELECT * FROM ").append(table).append(" ")
									.append(this.whereClause.toString());
							String whereSelectSQL = selectBuilder.toString();
							COBOLSQLStatementHandler stmtHandler = getStatementHandler(whereSelectSQL);
							if (stmtHandler instanceof Select) {
								SelectStatement selectStmt = ((Select) stmtHandler).getSelectStatement();
								ParameterHandler selectHelper = new ParameterHandler(selectStmt);
								List<QualifiedHostReference> indicators = new ArrayList<>();
								for (HostVariable var : selectHelper.getHostVariables()) {
									if (var.hasIndicatorVariable()) {
										indicators.add(var.getIndicatorVariable());
									}
								}
							}
						}

						// The conversion is kept on the instance and rebuilt from each parsed
						// statement.
						this.conversion = convertUpdateStatementToTraditionalStyle(newUpdateStatementNode, false,
								false);

						// Collects every column of every assignment SELECT's first row, in
						// conversion order. These values become parameters 1..n of the learned
						// statement.
						List<String> assignmentSelectValues = new ArrayList<String>();
						Connection conn = null;
						try {

						// Skips the last element, which is the UPDATE. For example, a conversion
						// of length 3 runs SELECTs 0 and 1 and uses element 2 as the statement.
						for (int i = 0; i < conversion.length - 1; i++) {
							String assignmentSelectStmt = conversion[i];

							// The real connection is opened lazily, so a conversion of length 1
							// never opens one; the finally block below closes it.
							if (conn == null) {
								conn = handler.getRealConnection();
							}

							ResultSet resultSet = getSelectResultset(assignmentSelectStmt, variables, handler, conn,
									null, recording);
							// Only the first row is read. An empty result sets
							// SELECT_RESULTSET_MORE_THAN_ONE_ROW and returns, and the finally
							// block still closes the connection.
							if (resultSet.next()) {
								int columnCount = resultSet.getMetaData().getColumnCount();
								for (int j = 1; j <= columnCount; j++) {
									assignmentSelectValues.add(resultSet.getString(j));
								}
							} else {
								DB2zAgentUtils.setSQLCode(SQLCode.SELECT_RESULTSET_MORE_THAN_ONE_ROW, variables);
								return !this.simulating;
							}
						}

						String newUpdateStmt = conversion[conversion.length - 1];
						UpdateStatement newUpdateStmtNode = null;
						// Text equal to the parsed node after trimming reuses that node. Otherwise
						// the text is parsed again, and anything the visitor does not turn into an
						// Update is logged with Update_3 and ends preCall.
						if (newUpdateStmt.trim().equals(newUpdateStatementNode.toString().trim())) {
							newUpdateStmtNode = newUpdateStatementNode;
						} else {
							SQLStatement newSqlStatement = DB2zAgentUtils.parseSQL(newUpdateStmt);
							StatementVisitor stmtVisitor = new StatementVisitor();

							newSqlStatement.accept(stmtVisitor);
							if (stmtVisitor.getStatementHandler() instanceof Update) {
								newUpdateStmtNode = ((Update) stmtVisitor.getStatementHandler()).getUpdateStatement();
							} else {
								DB2zAgentException e = new DB2zAgentException(
										MessageFormat.format(GHMessages.Update_3, updateStatementNode.toString()));
								log.log(Level.ERROR, e, e.getMessage());
								return !this.simulating;
							}
						}

						// Parameters and indicator variables are taken from the rebuilt statement,
						// so host variables line up with the placeholders written into
						// preparedSQLStatement.
						helper = new ParameterHandler(newUpdateStmtNode);
						List<QualifiedHostReference> indicators = new ArrayList<>();
						for (HostVariable var : helper.getHostVariables()) {
							if (var.hasIndicatorVariable()) {
								indicators.add(var.getIndicatorVariable());
							}
						}

						preparedSQLStatement = replaceVariableWithPlaceholder(newUpdateStmtNode.toString(), 0,
								newUpdateStmtNode, helper.getParameters(), indicators);

						// The learn action replays as prepareCall on the placeholder SQL, followed
						// by the setter calls and then execute.
						RecordedInvocation constructor = new RecordedInvocation(
								com.talnoro.gotno.jdbc.fsm.reflect.Connection.prepareCall_String,
								new Object[] { preparedSQLStatement });
						List<RecordedInvocation> calls = new ArrayList<>();
						// Assignment values take the first indexes and host variables follow. With
						// two assignment values, setString uses 1 and 2, and the first host
						// variable gets 3.
						int index = 1;
						for (String assignmentValue : assignmentSelectValues) {
							RecordedInvocation invocation = new RecordedInvocation(
									com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setString_int_String,
									new Object[] { Integer.valueOf(index++), assignmentValue });

							calls.add(invocation);
						}

						// Each parameter name is matched against the variables array by exact
						// name; when none matches, parameter stays null and is still passed with
						// the next index.
						for (String parameterName : helper.getParameterNames()) {
							DapVariable parameter = null;
							for (int i = 0; i < variables.length; i++) {
								if (parameterName.equals(variables[i].getName())) {
									parameter = variables[i];
									break;
								}
							}
							RecordedInvocation invocation = DB2zAgentUtils.setTypedValueToReflectedPreparedStatement(
									index++, parameter);

							calls.add(invocation);
						}

						// execute closes the call list; the action is keyed by controller so the
						// recording loop can find it through the recorder's RIT id.
						calls.add(new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.execute,
								null));
						learnActionMap.put(curController,
								new StatementLearnAction(handler, constructor, calls));
						} finally {
						// The real connection opened for the assignment SELECTs is closed when the
						// work for this controller ends, on every path; a close failure only sets
						// the SQLCODE and is logged.
						try {
							// Runs on every exit from the controller's work, including the early
							// returns above; a close failure only sets the SQLCODE from the
							// exception and logs.
							if (conn != null && !conn.isClosed()) {
								conn.close();
								conn = null;
							}
						} catch (SQLException e) {
							DB2zAgentUtils.setSQLCode(e, variables);
							log.log(Level.ERROR, e, e.getMessage());
						}
						}
					}
				}
			}

			// Only the first simulation-mode controller is used; curDatabaseController is later
			// used for the RESULT_TABLE_CANNOT_MODIFIED notification.
			DatabaseController simulationController = DB2zAgentUtils
					.getFirstAvilableControllerInSimulationNode(controllers);
			if (simulationController != null) {
				this.simulating = true;
				this.curDatabaseController = simulationController;
				try {
					DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(simulationController, schemaId);

					if (this.updateStatementNode == null) {

						DB2zAgentException e = new DB2zAgentException(
								MessageFormat.format(GHMessages.Update_4, updateStatementNode.toString()));
						log.log(Level.ERROR, e, e.getMessage());

						return !this.simulating;
					}
					
					// A local array that shadows the conversion field, converted from the original
					// node rather than the per-handler parsed one, so the learn-branch field is
					// left unchanged.
					String[] conversion = convertUpdateStatementToTraditionalStyle(updateStatementNode,false,false);
					List<String> assignmentSelectValues = new ArrayList<>();
					
					String newUpdateStmt = conversion[conversion.length - 1];
					// Use the regrex /((?:FOR(\s)+ROW(\s)+(\S)+(\s)+OF(\s)ROWSET)).*/ to find off 'FOR_ROW'
					String forRowNPattern =  ".*((?:FOR(\\s)+ROW(\\s)+(\\S)+(\\s)+OF(\\s)ROWSET)).*";
			        // When the whole text matches, group 1 is the FOR ROW n OF ROWSET clause and
			        // is removed. For example, "... WHERE CURRENT OF C FOR ROW 2 OF ROWSET" loses
			        // "FOR ROW 2 OF ROWSET". Since "." does not cross line breaks, multi-line text
			        // never matches.
			        Pattern pattern = Pattern.compile(forRowNPattern);		         
			        Matcher m = pattern.matcher(newUpdateStmt);	        
			        if (m.matches()){
			        	String removingString = m.group(1);		        	
			            newUpdateStmt = newUpdateStmt.replace(removingString, "");		            
			        } 
					UpdateStatement newUpdateStmtNode = null;
					if (newUpdateStmt.trim().equals(updateStatementNode.toString().trim())) {
						newUpdateStmtNode = updateStatementNode;
					} else {    //parses new node
						// Parsed with SqlParserUtils here, where the learn branch uses
						// DB2zAgentUtils.parseSQL; a non-Update result is logged with Update_7 and
						// ends preCall.
						SQLStatement newSqlStatement = SqlParserUtils.parse(newUpdateStmt);					
						StatementVisitor stmtVisitor = new StatementVisitor();

						newSqlStatement.accept(stmtVisitor);
						if (stmtVisitor.getStatementHandler() instanceof Update) {
							newUpdateStmtNode = ((Update) stmtVisitor.getStatementHandler()).getUpdateStatement();
						} else {
							DB2zAgentException e = new DB2zAgentException(
									MessageFormat.format(GHMessages.Update_7, updateStatementNode.toString()));
							log.log(Level.ERROR, e, e.getMessage());
							return !this.simulating;
						}
					}
                    //use the new node to parse					
					newUpdateStatementNode = (UpdateStatement) this.parseSequencePart(handler, newUpdateStmtNode,
							recorders, controllers);
					
					// helper is replaced here, so when simulation runs, the recorded event's
					// parameter list below comes from this statement.
					helper = new ParameterHandler(newUpdateStatementNode);
					List<QualifiedHostReference> indicators = new ArrayList<>();
					for (HostVariable var : helper.getHostVariables()) {
						if (var.hasIndicatorVariable()) {
							indicators.add(var.getIndicatorVariable());
						}
					}

					preparedSQLStatement = replaceVariableWithPlaceholder(newUpdateStatementNode.toString(), 0,
							newUpdateStatementNode, helper.getParameters(), indicators);

					DB2zPassthruHelper passthru = new DB2zPassthruHelper(curDatabaseController.getActivity(), handler,
							preparedSQLStatement, 4);

					// A passthru decision skips the virtual database and the recording block
					// entirely, clearing processed so the next call binds the variables again.
					if (passthru.isPassthru()) {
						handler.addPassthroughInvocation();
						processed = false;
						log.log(Level.DEBUG, MessageFormat.format(GHMessages.Update_8, preparedSQLStatement));

						return true;
					}

					// Both the assignment SELECTs and the UPDATE run on the handler's virtual
					// connection and virtual DB schema.
					Connection conn = handler.getVirtualConnection();
					for (int i = 0; i < conversion.length - 1; i++) {
						String assignmentSelectStmt = conversion[i];
						// The statement behind each SELECT is closed whether or not a row came
						// back; an empty result sets SELECT_RESULTSET_MORE_THAN_ONE_ROW and
						// returns.
						ResultSet resultSet = getSelectResultset(assignmentSelectStmt, variables, handler, conn,
								handler.getVirtualDBSchema(), recording);
						if (resultSet.next()) {
							int columnCount = resultSet.getMetaData().getColumnCount();
							for (int j = 1; j <= columnCount; j++) {
								assignmentSelectValues.add(resultSet.getString(j));
							}
							resultSet.getStatement().close();
						} else {
							resultSet.getStatement().close();
							DB2zAgentUtils.setSQLCode(SQLCode.SELECT_RESULTSET_MORE_THAN_ONE_ROW, variables);
							return !this.simulating;
						}
					}

					RecordedInvocation prepare = null;
					// Positioned updates are replayed with the extra true argument on the recorded
					// prepareCall; searched updates use the two-argument form.
					if (!isPositionedUpdate) {
						prepare = new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.Connection.prepareCall_String,
								new Object[] { preparedSQLStatement });
					} else {
						prepare = new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.Connection.prepareCall_String,
								new Object[] { preparedSQLStatement }, true);
					}

					// Stored in the inherited statement field so the finally block below can close
					// it on any exit.
					statement = (PreparedStatement) prepare.replay(handler, conn,
							handler.getVirtualDBSchema(), VendorSupport.DB2, handler.getSimulationSupport(), true);					
					int index = 1;
					for (String assignmentValue : assignmentSelectValues) {
						statement.setString(index++, assignmentValue);
					}

					// Only names found in variables consume an index, so an unmatched name leaves
					// no gap in the numbering.
					for (String parameterName : helper.getParameterNames()) {
						DapVariable parameter = null;
						for (int i = 0; i < variables.length; i++) {
							if (parameterName.equals(variables[i].getName())) {
								parameter = variables[i];
								DB2zAgentUtils.setTypedValueToPreparedStatement(statement, index++, parameter);
								break;
							}
						}
					}

					// A searched update executes once. A result set instead of an update count is
					// only logged with Update_9, and an update count of zero sets NO_DATA.
					if (!isPositionedUpdate) {		
						boolean isResultSet = statement.execute();
						handler.addStubInvocation();
						if (isResultSet) {
							DB2zAgentException e = new DB2zAgentException(
									MessageFormat.format(GHMessages.Update_9, updateStatementNode.toString()));
							log.log(Level.ERROR, e, e.getMessage());
						} else {
							updatedRowCount = statement.getUpdateCount();
							statement.close();
							statement = null;
							if (this.updatedRowCount == 0) {
								DB2zAgentUtils.setSQLCode(SQLCode.NO_DATA, variables);
								return !this.simulating;
							}
						}
					} else {
						// A cursor name that was declared but has no open cursor sets the
						// SQLCODE and returns at once, as does the read-only case.
						if (currentCursor == null) {
							DB2zAgentUtils.setSQLCode(SQLCode.CURSOR_NOT_OPEN_FOR_UPDATE_AND_DELETE, variables);
							return !this.simulating;
						} else if (currentCursor.isReadOnlyCursor()) {
							DB2zAgentUtils.setSQLCode(SQLCode.RESULT_TABLE_CANNOT_MODIFIED, variables);
							return !this.simulating;
						} else {
							// Number of rows the last real FETCH returned; zero or negative makes
							// the whole-rowset loop below do nothing.
							int fetchRowCount = currentCursor.getRealLastFetchedRowCount();

							int rowIndex = this.updateRowIndex;
							// A fixed index of 0 or more wins; the host variable is read only when
							// the fixed index is negative, i.e. the -1 default.
							if (rowIndex < 0 && this.updateRowIndexVar != null) {
								String varValue = getVariableValue(this.updateRowIndexVar, variables);
								rowIndex = Integer.parseInt(varValue);
							}

							Integer currentSQLCode = DB2zAgentUtils.getSQLCode(variables);
							// When the last FETCH left SQLCODE NO_DATA and fetched no rows, the
							// cursor is not on a row. With no row index this gives
							// CURSOR_NOT_POSITIONED_ON_A_ROW_OR_ROWSET, and with a positive index
							// ROW_NOT_CONTAINED_WITHIN_ROWSET.
							if (currentSQLCode != null && currentSQLCode.equals(SQLCode.NO_DATA.getValue())
									&& currentCursor.getRealLastFetchedRowCount() == 0) {
								if (rowIndex <= 0) {
									DB2zAgentUtils.setSQLCode(SQLCode.CURSOR_NOT_POSITIONED_ON_A_ROW_OR_ROWSET,
											variables);
								} else {
									DB2zAgentUtils.setSQLCode(SQLCode.ROW_NOT_CONTAINED_WITHIN_ROWSET, variables);
								}
								return !this.simulating;
							}

							// Sensitivity decides which SQLCODE a hole produces; an insensitive
							// cursor sets none but still returns when it meets a hole.
							boolean isSensitiveDynamic = (cursorDeclaration.isSensitive()
									&& cursorDeclaration.isDynamic());
							boolean isSensitiveStatic = (cursorDeclaration.isSensitive()
									&& !cursorDeclaration.isDynamic());

							// Prepared once from the current row's column names and reused for
							// every row checked below.
							updateHoleCheckStmt = getUpdateHoleCheckStatement(result, currentCursor, updateStatementNode,
									handler, conn, variables, recording);

							// Updates every fetched row, starting from the cursor's current row.
							// With fetchRowCount 3 from row r, the update runs at r, r+1 and r+2,
							// and relative(-2) then returns to r. A hole met at step i moves back
							// by relative(-i) before returning.
							if (rowIndex <= 0) {
								// move to first then really start update all
								// fetch rows

								for (int i = 0; i < fetchRowCount; i++) {

									if (currentCursor.getHole(result.getRow()) == OpenCursor.HoleType.DELETE_HOLE
											|| currentCursor
													.getHole(result.getRow()) == OpenCursor.HoleType.UPDATE_HOLE) {
										if (isSensitiveStatic) {
											DB2zAgentUtils.setSQLCode(SQLCode.UPDATE_OR_DELETE_FOR_HOLE, variables);
										} else if (isSensitiveDynamic) {
											DB2zAgentUtils.setSQLCode(
													SQLCode.CURSOR_FOR_UPDATE_AND_DELETE_NOT_ON_VALID_ROW_OR_ROWSET,
													variables);
										}
										result.relative(-i);
										return !this.simulating;
									} else {
										// The same prepared statement is executed once per row,
										// and updatedRowCount counts the executions.
										statement.execute();
										handler.addStubInvocation();
										updatedRowCount++;

										// set values to hole checking statement
										if (!setColumnValues(handler, result, updateHoleCheckStmt)) {
											currentCursor.setResultHole(result.getRow(), OpenCursor.HoleType.UPDATE_HOLE);
										} else {
											ResultSet newResult = updateHoleCheckStmt.executeQuery();
											if (!newResult.next()) {
												currentCursor.setResultHole(result.getRow(), OpenCursor.HoleType.UPDATE_HOLE);
											}
											newResult.close();
										}

										// The cursor advances after every row but the last;
										// failing to advance logs Update_10 and returns, leaving
										// the cursor where it stopped.
										if (i < (fetchRowCount - 1)) {
											if (!result.next()) {
												DB2zAgentException e = new DB2zAgentException(
														GHMessages.Update_10);
												log.log(Level.ERROR, e, e.getMessage());
												return !this.simulating;
											}
										}
									}
								}

								if (fetchRowCount > 0) {
									// move back to first for UPDATE [CURRENT]
									// clause
									result.relative(-(fetchRowCount - 1));
								}
							} else {
								// A specific row index is only accepted for cursors declared with
								// rowset positioning.
								if (!cursorDeclaration.isWithRowsetPositioning()) {
									DB2zAgentUtils.setSQLCode(SQLCode.NOT_VALID_FOR_CURSOR_WITHOUT_ROWSET_ACCESS,
											variables);
									return !this.simulating;
								} else {
									// The index must lie within the rowset: with 3 rows fetched,
									// index 4 sets ROW_NOT_CONTAINED_WITHIN_ROWSET.
									if (rowIndex > currentCursor.getRealLastFetchedRowCount()) {
										DB2zAgentUtils.setSQLCode(SQLCode.ROW_NOT_CONTAINED_WITHIN_ROWSET, variables);
										return !this.simulating;
									} else {
										// Moves from the first row of the rowset to the target, so
										// index 2 gives relative(1). Every exit after this moves
										// back by the same amount.
										result.relative(rowIndex - 1);
										if (currentCursor
												.getHole(result.getRow()) == OpenCursor.HoleType.DELETE_HOLE
												|| currentCursor
														.getHole(result.getRow()) == OpenCursor.HoleType.UPDATE_HOLE) {
											if (isSensitiveStatic) {
												DB2zAgentUtils.setSQLCode(SQLCode.UPDATE_OR_DELETE_FOR_HOLE,
														variables);
											} else if (isSensitiveDynamic) {
												DB2zAgentUtils.setSQLCode(
														SQLCode.CURSOR_FOR_UPDATE_AND_DELETE_NOT_ON_VALID_ROW_OR_ROWSET,
														variables);
											}
											result.relative(-(rowIndex - 1));
											return !this.simulating;
										} else {
											statement.execute();
											handler.addStubInvocation();
											updatedRowCount = 1;

											// set values to hole checking
											// statement
											setColumnValues(handler, result, updateHoleCheckStmt);

											ResultSet newResult = updateHoleCheckStmt.executeQuery();
											if (!newResult.next()) {
												currentCursor.setResultHole(result.getRow(), OpenCursor.HoleType.UPDATE_HOLE);
											}

											result.relative(-(rowIndex - 1));
										}
									}
								}
							}

							// Both cursor paths end here; no row updated sets NO_DATA.
							statement.close();
							statement = null;
							if (this.updatedRowCount == 0) {
								DB2zAgentUtils.setSQLCode(SQLCode.NO_DATA, variables);
								return !this.simulating;
							}
						}
					}

					// Reached only when simulation completed, so the SQLCA is reset for a
					// successful statement.
					DB2zAgentUtils.initializeSQLCA(variablesByName);

				} catch (IllegalArgumentException e) {
					log.log(Level.ERROR, e, e.getMessage());
					DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
				} catch (SecurityException e) {
					log.log(Level.ERROR, e, e.getMessage());
					DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
				} catch (IllegalAccessException e) {
					log.log(Level.ERROR, e, e.getMessage());
					DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
				} catch (InvocationTargetException e) {
					log.log(Level.ERROR, e, e.getMessage());
					DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
				} catch (ClassNotFoundException e) {
					log.log(Level.ERROR, e, e.getMessage());
					DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
				} catch (NoSuchMethodException e) {
					log.log(Level.ERROR, e, e.getMessage());
					DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
				} finally {
					// Runs on every exit from the simulation block, returns included, closing the
					// update statement and the hole-check statement.
					try {
						if (statement != null && !statement.isClosed()) {
							statement.close();
							statement = null;
						}
						if (updateHoleCheckStmt != null && !updateHoleCheckStmt.isClosed()) {
							updateHoleCheckStmt.close();
						}
					} catch (SQLException e) {
						DB2zAgentUtils.setSQLCode(e, variables);
						log.log(Level.ERROR, e, e.getMessage());
					}
				}
			}
			// The event text is the rebuilt node when one was produced, otherwise the original,
			// converted by getUnReformedSQLstatement.
			if (!inHybridMode && recorders != null && !recorders.isEmpty()) {
				Proxy.JDBCRecordedEvent.Builder builder = Proxy.JDBCRecordedEvent.newBuilder();
				builder.setType(Proxy.JDBCRecordedEvent.Type.SQL);
				builder.setMessage(
						DB2zAgentUtils.getUnReformedSQLstatement(newUpdateStatementNode != null ?
								newUpdateStatementNode.toString() : updateStatementNode.toString()));
				builder.setSqlStatement(
						DB2zAgentUtils.getUnReformedSQLstatement(newUpdateStatementNode != null ? 
								newUpdateStatementNode.toString() : updateStatementNode.toString()));
				builder.setStatementId(this.statementId);
				// The count from simulation; when no simulation ran it is whatever updatedRowCount
				// already held.
				builder.setUpdateCount(getUpdatedRowCount());

				for (String parameterName : helper.getDistinctParameterNames()) {
					addParameterInfoBuilder(builder, parameterName, variables);
				}
				for (DatabaseRecorder recorder : recorders) {
					// The first recorder uses the builder itself and every later one gets a clone,
					// so events do not share one builder.
					if (recorders.indexOf(recorder) > 0) {
						builder = builder.clone();
					}
					String ritId = recorder.getRitID();
					DatabaseController curController = DB2zAgentUtils.getControllerByRITId(ritId, controllers);

					SQLSingleEvent event = null;
					// A learn action is attached only when the recorder's RIT id resolves to a
					// controller that produced one.
					if (curController != null && learnActionMap.get(curController) != null) {
						event = new SQLSingleEvent(recorder.getDatabaseURL(), builder, learnActionMap.get(curController),
								recorder.getRecordingURL());

					} else {
						event = new SQLSingleEvent(recorder.getDatabaseURL(), builder, recorder.getRecordingURL());
					}

					scheduler.schedule(recorder.getDatabaseURL(), event);
					// Waits for the learn notification on this statementId; a timeout is only
					// logged and the loop goes on.
					if (event.getLearnAction() != null && notificationChecker != null) {
						try {
							notificationChecker.awaitNotification(this.statementId, recorder.getRecordingURL());
						} catch (TimeoutException e) {
							log.log(Level.ERROR, e, e.getMessage());
						}
					}
				}

			}

			return !this.simulating;

		} catch (SQLException e) {
			DB2zAgentUtils.setSQLCode(e, variables);
			if (e.getErrorCode() == SQLCode.RESULT_TABLE_CANNOT_MODIFIED.getValue()) {
				log.log(Level.ERROR, MessageFormat.format(GHMessages.Update_12, preparedSQLStatement));
				if (this.curDatabaseController != null) {
					this.curDatabaseController.emitNotification(
							com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.ERROR,
							MessageFormat.format(GHMessages.Update_12, preparedSQLStatement), null);
				}
			} else {
				log.log(Level.ERROR, e, e.getMessage());
			}
		} catch (DB2zAgentException e) {
			log.log(Level.ERROR, e, e.getMessage());
		}

		return !this.simulating;

	}

	/**
	 * Nothing happens after the call; all UPDATE work is done in preCall.
	 */
	public void postCall(List<DatabaseRecorder> recorders, DapVariable[] variables,
			Map<String, DapVariable> variablesByName) {
	}

	/**
	 * Parses the text as a statement, prepares it as scroll-sensitive and updatable on the given
	 * connection and schema, executes it and returns its open result set. Text that is not a
	 * SELECT, or that produces no result set, throws DB2zAgentException.
	 */
	private ResultSet getSelectResultset(String selectStr, DapVariable[] variables, DB2ConnectionHandler handler,
			Connection conn, String schema, boolean recording) throws SQLException, DB2zAgentException {
		ResultSet exprResult = null;

		COBOLSQLStatementHandler stmtHandler = getStatementHandler(selectStr);
		if (stmtHandler instanceof Select) {
			SelectStatement selectStmt = ((Select) stmtHandler).getSelectStatement();
			ParameterHandler helper = new ParameterHandler(selectStmt);

			PreparedStatement preparedStatement = getPreparedStatement(null, selectStmt, 0, handler, helper, schema,
					variables, recording, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE, 4);
			boolean isResultSet = preparedStatement.execute();
			if (isResultSet) {
				exprResult = preparedStatement.getResultSet();
				return exprResult;
			} else {
				throw new DB2zAgentException(MessageFormat.format(GHMessages.Update_11, selectStmt.toString()));
			}
		} else {
			throw new DB2zAgentException("Non-select clause");
		}
	}

	/**
	 * Gives the base class the original UPDATE node, not any rebuilt one.
	 */
	@Override
	protected ASTNode getPrimarySQLStatement() {
		return this.updateStatementNode;
	}

	/**
	 * return prepared select statement for update hole checking
	 */
	private PreparedStatement getUpdateHoleCheckStatement(ResultSet result, OpenCursor cursor,
			UpdateStatement updateStatement, DB2ConnectionHandler handler, Connection conn, DapVariable[] variables,
			boolean recording) throws SQLException {
		// The condition has one "col = ?" per result column joined by AND, placed after the
		// cursor's own WHERE when there is one. For example, cursor "WHERE X > 5" with columns A
		// and B gives "WHERE X > 5 AND (A = ? AND B = ?)".
		String cursorWhere = cursor.getCursorWhere();
		String newSearchCondition = getConditionWithColumns(result);
		if (cursorWhere != null && cursorWhere.trim().length() > 0) {
			newSearchCondition = cursorWhere + " AND (" + newSearchCondition + ")";
		} else {
			newSearchCondition = "WHERE " + newSearchCondition;
		}

		// Uses the handler's original node for the table, not the node built for simulation.
		String table = null;
		if (this.updateStatementNode.get_table_name() != null) {
			table = this.updateStatementNode.get_table_name().toString();
		} else if (this.updateStatementNode.get_table_var_nm() != null) {
			table = this.updateStatementNode.get_table_var_nm().toString();
		}
		String searchWithNewCondition = new StringBuilder("SELECT * FROM ").append(table).append(" ")
				.append(newSearchCondition).toString();

		// Read-only and scroll-sensitive, replayed on the virtual default schema rather than the
		// virtual DB schema used for the update.
		RecordedInvocation prepare = new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.Connection.prepareCall_String_int_int,
				new Object[] { searchWithNewCondition, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY });

		PreparedStatement prepStatement = null;
		// Reflection failures are only logged, and null is returned in that case.
		try {
			prepStatement = (PreparedStatement) prepare.replay(handler, conn, handler.getVirtualDefaultSchema(),
					VendorSupport.DB2, handler.getSimulationSupport(), true);
		} catch (IllegalArgumentException e) {
			log.log(Level.ERROR, e, e.getMessage());
		} catch (SecurityException e) {
			log.log(Level.ERROR, e, e.getMessage());
		} catch (IllegalAccessException e) {
			log.log(Level.ERROR, e, e.getMessage());
		} catch (InvocationTargetException e) {
			log.log(Level.ERROR, e, e.getMessage());
		} catch (ClassNotFoundException e) {
			log.log(Level.ERROR, e, e.getMessage());
		} catch (NoSuchMethodException e) {
			log.log(Level.ERROR, e, e.getMessage());
		}

		return prepStatement;

	}

	/**
	 * Returns false without binding anything when the cursor is not on a row. Otherwise parameter
	 * i gets column i, matching the "col = ?" order from getConditionWithColumns: integer types
	 * and NUMERIC as long, DECIMAL, FLOAT and DOUBLE as double, date and time types as timestamp,
	 * and anything else but NULL as string. A NULL-typed column leaves its parameter unbound.
	 */
	private boolean setColumnValues(DB2ConnectionHandler handler, ResultSet resultRow, PreparedStatement ps)
			throws SQLException {
		if (resultRow.isBeforeFirst() || resultRow.isAfterLast() || resultRow.getRow() < 1) {
			return false;
		} else {
			if (handler.getSimulationSupport() == VendorSupport.Derby) {
				// re-position on the current row so Derby reads its current values
				resultRow.previous();
				resultRow.next();
			}

			ResultSetMetaData metaData = resultRow.getMetaData();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				int columnType = metaData.getColumnType(i);

				if (columnType == Types.BIGINT || columnType == Types.INTEGER || columnType == Types.SMALLINT
						|| columnType == Types.TINYINT || columnType == Types.NUMERIC) {
					ps.setLong(i, resultRow.getLong(i));
				} else if (columnType == Types.DECIMAL || columnType == Types.FLOAT || columnType == Types.DOUBLE) {
					ps.setDouble(i, resultRow.getDouble(i));
				} else if (columnType == Types.BOOLEAN) {
					ps.setBoolean(i, resultRow.getBoolean(i));
				} else if (columnType == Types.DATE || columnType == Types.TIME || columnType == Types.TIMESTAMP) {
					ps.setTimestamp(i, resultRow.getTimestamp(i));
				} else if (columnType != Types.NULL) {
					ps.setString(i, resultRow.getString(i));
				}
			}

			return true;
		}

	}

	/**
	 * Columns A, B and C give "A = ? AND B = ? AND C = ?"; a result with no columns gives an empty
	 * string.
	 */
	private String getConditionWithColumns(ResultSet resultRow) throws SQLException {
		String searchedCondition = "";

		ResultSetMetaData metaData = resultRow.getMetaData();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			String columnName = metaData.getColumnName(i);

			if (i > 1) {
				searchedCondition += " AND ";
			}

			searchedCondition += columnName + " = ?";
		}

		return searchedCondition;
	}
}
