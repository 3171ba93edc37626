/*
 * Handles an embedded SQL INSERT from a COBOL program by turning the parsed statement into a JDBC
 * prepared call. preCall prepares the statement for each learn-mode controller as a recorded
 * prepare, bind and execute sequence, and executes it directly for the first simulation
 * controller. It then sends one recorded event per recorder. The SQL text goes through three
 * rewrites in order: host references become "?" placeholders; on Derby simulation URLs, values
 * bound for XML columns are wrapped in XMLPARSE; and type-cast UDF calls with a quoted literal or
 * a known host variable are replaced by a placeholder whose value is bound by position.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.talnoro.ghv.jdbc.common.Mode;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;
import com.talnoro.gotno.jdbc.fsm.handlers.SQLSingleEvent;
import com.talnoro.gotno.jdbc.fsm.handlers.StatementLearnAction;
import com.talnoro.gotno.jdbc.fsm.reflect.Connection;
import com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement;
import com.zaldarex.vie.comms.proxy.Proxy;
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
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.I_expr;
import com.ibm.systemz.common.editor.execsql.ast.I_farg_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_field_nam_cl_update;
import com.ibm.systemz.common.editor.execsql.ast.I_insert_spec;
import com.ibm.systemz.common.editor.execsql.ast.I_receiver;
import com.ibm.systemz.common.editor.execsql.ast.I_row_expr;
import com.ibm.systemz.common.editor.execsql.ast.I_rowexpr_item_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_values_clause;
import com.ibm.systemz.common.editor.execsql.ast.InsertStatement;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast.SQLStmt;
import com.ibm.systemz.common.editor.execsql.ast._charstring;
import com.ibm.systemz.common.editor.execsql.ast._farg0;
import com.ibm.systemz.common.editor.execsql.ast._field_nam_cl_update0;
import com.ibm.systemz.common.editor.execsql.ast._field_nam_cl_update1;
import com.ibm.systemz.common.editor.execsql.ast._insert_spec2;
import com.ibm.systemz.common.editor.execsql.ast._insert_spec3;
import com.ibm.systemz.common.editor.execsql.ast._insert_spec4;
import com.ibm.systemz.common.editor.execsql.ast._row_expr0;
import com.ibm.systemz.common.editor.execsql.ast._row_expr1;
import com.ibm.systemz.common.editor.execsql.ast._rowexpr_item_cl0;
import com.ibm.systemz.common.editor.execsql.ast._rowexpr_item_cl1;
import com.ibm.systemz.common.editor.execsql.ast._subtab;
import com.ibm.systemz.common.editor.execsql.ast._udf_invocation1;
import com.ibm.systemz.common.editor.execsql.ast._value_ref1;
import com.ibm.systemz.common.editor.execsql.ast._values_clause0;

import java.lang.reflect.InvocationTargetException;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import javax.sql.rowset.serial.SerialException;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the parsed INSERT it was built from; preCall does all the work, and postCall has nothing
 * left to do afterwards.
 */
public class Insert extends COBOLSQLStatementHandlerImpl {

	private static final Logger log = LoggerFactory.getLogger(Insert.class);

	/**
	 * Parsed INSERT this handler was built from; it is re-parsed and rewritten on every preCall
	 * but never replaced.
	 */
	private InsertStatement sqlStatementNode;

	/**
	 * Exposed only through its accessors; preCall neither reads nor sets it.
	 */
	private String resultSetId;

	public String getResultSetId() {
		return this.resultSetId;
	}

	public void setResultSetId(String resultSetId) {
		this.resultSetId = resultSetId;
	}

	public Insert(InsertStatement sqlStatementNode) {
		this.sqlStatementNode = sqlStatementNode;
		// A fresh random id per handler; it becomes the statement id of every recorded event, and
		// notifications are awaited under the same id.
		this.statementId = UUID.randomUUID().toString();
	}

	/**
	 * @return the sqlStatementNode
	 */
	public InsertStatement getInsertStatementNode() {
		return this.sqlStatementNode;
	}

	public boolean preCall(List<DatabaseController> controllers, String schemaId, List<DatabaseRecorder> recorders, DapVariable[] variables, Map<String, DapVariable> variablesByName) {
		// Passes a null notification checker, so learn-mode recording never waits for an
		// acknowledgement.
		return preCall(controllers, schemaId, recorders, variables, null, variablesByName);
	}

