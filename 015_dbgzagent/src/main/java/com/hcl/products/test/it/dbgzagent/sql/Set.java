/*
 * Handles an embedded SQL SET statement in the agent's learn, simulate and record modes, using a
 * table in the virtual database as a per-variable queue of values. In learn mode postCall inserts
 * one row per host variable, keyed by its upper-cased name without the colon. In simulate mode
 * preCall counts how often each variable has been SET in hostVariableCountMap, and
 * writeValueBackToHostVariable reads the row at that position, in ID order, into the matching
 * DapVariable. When recorders are present and no hybrid mode is detected, postCall also schedules
 * one recorded SQL event per recorder. Both call paths build a fresh ParameterHandler from the
 * parsed statement before using it.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.talnoro.gotno.jdbc.fsm.handlers.SQLSingleEvent;
import com.talnoro.gotno.jdbc.fsm.learn.SimulationDBGeneratedUID;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.DB2zAgentException;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.HostVariable;
import com.hcl.products.test.it.dbgzagent.ParameterHandler;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast._set_stmt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("unused")
public class Set extends COBOLSQLStatementHandlerImpl {
	private static final Logger log = LoggerFactory.getLogger(Set.class);

	private _set_stmt setStatement;

	private String sql;

	private ParameterHandler helper;

	/**
	 * Table in the virtual database that holds learned SET values: ID orders the rows,
	 * HOST_VARIABLE holds the normalized variable name and VALUE holds the value as text.
	 */
	private final String SET_HOST_VARIABLE_TABLE = "COM_IBM_CLIP_SET_HOST_VARIABLE";

	private final String SET_HOST_VARIABLE_TABLE_COLUMN_ID = "ID";

	private final String SET_HOST_VARIABLE_TABLE_COLUMN_HOSTVARIABLE = "HOST_VARIABLE";

	private final String SET_HOST_VARIABLE_TABLE_COLUMN_VALUE = "VALUE";
	
	/**
	 * Constructor
	 * @param statement
	 */
	public Set(_set_stmt statement) {
		this.setStatement = statement;
		this.statementId = UUID.randomUUID().toString();
		// The statement text is kept for the recorded event; a null statement gives an empty
		// string.
		this.sql = (this.setStatement != null) ? this.setStatement.toString() : "";
	}

	/**
	 * Returns false only when simulating, after any stored value has been written back. Returns
	 * true when no controller is in SIMULATE mode and in passthrough mode, so the caller can let
	 * the statement run. A SQLException from the handler is logged and still yields false, because
	 * simulating is already true by then.
	 */
	public boolean preCall(List<DatabaseController> controllers,
			String schemaId, List<DatabaseRecorder> recorders,
			DapVariable[] variables,
			Map<String, Integer> hostVariableCountMap,
			Map<String, DapVariable> variablesByName) {
		helper = new ParameterHandler(this.setStatement);

		simulating = false;

		// Only the first available simulation controller decides the mode, and the SQLCA is reset
		// before anything else is done.
		DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
		if (simulationController != null && Proxy.JDBCActivity.Mode.SIMULATE == simulationController.getActivity().getMode()) {
			DB2zAgentUtils.initializeSQLCA(variablesByName);
			simulating = true;
			try {
				DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(simulationController, schemaId);
				boolean passthru = simulationController.getActivity().getPassthruEnabled();
				// Passthrough counts the invocation and marks the statement unprocessed, leaving
				// execution to the real database.
				if (passthru) {
					handler.addPassthroughInvocation();
					processed = false;
					log.log(Level.DEBUG, MessageFormat.format(GHMessages.Set_1,this.setStatement));
					return true;
				} else {
					// Only the first host variable of the statement is replayed, and only if the
					// statement has parameter names and a count map was supplied; otherwise
					// nothing is written and no stub invocation is counted.
					if (hostVariableCountMap != null && helper.getHostVariables() != null && helper.getParameterNames().size() > 0) {
						String hostVariableName = getHostVariableName(helper.getHostVariables().get(0));
						// The map counts SETs per variable across calls: the first SET of WS-A
						// gets index 1, the second gets 2, and so on, so the Nth SET replays the
						// Nth stored value.
						Integer index = hostVariableCountMap.get(hostVariableName);
						if (index != null) {
							index++;
						} else {
							index = 1;
						}
						hostVariableCountMap.put(hostVariableName, index);
						writeValueBackToHostVariable(handler, hostVariableName, index, variables);
						handler.addStubInvocation();
					}
				}
			} catch (SQLException e) {
					log.log(Level.ERROR,e,e.getMessage());
			}
		}
		return !simulating;
	}

	public void postCall(List<DatabaseController> controllers, String schemaId, List<DatabaseRecorder> recorders, 
			DapVariable[] variables, Map<String, DapVariable> variablesByName) {
		// Learning only happens outside hybrid mode. Each LEARN-mode controller stores its own
		// copy of every host variable value, and a SQLException from one controller is logged
		// without stopping the others.
		boolean inHybridMode = checkIfControllersInBybridMode("Set.postCall", controllers);
		List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
		helper = new ParameterHandler(this.setStatement);

		simulating = false;

		// Are we in Learn mode AND not in hybrid mode
		if (!inHybridMode && learnControllers.size() > 0) {
			for (DatabaseController curController : learnControllers) {
				if(curController!=null && Proxy.JDBCActivity.Mode.LEARN == curController.getActivity().getMode()) {
					try {
						DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(curController, schemaId);
						if (helper.getHostVariables() != null) {
							for (HostVariable var : helper.getHostVariables()) {
								cacheSetHostVariable(handler, variables, var);
							}
						}
					} catch (SQLException e) {
							log.log(Level.ERROR,e,e.getMessage());
					}
				}
			}
		}

		// are we in Record mode and not in Hybrid mode
		if (inHybridMode || recorders == null || recorders.isEmpty()) {
			// if not then do nothing
			return;
		}

		// The event carries the SQL in its unreformed form as both message and statement, plus the
		// id generated in the constructor, so every call on this instance reports the same
		// statement id.
		Proxy.JDBCRecordedEvent.Builder builder = Proxy.JDBCRecordedEvent.newBuilder();

		builder.setType(Proxy.JDBCRecordedEvent.Type.SQL);
		builder.setMessage(DB2zAgentUtils.getUnReformedSQLstatement(sql));

		builder.setSqlStatement(DB2zAgentUtils.getUnReformedSQLstatement(sql));
		builder.setStatementId(this.statementId);

		// add the parameters to the event we've just built
		for (String parameterName : helper.getDistinctParameterNames()) {
			// Each distinct parameter name is added once, even if the statement references it more
			// than once.
			addParameterInfoBuilder(builder, parameterName, variables);
		}

		for (DatabaseRecorder recorder : recorders) {
			// The first recorder uses the builder as built; each later one gets a clone, so each
			// scheduled event has its own builder.
			if (recorders.indexOf(recorder) > 0) {
				// clone the builder
				builder = builder.clone();
			}
			SQLSingleEvent event = new SQLSingleEvent(recorder.getDatabaseURL(), builder, recorder.getRecordingURL());
			scheduler.schedule(recorder.getDatabaseURL(), event);
		}
	}

	@Override
	protected ASTNode getPrimarySQLStatement() {
		// No primary statement node is supplied by this handler.
		return null;
	}

	/**
	 * Get table's host variable value by specified host variable's name from which stored in the table  
	 * @param handler - DB2ConnectionHandler
	 * @param hostVariableName - host variable's name
	 * @param index - the value's index of the host variable
	 * @param variables - DapVariable
	 */
	private void writeValueBackToHostVariable(DB2ConnectionHandler handler,String hostVariableName, Integer index,
			DapVariable[] variables) {
			// Nothing happens for a null handler or an index below 1, and nothing is written if
			// the table does not exist yet.
			if (handler != null && index > 0) {
		
			ResultSet rsForQueryTable = null;
			ResultSet rsForQueryHostVariableValue = null;
			PreparedStatement stmtForQueryHostVariableValue = null;
			try {
				rsForQueryTable = handler.getSimulationSupport().findTable(handler.getVirtualConnection(), handler.getVirtualDBSchema(), SET_HOST_VARIABLE_TABLE);
				if (rsForQueryTable != null && rsForQueryTable.next()) {
					StringBuilder querySQLSb = new StringBuilder("SELECT ")
						   .append(SET_HOST_VARIABLE_TABLE_COLUMN_VALUE)
						   .append(" FROM ").append(getSchemaPrefix(handler))
						   .append(SET_HOST_VARIABLE_TABLE).append(" WHERE ")
						   .append(SET_HOST_VARIABLE_TABLE_COLUMN_HOSTVARIABLE)
						   .append("=? ")
						   .append("ORDER BY ").append(SET_HOST_VARIABLE_TABLE_COLUMN_ID);
					stmtForQueryHostVariableValue = handler.getVirtualConnection().prepareStatement(querySQLSb.toString());
					stmtForQueryHostVariableValue.setString(1, hostVariableName);
					if(stmtForQueryHostVariableValue.execute()) {
						rsForQueryHostVariableValue = stmtForQueryHostVariableValue.getResultSet();
						if (rsForQueryHostVariableValue != null) {
							// Walks the rows in ID order until the cursor sits on row number
							// index. For example, index 3 with rows v1, v2, v3, v4 stops on v3
							// with tempIndex 3. With only two rows the loop ends at tempIndex 2,
							// and no value is written.
							int tempIndex = 0;
							while (rsForQueryHostVariableValue.next()) {
								tempIndex++;
								if (tempIndex < index) {
									continue;
								} else {
									break;
								}
							}
							if (tempIndex == index) {
								String value = rsForQueryHostVariableValue.getString(SET_HOST_VARIABLE_TABLE_COLUMN_VALUE);
								if (variables != null) {
									for (DapVariable var : variables) {
										// Names are compared upper-cased, so every DapVariable
										// whose name matches regardless of case receives the value
										// and is flagged updated; a failure on one variable is
										// logged and the rest are still tried.
										if(var.getName().toUpperCase().equals(
												hostVariableName.toUpperCase())) {
											try {
												var.setValue(value);
												var.setUpdated(true);
											} catch (Exception e) {
												log.log(Level.ERROR,e,
														MessageFormat.format(GHMessages.Set_0,e.getMessage()));
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (SQLException e) {
				log.log(Level.ERROR,e,e.getMessage());
			} finally {
				// Each resource is closed in its own try, so one failed close does not prevent the
				// others.
				if (rsForQueryHostVariableValue != null) {
					try {
						rsForQueryHostVariableValue.close();
					} catch(Exception e) {
						log.log(Level.ERROR,e,e.getMessage());
					}
				}
				if (rsForQueryTable != null) {
					try {
						rsForQueryTable.close();
					} catch(SQLException e) {
						log.log(Level.ERROR,e,e.getMessage());
					}
				}
				if (stmtForQueryHostVariableValue != null) {
					try {
						stmtForQueryHostVariableValue.close();
					} catch(Exception e) {
						log.log(Level.ERROR,e,e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Cache SET host variable's value to table
	 * @param handler - DB2ConnectionHandler
	 * @param data - DapVariable
	 * @param var - HostVariable
	 */
	private void cacheSetHostVariable(DB2ConnectionHandler handler, DapVariable[] data, HostVariable var) {
		
		try {
			Connection virtConnection = handler.getVirtualConnection();
			// The table is created the first time a value is learned; if creation fails the error
			// is logged and the insert below is still attempted.
			if (handler != null && virtConnection != null && handler.getSimulationSupport() != null) {
				String schemaPrefix = getSchemaPrefix(handler);
				
				ResultSet rs = null;
				PreparedStatement stmt = null;
				
				// check the table's existence
				try {
					rs = handler.getSimulationSupport().findTable(handler.getVirtualConnection(), handler.getVirtualDBSchema(), SET_HOST_VARIABLE_TABLE);
					// the table does not exist and we create one
					if (rs == null || !rs.next()) {
						// All three columns are NOT NULL, and the text columns hold up to 200
						// characters.
						StringBuilder sbSQL = new StringBuilder("CREATE TABLE ").append(schemaPrefix)
								.append(SET_HOST_VARIABLE_TABLE).append("(")
								.append(SET_HOST_VARIABLE_TABLE_COLUMN_ID).append(" INTEGER NOT NULL, ")
								.append(SET_HOST_VARIABLE_TABLE_COLUMN_HOSTVARIABLE).append(" VARCHAR(200) NOT NULL, ")
								.append(SET_HOST_VARIABLE_TABLE_COLUMN_VALUE).append(" VARCHAR(200) NOT NULL)");
						stmt = handler.getVirtualConnection().prepareStatement(sbSQL.toString());
						stmt.execute();
					}
				} catch (SQLException e) {
					log.log(Level.ERROR,e,e.getMessage());
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (SQLException e) {
							log.log(Level.ERROR,e,e.getMessage());
						}
					}
					if (stmt != null) {
						try {
							stmt.close();
						} catch (SQLException e) {
							log.log(Level.ERROR,e,e.getMessage());
						}
					}
				}

				// put data into the table
				ResultSet rsForQuery = null;
				PreparedStatement stmtForQuery = null;
				
				String hostVariableValue = null;
				String hostVariableName = null;
				try {
					// The name is normalized the same way as in preCall, so learn and replay use
					// the same key. A DB2zAgentException from the name or value lookup is logged
					// and this variable is skipped.
					hostVariableName = getHostVariableName(var);
					hostVariableValue = getVariableValue(var.getHostVariable(), data);
					StringBuilder sbSQL = new StringBuilder("SELECT ")
							.append(SET_HOST_VARIABLE_TABLE_COLUMN_ID)
							.append(" FROM ").append(schemaPrefix)
							.append(SET_HOST_VARIABLE_TABLE).append(" WHERE ")
							.append(SET_HOST_VARIABLE_TABLE_COLUMN_HOSTVARIABLE)
							.append(" = ? AND ")
							.append(SET_HOST_VARIABLE_TABLE_COLUMN_VALUE)
							.append(" = ?");
					try {
						stmtForQuery = handler.getVirtualConnection().prepareStatement(sbSQL.toString());
						stmtForQuery.setString(1, hostVariableName);
						// String.valueOf turns a null value into the text "null", which satisfies
						// the NOT NULL column. The rows of this SELECT are not inspected; the
						// insert runs whenever execute reports a result set.
						stmtForQuery.setString(2, String.valueOf(hostVariableValue));
						if (stmtForQuery.execute()) {
							rsForQuery = stmtForQuery.getResultSet();
							// Every SET is stored as its own row, repeated values included, so
							// the Nth SET of a variable in replay finds the Nth row for it.
							{
								// Replay reads rows ORDER BY ID, so replay order matches learn
								// order as long as getNextID hands out increasing ids.
								int id = SimulationDBGeneratedUID.getNextID(handler);
								sbSQL = new StringBuilder("INSERT INTO ").append(schemaPrefix)
										.append(SET_HOST_VARIABLE_TABLE).append(" VALUES (?, ?, ?)");
								PreparedStatement stmtForInsert = handler.getVirtualConnection().prepareCall(sbSQL.toString());
								stmtForInsert.setInt(1, id);
								stmtForInsert.setString(2, hostVariableName);
								stmtForInsert.setString(3, String.valueOf(hostVariableValue));
								stmtForInsert.execute();
								stmtForInsert.close();							
							}
						}
					} catch (SQLException e) {
						log.log(Level.ERROR,e,e.getMessage());
					} finally {
						if (rsForQuery != null) {
							try {
								rsForQuery.close();
							} catch (SQLException e) {
								log.log(Level.ERROR,e,e.getMessage());
							}
						}
						if (stmtForQuery != null) {
							try {
								stmtForQuery.close();
							} catch (SQLException e) {
								log.log(Level.ERROR,e,e.getMessage());
							}
						}
					}
				} catch (DB2zAgentException e) {
					log.log(Level.ERROR,e,e.getMessage());
				}
			}
		} catch (SQLException e) {
				log.log(Level.ERROR,e,e.getMessage());
		}
	}

	/**
	 * 
	 * @return the virtual DB schema followed by a dot, or an empty string if there is none
	 */
	private String getSchemaPrefix(DB2ConnectionHandler handler) {
		// With schema SIM the table is referenced as SIM.COM_IBM_CLIP_SET_HOST_VARIABLE; with no
		// schema it is unqualified.
		return (handler.getVirtualDBSchema() == null) ? "" : new StringBuilder(handler.getVirtualDBSchema()).append(".").toString();
	}

	/**
	 * 
	 * @param var - HostVariable
	 * @return var's name
	 */
	private String getHostVariableName(HostVariable var) {
		// For example, host variable ":ws-count" becomes "WS-COUNT"; this form is the key both in
		// the table and in hostVariableCountMap.
		String hostVariableName = var.getHostVariable().toString().toUpperCase();
		if (hostVariableName.startsWith(":")) {
			hostVariableName = hostVariableName.substring(1);
		}
		return hostVariableName;
	}
}