	/**
	 * Returns true when the caller should still run the real call: after a passthrough, or when no
	 * simulation controller ran. Returns false once a simulation controller was chosen, even if
	 * execution later failed. Learn actions are built only outside hybrid mode, and so is
	 * recording.
	 */
	public boolean preCall(List<DatabaseController> controllers, String schemaId, List<DatabaseRecorder> recorders, DapVariable[] variables, NotificationChecker notificationChecker, Map<String, DapVariable> variablesByName) {
		ParameterHandler helper = null;
		try {
			helper = new ParameterHandler(sqlStatementNode);

			// The previous value of processed is passed in before the flag is set, so it stays
			// true until the passthrough branch clears it.
			processVariablesDataWithIndicators(processed, sqlStatementNode, variables, helper);

			processed = true;

			InsertStatement newInsertStatement = null;
			// In hybrid mode no learn actions are built and nothing is sent to recorders; only the
			// simulation branch below runs.
			boolean inHybridMode = checkIfControllersInBybridMode("Insert.preCall", controllers);

			// get the list of controllers configured in learn mode
			List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
			Map<DatabaseController, StatementLearnAction> learnActionMap = new HashMap<DatabaseController, StatementLearnAction>();

			// proceed to construct statement learn action objects
			if (!inHybridMode && learnControllers.size() > 0) {

				for (DatabaseController curController : learnControllers) {
					DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(curController, schemaId);

					// Initialise list of host reference indicator variables.
					List<QualifiedHostReference> indicators = new ArrayList<QualifiedHostReference>();
					// Indicator host variables are collected so the placeholder rewrite can handle
					// each host variable together with its indicator.
					Iterator iterator = helper.getHostVariables().iterator();
					while (iterator.hasNext()) {
						HostVariable t = (HostVariable) iterator.next();
						if (t.hasIndicatorVariable()) {
							indicators.add(t.getIndicatorVariable());
						}
					}

					// The statement returned here, not the original node, feeds the placeholder
					// text below and the SQL text reported to recorders.
					newInsertStatement = (InsertStatement) parseSequencePart(handler, this.sqlStatementNode, recorders, controllers);
					String preparedSQLStatement = replaceVariableWithPlaceholder(newInsertStatement.toString(), 0, newInsertStatement, helper.getParameters(), indicators);
					// The XML rewrite only runs against Derby simulation URLs; other databases
					// receive the placeholder SQL unchanged by this step.
					if (StringUtils.isNotBlank(curController.getActivity().getSimulationURL()) && curController.getActivity().getSimulationURL().startsWith("jdbc:derby")) {
						preparedSQLStatement = rewriteSQLWithXMLColumnType(preparedSQLStatement, handler);
					}
					// Keys are 0-based placeholder positions in the rewritten SQL, kept sorted so
					// the binding loop below can walk them in order.
					SortedMap<Integer, Object> udfValueMap = new TreeMap<Integer, Object>();
					String newPreparedSQLStatement = rewriteSQLWithSpecialTypeFactors(preparedSQLStatement, handler, variables, udfValueMap);

					// The UDF-free SQL is prepared when one was produced; otherwise the
					// placeholder SQL is used as is.
					RecordedInvocation prepareInvocation = new RecordedInvocation(Connection.prepareCall_String, new Object[] { newPreparedSQLStatement == null ? preparedSQLStatement : newPreparedSQLStatement });
					List<RecordedInvocation> calls = new ArrayList<RecordedInvocation>();
					int index = 1;
					// Host-variable values and UDF values share one 1-based JDBC index. For
					// example, with parameters A and B and a UDF value at key 1: A is bound at 1,
					// the UDF value at 2, then B at 3.
					if (newPreparedSQLStatement != null) {
						int paramIndex = 0;
						Iterator iterator1 = udfValueMap.keySet().iterator();
						while (iterator1.hasNext()) {
							int indexUDF = ((Integer) iterator1.next()).intValue();
							// Binds host parameters from the current 0-based position index-1 up
							// to the UDF's position, so the UDF value lands exactly at its own
							// placeholder.
							for (int j = index - 1; j < indexUDF; j++) {
								String parameterName = helper.getParameterNames().get(paramIndex);
								DapVariable parameter = null;
								// Each parameter name is matched to a variable by exact name; it
								// stays null when none has that name.
								for (int i = 0; i < variables.length; i++) {
									if (parameterName.equals(variables[i].getName())) {
										parameter = variables[i];
										break;
									}
								}
								RecordedInvocation invocation = DB2zAgentUtils.setTypedValueToReflectedPreparedStatement(index++, parameter, handler.getSimulationSupport());
								calls.add(invocation);
								paramIndex++;
							}
							Object udfValue = udfValueMap.get(indexUDF);
							RecordedInvocation invocation = new RecordedInvocation(PreparedStatement.setObject_int_Object, new Object[] { index++, udfValue });
							calls.add(invocation);
						}
						// Any host parameters after the last UDF placeholder are bound in order,
						// continuing from paramIndex.
						for (int j = paramIndex; j < helper.getParameterNames().size(); j++) {
							String parameterName = helper.getParameterNames().get(j);
							DapVariable parameter = null;
							for (int i = 0; i < variables.length; i++) {
								if (parameterName.equals(variables[i].getName())) {
									parameter = variables[i];
									break;
								}
							}
							RecordedInvocation invocation = DB2zAgentUtils.setTypedValueToReflectedPreparedStatement(index++, parameter, handler.getSimulationSupport());
							calls.add(invocation);
						}
					} else {
						// With no UDF rewrite, parameter names map one-to-one onto placeholders
						// 1..n.
						for (String parameterName : helper.getParameterNames()) {
							DapVariable parameter = null;
							for (int i = 0; i < variables.length; i++) {
								if (parameterName.equals(variables[i].getName())) {
									parameter = variables[i];
									break;
								}
							}
							RecordedInvocation invocation = DB2zAgentUtils.setTypedValueToReflectedPreparedStatement(index++, parameter, handler.getSimulationSupport());
							calls.add(invocation);
						}
					}

					// Execute must be the last recorded call, after every set call, so that a
					// replay binds all values first.
					RecordedInvocation invocation = new RecordedInvocation(PreparedStatement.execute, null);
					calls.add(invocation);

					// One learn action per learn controller; it is looked up again when that
					// controller's recorder event is built.
					learnActionMap.put(curController, new StatementLearnAction(handler, prepareInvocation, calls));
				}
			}

			// proceed for simulation controllers
			this.simulating = false;
			// Only the first simulation controller is used, even when several are configured.
			DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
			if (simulationController != null) {
				this.simulating = true;
				// SQLCA is reset before execution so that a successful insert does not leave an
				// earlier SQL code in place.
				DB2zAgentUtils.initializeSQLCA(variablesByName);
				DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(simulationController, schemaId);

				// Initialise list of host reference indicator variables.
				List<QualifiedHostReference> indicators = new ArrayList<QualifiedHostReference>();
				Iterator iterator = helper.getHostVariables().iterator();
				while (iterator.hasNext()) {
					HostVariable t = (HostVariable) iterator.next();
					if (t.hasIndicatorVariable()) {
						indicators.add(t.getIndicatorVariable());
					}
				}

				newInsertStatement = (InsertStatement) parseSequencePart(handler, this.sqlStatementNode, recorders, controllers);
				String preparedSQLStatement = replaceVariableWithPlaceholder(newInsertStatement.toString(), 0, newInsertStatement, helper.getParameters(), indicators);
				if (StringUtils.isNotBlank(simulationController.getActivity().getSimulationURL()) && simulationController.getActivity().getSimulationURL().startsWith("jdbc:derby")) {
					preparedSQLStatement = rewriteSQLWithXMLColumnType(preparedSQLStatement, handler);
				}
				SortedMap<Integer, Object> udfValueMap = new TreeMap<Integer, Object>();
				String newPreparedSQLStatement = rewriteSQLWithSpecialTypeFactors(preparedSQLStatement, handler, variables, udfValueMap);

				DB2zPassthruHelper passthru = new DB2zPassthruHelper(simulationController.getActivity(), handler, preparedSQLStatement, 2);
				// In passthrough the statement is left to the real database: a passthrough is
				// counted, processed is cleared, and true tells the caller to run the real call.
				// Nothing is sent to recorders.
				if (passthru.isPassthru()) {

					handler.addPassthroughInvocation();

					// - Reset the flag that indicates if the SQL statement was process by the SQL agent
					processed = false;

					log.log(Level.DEBUG, MessageFormat.format(GHMessages.Insert_0, preparedSQLStatement));
					return true;
				} else {
					java.sql.Connection conn = handler.getVirtualConnection();
					String schemaName = handler.getVirtualDBSchema();

					RecordedInvocation prepare = new RecordedInvocation(Connection.prepareCall_String, new Object[] { newPreparedSQLStatement == null ? preparedSQLStatement : newPreparedSQLStatement });
					// The prepare is replayed against the virtual connection and schema, so the
					// simulated insert runs on the stub database instead of the real one.
					this.statement = (java.sql.PreparedStatement) prepare.replay(handler, conn, schemaName, VendorSupport.DB2, handler.getSimulationSupport(), this.simulating);

					// increase the stub invocation counts in DB2ConnectionHandler
					handler.addStubInvocation();

					// Same positional binding as in the learn branch, but values are set directly
					// on the live statement.
					int index = 1;
					if (newPreparedSQLStatement != null) {
						int paramIndex = 0;
						Iterator iterator1 = udfValueMap.keySet().iterator();
						while (iterator1.hasNext()) {
							int indexUDF = ((Integer) iterator1.next()).intValue();
							for (int j = index - 1; j < indexUDF; j++) {
								String parameterName = helper.getParameterNames().get(paramIndex);
								DapVariable parameter = null;
								for (int i = 0; i < variables.length; i++) {
									if (parameterName.equals(variables[i].getName())) {
										parameter = variables[i];
										break;
									}
								}
								DB2zAgentUtils.setTypedValueToPreparedStatement(statement, index++, parameter, handler.getSimulationSupport());
								paramIndex++;
							}
							Object udfValue = udfValueMap.get(indexUDF);
							statement.setObject(index++, udfValue);
						}
						for (int j = paramIndex; j < helper.getParameterNames().size(); j++) {
							String parameterName = helper.getParameterNames().get(j);
							DapVariable parameter = null;
							for (int i = 0; i < variables.length; i++) {
								if (parameterName.equals(variables[i].getName())) {
									parameter = variables[i];
									break;
								}
							}
							DB2zAgentUtils.setTypedValueToPreparedStatement(statement, index++, parameter, handler.getSimulationSupport());
						}
					} else {
						for (String parameterName : helper.getParameterNames()) {
							DapVariable parameter = null;
							for (int i = 0; i < variables.length; i++) {
								if (parameterName.equals(variables[i].getName())) {
									parameter = variables[i];
									break;
								}
							}
							DB2zAgentUtils.setTypedValueToPreparedStatement(statement, index++, parameter, handler.getSimulationSupport());
						}
					}

					// An INSERT normally yields no result set; the update count is then kept for
					// the recorded event and the statement is closed at once.
					boolean isResultSet = this.statement.execute();

					if (isResultSet) {
						this.result = statement.getResultSet();
					} else {
						this.updatedRowCount = statement.getUpdateCount();
						statement.close();
						this.statement = null;
					}
				}
			}

			// send the recorded statement to every recorder
			if (!inHybridMode && recorders != null && !recorders.isEmpty()) {
				// One event builder is shared by all recorders; it describes the SQL, the
				// statement id, the update count and each distinct parameter.
				Proxy.JDBCRecordedEvent.Builder builder = Proxy.JDBCRecordedEvent.newBuilder();
				builder.setType(Proxy.JDBCRecordedEvent.Type.SQL);

				// Uses the rewritten statement when one was parsed, and falls back to the original
				// node in hybrid mode, where none is built.
				builder.setMessage(DB2zAgentUtils.getUnReformedSQLstatement(newInsertStatement != null ? newInsertStatement.toString() : this.sqlStatementNode.toString()));
				builder.setSqlStatement(DB2zAgentUtils.getUnReformedSQLstatement(newInsertStatement != null ? newInsertStatement.toString() : this.sqlStatementNode.toString()));
				builder.setStatementId(statementId);
				// Carries the simulated row count when the simulation branch ran; otherwise it is
				// whatever count the handler holds.
				builder.setUpdateCount(getUpdatedRowCount());

				// Distinct names are used so that a host variable referenced twice is described
				// only once.
				for (String parameterName : helper.getDistinctParameterNames()) {
					addParameterInfoBuilder(builder, parameterName, variables);
				}

				for (DatabaseRecorder recorder : recorders) {
					// The first recorder uses the original builder, and each later one gets a
					// clone, so every event owns its own builder.
					if (recorders.indexOf(recorder) > 0) {
						builder = builder.clone();
					}

					String ritId = recorder.getRitID();
					DatabaseController curController = DB2zAgentUtils.getControllerByRITId(ritId, controllers);

					SQLSingleEvent event;
					// A learn action is attached only when this recorder's RIT id maps to a
					// controller that got one in the learn loop.
					if (curController != null && learnActionMap.get(curController) != null) {
						event = new SQLSingleEvent(recorder.getDatabaseURL(), builder, learnActionMap.get(curController), recorder.getRecordingURL());
					} else {
						event = new SQLSingleEvent(recorder.getDatabaseURL(), builder, recorder.getRecordingURL());
					}
					this.scheduler.schedule(recorder.getDatabaseURL(), event);

					// Waits only for events carrying a learn action; a timeout is logged and the
					// loop moves on to the next recorder.
					if (event.getLearnAction() != null && notificationChecker != null) {
						try {
							notificationChecker.awaitNotification(statementId, recorder.getRecordingURL());
						} catch (TimeoutException ex) {
							log.log(Level.ERROR, ex, ex.getMessage());
						}
					}
				}
			}
		} catch (SQLException ex) {
			// A duplicate-key failure is logged at debug level rather than error; either way the
			// SQL code is copied into the program's variables.
			if (ex.getErrorCode() == SQLCode.DUPLICATED_PRIMARY_KEY.getValue()) {
				log.log(Level.DEBUG, GHMessages.Insert_1);
			} else {
				log.log(Level.ERROR, ex, ex.getMessage());
			}
			DB2zAgentUtils.setSQLCode(ex, variables);
		} catch (DB2zAgentException ex) {
			// The remaining failures are only logged: no SQL code is set, and the return value
			// still reflects the simulating flag.
			log.log(Level.ERROR, ex, ex.getMessage());
		} catch (IllegalArgumentException ex) {
			log.log(Level.ERROR, ex, ex.getMessage());
		} catch (IllegalAccessException ex) {
			log.log(Level.ERROR, ex, ex.getMessage());
		} catch (InvocationTargetException ex) {
			log.log(Level.ERROR, ex, ex.getMessage());
		} catch (SecurityException ex) {
			log.log(Level.ERROR, ex, ex.getMessage());
		} catch (ClassNotFoundException ex) {
			log.log(Level.ERROR, ex, ex.getMessage());
		} catch (NoSuchMethodException ex) {
			log.log(Level.ERROR, ex, ex.getMessage());
		} finally {
			// Just in case an exception is thrown after creating the Statement object.
			try {
				// Closes any statement still open, including one left behind when an exception
				// interrupted the branch above; a close failure is also reported through the SQL
				// code.
				if (this.statement != null && !this.statement.isClosed()) {
					this.statement.close();
					this.statement = null;
				}
			} catch (SQLException ex) {
				DB2zAgentUtils.setSQLCode(ex, variables);
				log.log(Level.ERROR, ex, ex.getMessage());
			}
		}

		// False once a simulation controller was found, so the caller skips the real call; true
		// otherwise.
		return !this.simulating;
	}

	public void postCall(List<DatabaseRecorder> recorders, DapVariable[] variables) {
		// nothing to do after the call
	}

	@Override
	protected ASTNode getPrimarySQLStatement() {
		return this.sqlStatementNode;

	}

	/**
	 * Returns null when the statement has no type-cast UDF call to rewrite, or no SQL text
	 * otherwise. Filling udfValueMap is the side effect callers bind from.
	 */
	private String rewriteSQLWithSpecialTypeFactors(String preparedSQLStatement, DB2ConnectionHandler handler, DapVariable[] variables, SortedMap<Integer, Object> udfValueMap) throws SQLException {
		InsertStatement prepStmt = (InsertStatement) ((SQLStmt) DB2zAgentUtils.parseSQL(preparedSQLStatement).get_sql_stmt()).get_access_stmt();

		// The visitor collects the UDF invocations; they are then ordered by start offset so the
		// rewrite can splice text left to right.
		TypeCastUDFVisitor typeFuncVisitor = new TypeCastUDFVisitor();
		prepStmt.accept(typeFuncVisitor);
		List<_udf_invocation1> udfList = typeFuncVisitor.getUdfList();
		String newPreparedSQLStatement = null;
		if (udfList != null && udfList.size() > 0) {
			SortedMap<Integer, _udf_invocation1> udfMap = sortUDFByStartIndex(udfList);
			newPreparedSQLStatement = rewriteSQLToAvoidTypeCastUDF(preparedSQLStatement, variables, udfMap, udfValueMap);
		}
		return newPreparedSQLStatement;
	}

	/**
	 * Wraps string literals and value references bound for XML columns in XMLPARSE(DOCUMENT
	 * CAST(... AS CLOB) PRESERVE WHITESPACE). Column types come from JDBC metadata. Returns the
	 * input unchanged when there is no handler, no XML column, no matching value, or no plain
	 * VALUES clause.
	 */
	@Override
	protected String rewriteSQLWithXMLColumnType(String originalSQL, DB2ConnectionHandler handler) throws SQLException {
		InsertStatement insertStmt = (InsertStatement) ((SQLStmt) DB2zAgentUtils.parseSQL(originalSQL).get_sql_stmt()).get_access_stmt();
		I_receiver receiver = insertStmt.get_receiver();
		String tableName = null;
		List<String> columnNames = new ArrayList<String>();
		boolean namesResolved = false;
		// A subtable receiver carries the table name and an explicit column list; for any other
		// receiver its whole text is the table name, and the column order comes from metadata.
		if (receiver instanceof _subtab) {
			tableName = ((_subtab) receiver).get_table_name().toString();
			namesResolved = true;
			I_field_nam_cl_update fieldsToUpdate = ((_subtab) receiver).get_field_nam_cl_update();
			resolveColumnNamesToInsert(fieldsToUpdate, columnNames);
		} else {
			tableName = receiver.toString();
		}

		if (tableName == null) {
			return originalSQL;
		}

		java.sql.Connection connection = null;
		if (handler != null) {
			// Learn mode reads metadata through the real connection and simulate mode through the
			// virtual one.
			if (handler.getMode() == Mode.LEARN) {
				connection = handler.getRealConnection();
			} else if (handler.getMode() == Mode.SIMULATE) {
				connection = handler.getVirtualConnection();
			}
			String schemaName = null;
			if (handler.getMode() == Mode.LEARN) {
				// For an unqualified name in learn mode the real default schema is used; otherwise
				// the text before the dot is the schema. Simulate mode always uses the virtual
				// schema.
				if (tableName.indexOf('.') == -1) {
					schemaName = handler.getRealDefaultSchema();
				} else {
					schemaName = tableName.split("\\.")[0].trim();
				}
			} else if (handler.getMode() == Mode.SIMULATE) {
				schemaName = handler.getVirtualDBSchema();
			}

			DatabaseMetaData dbmd = connection.getMetaData();
			// Only the part after the dot is passed as the table name; "%" matches every column.
			ResultSet rs = dbmd.getColumns(null, schemaName, tableName.indexOf('.') == -1 ? tableName : tableName.split("\\.")[1].trim(), "%");
			List<String> xmlTypedColumnNames = new ArrayList<String>();
			while (rs.next()) {
				// In JDBC getColumns results, column 6 is TYPE_NAME and column 4 is COLUMN_NAME.
				String typeName = rs.getString(6);
				if ("XML".equalsIgnoreCase(typeName)) {
					xmlTypedColumnNames.add(rs.getString(4));
				}
				// Without an explicit column list, metadata order stands in for the order of the
				// inserted values.
				if (!namesResolved) {
					columnNames.add(rs.getString(4));
				}
			}
			rs.close();
			if (xmlTypedColumnNames.size() == 0) {
				return originalSQL;
			}

			StringBuilder newSQL = new StringBuilder();
			I_insert_spec insertSepc = insertStmt.get_insert_spec();
			I_values_clause valuesClause = null;
			// Three insert-spec shapes can carry a VALUES clause; for any other shape valuesClause
			// stays null, and the SQL is returned unchanged.
			if (insertSepc instanceof _insert_spec2) {
				valuesClause = ((_insert_spec2) insertSepc).get_values_clause();
			} else if (insertSepc instanceof _insert_spec3) {
				valuesClause = ((_insert_spec3) insertSepc).get_values_clause();
			} else if (insertSepc instanceof _insert_spec4) {
				valuesClause = ((_insert_spec4) insertSepc).get_values_clause();
			}
			if (valuesClause != null && valuesClause instanceof _values_clause0) {
				// collect the values inserted into XML typed columns
				SortedMap<Integer, ASTNode> toReplace = new TreeMap<Integer, ASTNode>();
				I_row_expr rowValues = ((_values_clause0) valuesClause).get_row_expr();
				if (rowValues instanceof _row_expr0) {
					// The row's leading item pairs with column 0; only string literals and value
					// references are wrapped.
					if (xmlTypedColumnNames.contains(columnNames.get(0)) && (((_row_expr0) rowValues).get_rowexpr_item() instanceof _charstring || ((_row_expr0) rowValues).get_rowexpr_item() instanceof _value_ref1)) {
						ASTNode value = (ASTNode) ((_row_expr0) rowValues).get_rowexpr_item();
						toReplace.put(value.getLeftIToken().getStartOffset(), value);
					}
					// The remaining items start from the last column, since each nested list level
					// pairs with the column before it.
					findCharStringPlaceHolderForXMLToReplace(((_row_expr0) rowValues).get_rowexpr_item_cl(), xmlTypedColumnNames, columnNames, toReplace, columnNames.size() - 1);
				} else {
					if (xmlTypedColumnNames.contains(columnNames.get(0)) && (((_row_expr1) rowValues).get_rowexpr_item() instanceof _charstring || ((_row_expr1) rowValues).get_rowexpr_item() instanceof _value_ref1)) {
						ASTNode value = (ASTNode) ((_row_expr1) rowValues).get_rowexpr_item();
						toReplace.put(value.getLeftIToken().getStartOffset(), value);
					}
					findCharStringPlaceHolderForXMLToReplace(((_row_expr1) rowValues).get_rowexpr_item_cl(), xmlTypedColumnNames, columnNames, toReplace, columnNames.size() - 1);
				}

				if (toReplace.size() == 0) {
					return originalSQL;
				}

				// Splices from left to right in offset order; end offsets are inclusive, hence the
				// +1. For example, an item spanning offsets 30..34 copies text up to 29, emits the
				// wrapper, and resumes copying at 35.
				int curOffset = 0;
				for (int offset : toReplace.keySet()) {
					ASTNode curElement = toReplace.get(offset);
					newSQL.append(originalSQL.substring(curOffset, offset) + "XMLPARSE(DOCUMENT CAST(" + curElement + " AS CLOB) PRESERVE WHITESPACE)");
					curOffset = curElement.getRightIToken().getEndOffset() + 1;
				}

				if (curOffset < originalSQL.length()) {
					newSQL.append(originalSQL.substring(curOffset));
				}

				return newSQL.toString();
			}
		}

		return originalSQL;
	}

	// Column names are collected in reverse order of the nested list, each one inserted at the front.
	private void resolveColumnNamesToInsert(I_field_nam_cl_update fieldsToUpdate, List<String> columnNames) {
		// Each node contributes its own name at the front of the list and then recurses into the
		// nested list, so the deepest name ends up first.
		if (fieldsToUpdate instanceof _field_nam_cl_update0) {
			columnNames.add(0, ((_field_nam_cl_update0) fieldsToUpdate).get_field_nam_item_update().toString());
			resolveColumnNamesToInsert(((_field_nam_cl_update0) fieldsToUpdate).get_field_nam_cl_update(), columnNames);
		} else if (fieldsToUpdate instanceof _field_nam_cl_update1) {
			columnNames.add(0, ((_field_nam_cl_update1) fieldsToUpdate).get_field_nam_item_update().toString());
			resolveColumnNamesToInsert(((_field_nam_cl_update1) fieldsToUpdate).get_field_nam_cl_update(), columnNames);
		} else {
			// A node that is not a list node is itself the last remaining name.
			columnNames.add(0, fieldsToUpdate.toString());
		}
	}

	/**
	 * Walks the nested value list. Index counts down from the last column and decreases by one per
	 * level, so each item is checked against the column in the same position.
	 */
	private void findCharStringPlaceHolderForXMLToReplace(I_rowexpr_item_cl rowExprItems, List<String> xmlTypedColumnNames, List<String> columnNames, SortedMap<Integer, ASTNode> toReplace, int index) {
		if (rowExprItems instanceof _rowexpr_item_cl0) {
			if (xmlTypedColumnNames.contains(columnNames.get(index)) && (((_rowexpr_item_cl0) rowExprItems).get_rowexpr_item() instanceof _charstring || ((_rowexpr_item_cl0) rowExprItems).get_rowexpr_item() instanceof _value_ref1)) {
				ASTNode value = (ASTNode) ((_rowexpr_item_cl0) rowExprItems).get_rowexpr_item();
				toReplace.put(value.getLeftIToken().getStartOffset(), value);
			}
			findCharStringPlaceHolderForXMLToReplace(((_rowexpr_item_cl0) rowExprItems).get_rowexpr_item_cl(), xmlTypedColumnNames, columnNames, toReplace, index - 1);
		} else if (rowExprItems instanceof _rowexpr_item_cl1) {
			if (xmlTypedColumnNames.contains(columnNames.get(index)) && (((_rowexpr_item_cl1) rowExprItems).get_rowexpr_item() instanceof _charstring || ((_rowexpr_item_cl1) rowExprItems).get_rowexpr_item() instanceof _value_ref1)) {
				ASTNode value = (ASTNode) ((_rowexpr_item_cl1) rowExprItems).get_rowexpr_item();
				toReplace.put(value.getLeftIToken().getStartOffset(), value);
			}
			findCharStringPlaceHolderForXMLToReplace(((_rowexpr_item_cl1) rowExprItems).get_rowexpr_item_cl(), xmlTypedColumnNames, columnNames, toReplace, index - 1);
		} else {
			// At the innermost level, the node itself is the value, matched against the column at
			// the current index.
			if (xmlTypedColumnNames.contains(columnNames.get(index)) && (rowExprItems instanceof _charstring || rowExprItems instanceof _value_ref1)) {
				toReplace.put(rowExprItems.getLeftIToken().getStartOffset(), (ASTNode) rowExprItems);
			}
		}
	}

	/**
	 * A TreeMap keyed by start offset gives left-to-right order; two UDFs at the same offset would
	 * keep only the last one.
	 */
	private SortedMap<Integer, _udf_invocation1> sortUDFByStartIndex(List<_udf_invocation1> udfList) {
		SortedMap<Integer, _udf_invocation1> retVal = new TreeMap<Integer, _udf_invocation1>();
		for (_udf_invocation1 udf : udfList) {
			retVal.put(udf.getLeftIToken().getStartOffset(), udf);
		}
		return retVal;
	}

	/**
	 * Replaces each UDF whose single argument is a quoted literal or a known host variable with
	 * "?". The converted value is stored under that placeholder's 0-based position. For example,
	 * "(?, F('x'), ?)" becomes "(?, ?, ?)" with the value of F stored under key 1.
	 */
	private String rewriteSQLToAvoidTypeCastUDF(String originalSQL, DapVariable[] variables, SortedMap<Integer, _udf_invocation1> udfMap, SortedMap<Integer, Object> udfValueMap) throws SerialException, SQLException {
		int indexStr = 0;
		int indexVar = 0;
		StringBuilder newSQL = new StringBuilder();
		for (int offset : udfMap.keySet()) {
			String fragmentToCheck = originalSQL.substring(indexStr, offset);
			// indexVar becomes the number of placeholders before this UDF, which is the 0-based
			// position its own "?" will take.
			indexVar += DB2zAgentUtils.searchOccurrence(fragmentToCheck, "?");
			_udf_invocation1 udf = udfMap.get(offset);
			I_farg_cl param = udf.get_farg_cl();
			boolean selected = false;
			if (param != null && param instanceof _farg0) {
				I_expr paramValue = ((_farg0) param).get_expr();
				if (paramValue instanceof _charstring) {
					String strValue = paramValue.toString().trim();
					// Only a literal wrapped in single quotes is used; the quotes are stripped
					// before conversion by UDF name.
					if (strValue.startsWith("'") && strValue.endsWith("'")) {
						selected = true;
						udfValueMap.put(indexVar++, DB2zAgentUtils.getJDBCDataObjectByStringValue(strValue.substring(1, strValue.length() - 1), udf.get_udf_inv_name().toString()));
					}
				} else if (paramValue instanceof QualifiedHostReference) {
					// Drops the first character of the host reference text before matching the
					// name against the variables.
					String variableName = paramValue.toString().trim().substring(1);
					DapVariable parameter = null;
					for (int i = 0; i < variables.length; i++) {
						if (variableName.equals(variables[i].getName())) {
							parameter = variables[i];
							break;
						}
					}

					if (parameter != null) {
						selected = true;
						udfValueMap.put(indexVar++, DB2zAgentUtils.getJDBCDataObjectByStringValue(parameter.getValue(), udf.get_udf_inv_name().toString()));
					}
				}
			}
			// On success, the fragment plus "?" is emitted and scanning resumes after the UDF.
			// Otherwise the count is undone, because indexStr does not move and the same fragment
			// is counted again with the next UDF.
			if (selected) {
				newSQL.append(fragmentToCheck + "?");
				indexStr = udf.getRightIToken().getEndOffset() + 1;
			} else {
				// The same fragment is counted again with the next UDF.
				indexVar -= DB2zAgentUtils.searchOccurrence(fragmentToCheck, "?");
			}
		}

		// Appends the tail after the last replaced UDF, including any UDFs left unselected.
		if (indexStr < originalSQL.length()) {
			newSQL.append(originalSQL.substring(indexStr));
		}

		return newSQL.toString();
	}

}
