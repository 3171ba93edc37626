/*
 * Turns a parsed ALTER statement into the JDBC statements that carry it out, then feeds them to
 * the learning, simulation and recording controllers. preCall first builds learn actions for each
 * learn-mode controller (only outside hybrid mode). Next, when a simulation controller exists, it
 * prepares and executes each statement on that controller's virtual connection. Last, it schedules
 * one recorded SQL event per recorder and attaches that controller's learn actions when it has
 * any. generatePreparedSQLs fills sqls once, and later calls reuse it, so the first controller's
 * list serves later controllers and the simulation pass. The handler field must be set before that
 * first call, because the index branch reads metadata through it.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;
import com.talnoro.gotno.jdbc.fsm.handlers.SQLSingleEvent;
import com.talnoro.gotno.jdbc.fsm.handlers.StatementLearnAction;
import com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.hcl.products.test.it.dbgzagent.CursorDeclaration;
import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.DB2zAgentException;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.NotificationChecker;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.utils.SQLCode;
import com.hcl.products.test.it.dbgzagent.visitors.ToBeFormattedNodeVisitor;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.I_altab;
import com.ibm.systemz.common.editor.execsql.ast.I_alter_stat;
import com.ibm.systemz.common.editor.execsql.ast._alt_table;
import com.ibm.systemz.common.editor.execsql.ast._alt_view;
import com.ibm.systemz.common.editor.execsql.ast._altab0;
import com.ibm.systemz.common.editor.execsql.ast._altab18;
import com.ibm.systemz.common.editor.execsql.ast._alter_index_add_column;
import com.ibm.systemz.common.editor.execsql.ast._alter_index_option_list;
import com.ibm.systemz.common.editor.execsql.ast._alter_index_with_options;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

@SuppressWarnings("nls")
public class Alter extends DDL {

	private static final Logger log = LoggerFactory.getLogger(Alter.class);

	/**
	 * Parsed statement; generatePreparedSQLs may swap it for the AST of a reparsed copy whose
	 * qualified names have had their blanks removed.
	 */
	private I_alter_stat alterStatement;
	private Connection conn;
	/**
	 * Statements to run; null until generatePreparedSQLs first runs, then kept as is. An empty
	 * list means nothing is learned or executed.
	 */
	private List<String> sqls;

	/**
	 * Set per controller in preCall and read by generatePreparedSQLs; after preCall it holds the
	 * handler of the last controller used.
	 */
	private DB2ConnectionHandler handler;


	public Alter(I_alter_stat alterNode) {
		this.alterStatement = alterNode;
		// A fresh id per instance ties the scheduled events to the notificationChecker waits
		// below.
		statementId = UUID.randomUUID().toString();
	}

	@Override
	public boolean preCall(List<DatabaseController> controllers, String schemaId, Map<String, CursorDeclaration> cursors,
			List<DatabaseRecorder> recorders, DapVariable[] variables, NotificationChecker notificationChecker,
			Map<String, DapVariable> variablesByName) {

		boolean inHybridMode = checkIfControllersInBybridMode("Alter.preCall", controllers);

		List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
		Map<DatabaseController, List<StatementLearnAction>> learnActionMap = new HashMap<DatabaseController, List<StatementLearnAction>>();
		// Learn actions are built only outside hybrid mode; otherwise learnActionMap stays empty.
		if (!inHybridMode && learnControllers.size() > 0) {

			try {
				for (DatabaseController curController : learnControllers) {

					// ALTER VIEW yields no SQL in generatePreparedSQLs, so it gets no handler
					// lookup and no learn actions.
					if (!(alterStatement instanceof _alt_view)) {
						handler = DB2ConnectionHandler.getHandler(curController, schemaId);

						// Only the first call builds sqls; later controllers reuse the same
						// statements, though each learn action gets that controller's handler.
						generatePreparedSQLs();

						if (sqls != null)
						{
							List<StatementLearnAction> learningActionList = new ArrayList<StatementLearnAction>();
							// Each statement becomes one learn action: a replayed prepareCall with
							// the SQL text, followed by a single execute.
							for (String sql : sqls) {
								RecordedInvocation constructor = new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.Connection.prepareCall_String, new Object[] {sql },true);
								List<RecordedInvocation> calls = new ArrayList<RecordedInvocation>();
								calls.add(new RecordedInvocation(PreparedStatement.execute, null));

								StatementLearnAction learnAction = new StatementLearnAction(handler, constructor, calls, true);
								learningActionList.add(learnAction);
							}
							learnActionMap.put(curController, learningActionList);
						}
					}

				}
			} catch (SQLException e) {
				// An SQLException ends the loop for all remaining controllers. Controllers already
				// processed keep their learn actions, and the SQL code is written into variables.
				log.log(Level.ERROR, e, e.getMessage());
				DB2zAgentUtils.setSQLCode(e, variables);
			} catch (DB2zAgentException e) {
				log.log(Level.ERROR, e, e.getMessage());
			}

		}

		// Reset on every call so an earlier simulation does not carry over; the return value
		// depends on it.
		simulating = false;

		DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
		if (simulationController != null) {
			simulating = true;
			DB2zAgentUtils.initializeSQLCA(variablesByName);
			try {
				// Setting handler before generatePreparedSQLs matters only when the learn pass did
				// not already build sqls.
				handler = DB2ConnectionHandler.getHandler(simulationController, schemaId);
				conn = handler.getVirtualConnection();
				generatePreparedSQLs();
				if (sqls != null) {
					for (int i = 0; i < sqls.size(); i++) {

						RecordedInvocation prepare = new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.Connection.prepareCall_String,
								new Object[] { sqls.get(i) }, true);

						try {
							// Replays prepareCall against the virtual connection and schema; every
							// reflective failure listed below is only logged.
							statement = (java.sql.PreparedStatement) prepare.replay(handler, conn,
									handler.getVirtualDBSchema(), VendorSupport.DB2, handler.getSimulationSupport(), true);

							handler.addStubInvocation();

						} catch (IllegalArgumentException e) {
							log.log(Level.ERROR, e, e.getMessage());
						} catch (IllegalAccessException e) {
							log.log(Level.ERROR, e, e.getMessage());
						} catch (InvocationTargetException e) {
							log.log(Level.ERROR, e, e.getMessage());
						} catch (SecurityException e) {
							log.log(Level.ERROR, e, e.getMessage());
						} catch (ClassNotFoundException e) {
							log.log(Level.ERROR, e, e.getMessage());
						} catch (NoSuchMethodException e) {
							log.log(Level.ERROR, e, e.getMessage());
						}

						// If the first statement's replay fails, statement is null here:
						// UNACCEPTABLE_SQL_STATEMENT is set and the loop goes on to the next SQL.
						if (statement != null) {

							boolean isResultSet = statement.execute();
							// Only executions without a result set record updatedRowCount and
							// close at once; a statement that returned a result set stays open for
							// the finally block.
							if (!isResultSet) {
								updatedRowCount = statement.getUpdateCount();
								statement.close();
								statement = null;
							}

						} else {
							DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
						}
					}
				}
			} catch (SQLException e) {
				log.log(Level.ERROR, e, e.getMessage());
				DB2zAgentUtils.setSQLCode(e, variables);
			} catch (DB2zAgentException e) {
				log.log(Level.ERROR, e, e.getMessage());
			} finally {
				try {
					// Closes whatever statement is still open, whether the loop ended normally or
					// through an exception.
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

		// Recording happens only outside hybrid mode and only with a non-empty recorder list.
		if (!inHybridMode && recorders != null && !recorders.isEmpty()) {
			// Build the recorded JDBC event for the statement
			Proxy.JDBCRecordedEvent.Builder builder = Proxy.JDBCRecordedEvent.newBuilder();
			builder.setType(Proxy.JDBCRecordedEvent.Type.SQL);
			// Message and SQL text both come from the current alterStatement text, passed through
			// getUnReformedSQLstatement.
			builder.setMessage(DB2zAgentUtils.getUnReformedSQLstatement(alterStatement.toString()));
			builder.setSqlStatement(DB2zAgentUtils.getUnReformedSQLstatement(alterStatement.toString()));
			builder.setStatementId(statementId);
			for (DatabaseRecorder recorder : recorders) {

				// The first recorder uses the original builder and each later one a clone, so
				// scheduled events do not share a builder.
				if (recorders.indexOf(recorder) > 0) builder = builder.clone();

				String ritId = recorder.getRitID();
				DatabaseController curController = DB2zAgentUtils.getControllerByRITId(ritId, controllers);
				// If this recorder's controller has learn actions, one event per action is
				// scheduled; with a notificationChecker, each waits for its notification before
				// the next, and a timeout is only logged. Otherwise one event without a learn
				// action is scheduled and nothing is awaited.
				if (curController != null && learnActionMap.get(curController) != null) {
					List<StatementLearnAction> learningActionList = learnActionMap.get(curController);
					for (StatementLearnAction learnAction : learningActionList) {

						SQLSingleEvent event = new SQLSingleEvent(recorder.getDatabaseURL(), builder, learnAction, recorder.getRecordingURL());
						scheduler.schedule(recorder.getDatabaseURL(), event);
						if (notificationChecker != null) {
							try {
								notificationChecker.awaitNotification(statementId, recorder.getRecordingURL());
							} catch (TimeoutException e) {
								log.log(Level.ERROR, e, e.getMessage());
							}
						}

					}

				} else {

					SQLSingleEvent event = new SQLSingleEvent(recorder.getDatabaseURL(), builder, recorder.getRecordingURL());
					scheduler.schedule(recorder.getDatabaseURL(), event);
				}

			}
		}

		// Returns false when a simulation controller took the statement, true otherwise.
		return !simulating;
	}

	public I_alter_stat getAlterStatement() {
			return alterStatement;
		}

	/**
	 * Builds sqls only once from alterStatement; a null alterStatement leaves sqls null.
	 */
	private void generatePreparedSQLs() throws DB2zAgentException {

		if (alterStatement == null) return;

		if (sqls == null) {
			sqls = new ArrayList<String>();

			List<com.ibm.systemz.common.editor.execsql.ast.ASTNode> fieldToReplace = new ArrayList<com.ibm.systemz.common.editor.execsql.ast.ASTNode>();
			List<String> contentToReplace = new ArrayList<String>();
			                                // Collects qualified-name nodes and pairs each with
			                                // its getNoBlankStringValue text. replace substitutes
			                                // them into the statement text, and that result plus a
			                                // trailing space is reparsed.
			                                ToBeFormattedNodeVisitor formatVisitor = new ToBeFormattedNodeVisitor();
			                                alterStatement.accept(formatVisitor);
			                                List<ASTNode> withBlankStrNode = formatVisitor.getQualifiedNameNodes();
			                                 if (withBlankStrNode != null && withBlankStrNode.size()>0)
			                                {
			                                	for (com.ibm.systemz.common.editor.execsql.ast.ASTNode node : withBlankStrNode) {
			                                            fieldToReplace.add(node);
			                                            contentToReplace.add(DB2zAgentUtils.getNoBlankStringValue(node.toString()));
			                                        }
			                                }

			                                if (fieldToReplace.size() > 0 && contentToReplace.size() > 0) {
			                             	String sqlWithoutBlank = replace(alterStatement.toString(), alterStatement, fieldToReplace.toArray(new com.ibm.systemz.common.editor.execsql.ast.ASTNode[fieldToReplace.size()]), contentToReplace.toArray(new String[contentToReplace.size()]));

 			                               if (sqlWithoutBlank != null)
			                                {
                                                     COBOLSQLStatementHandler stmtHandler = getStatementHandler(sqlWithoutBlank +" ");
                                                        // Only an Alter handler's AST is taken over; any
                                                        // other reparse result keeps the current statement.
                                                        if (stmtHandler instanceof Alter) alterStatement = ((Alter)stmtHandler).getAlterStatement();
			                               }
			                           	}

			// ALTER TABLE is split into one statement per collected item. For example, table S.T
			// with two items gives two statements, each "ALTER TABLE S.T " followed by one item's
			// text.
			if (alterStatement instanceof _alt_table) {
				AlterVisitor visitor = new AlterVisitor();
				alterStatement.accept(visitor);
				String sql = "";
				if (visitor.getAlterItems() != null)
				for (I_altab item : visitor.getAlterItems()) {
					sql = "ALTER TABLE " + ((_alt_table)alterStatement).get_table_name() + " ";
					sql += item.toString();
					sqls.add(sql);
					}
			} else if (alterStatement instanceof _alt_view) {
			                    	} else if (alterStatement instanceof _alter_index_with_options) {
				// ALTER INDEX with an added column becomes DROP INDEX plus a CREATE INDEX. The
				// CREATE lists the existing columns read from the virtual database metadata, then
				// the new one.
				boolean dropFlag = false;
				String order = "";// ASC or DESC
				String unique = "";
				String tablename = "";
				ArrayList<String> columnSet = new ArrayList<String>();

				try {
					DatabaseMetaData dbmd = handler.getVirtualConnection().getMetaData();
					String indexName1 = ((_alter_index_with_options) alterStatement).get_index_name() + " ";
					// Only the part after the first dot is matched, e.g. S.IX1 gives IX1 while IX1
					// stays IX1; the comparison below ignores case.
					String[] nameList = indexName1.trim().split("\\.");
					String schema_name = handler.getVirtualDBSchema();
					String index_name = "";
					if (nameList.length == 1) {
						index_name = nameList[0];
					} else {
						index_name = nameList[1];
					}

					// Scans every table of the virtual schema. The first matching index row adds
					// the DROP and fixes the table name, and every matching row adds its column.
					ResultSet rs = dbmd.getTables(null, schema_name, null, null);
					while (rs.next()) {
						String taname = rs.getString("TABLE_NAME");
						ResultSet rs2 = dbmd.getIndexInfo(null, schema_name, taname, false, false);
						while (rs2.next()) {
							String indexName = rs2.getString("INDEX_NAME");
							String columnName = rs2.getString("COLUMN_NAME");
							String ascOrDesc = rs2.getString("ASC_OR_DESC");
							String uniqOrNot = rs2.getString("NON_UNIQUE");
							if (indexName != null && indexName.equalsIgnoreCase(index_name)) {

								if (!dropFlag) {// drop the index only once
									String dropStatement = "DROP INDEX "
											+ ((_alter_index_with_options) alterStatement).get_index_name();
									sqls.add(dropStatement);
									dropFlag = true;
									tablename = taname;
								}
								// NON_UNIQUE equal to false marks the index unique; ASC_OR_DESC
								// equal to D gives DESC, and other values give ASC.
								if (uniqOrNot.equalsIgnoreCase("false")) {
									unique = " unique ";
								}
								if (ascOrDesc.equalsIgnoreCase("D")) {
									order = " DESC ";
								} else
									order = " ASC ";

								columnSet.add(columnName + order);
							}

						}
					}
					// No matching index means no DROP was added either, so sqls stays empty.
					if (columnSet.size() < 1)
						return;
					// add column to the column set;

					_alter_index_option_list list = (_alter_index_option_list) ((_alter_index_with_options) alterStatement)
							.get_alter_index_option_list();
					// The casts require the option list to hold an add-column option; its text
					// already carries the column name and order.
					_alter_index_add_column option = (_alter_index_add_column) list.get_alter_index_option();
					String colAndOrder = option.get_index_column().toString();// column name and order

					columnSet.add(colAndOrder);

					// re-create the index

					StringBuffer sb = new StringBuffer();
					sb.append("CREATE ");
					sb.append(unique);
					sb.append(" INDEX ");
					sb.append(((_alter_index_with_options) alterStatement).get_index_name());
					sb.append(" ON ");
					sb.append(schema_name + "." + tablename);
					sb.append(" ( ");
					int i = 0;
					// columnSet holds at least two entries here. All but the last are followed by
					// a comma and the last closes the list, e.g. C1 ASC and C2 give ( C1 ASC , C2
					// ).
					for (; i < columnSet.size() - 1; i++) {
						sb.append(columnSet.get(i) + " , ");
					}
					sb.append(columnSet.get(i) + " ) ");
					sqls.add(sb.toString());

				} catch (SQLException e) {
					// A metadata failure is only logged; statements already added stay in sqls.
					log.log(Level.ERROR, e, e.getMessage());
				}
			}
		}
	}

	/**
	 * Gathers _altab0 and _altab18 nodes in end-visit order; alterItems stays null when none
	 * occur.
	 */
	class AlterVisitor extends AbstractVisitor {

		List<I_altab> alterItems;

		public List<I_altab> getAlterItems() {
			return alterItems;
		}

		/**
		 * Empty, so every other node kind is passed over without effect.
		 */
		@Override
		public void unimplementedVisitor(String s) {

		}

		public void endVisit(_altab0 n) {

			if (alterItems == null) {
				alterItems = new ArrayList<I_altab>();
			}
			alterItems.add(n);
		}

		public void endVisit(_altab18 n) {

			if (alterItems == null) {
				alterItems = new ArrayList<I_altab>();
			}
			alterItems.add(n);
		}

	}



	@Override
	protected ASTNode getPrimarySQLStatement() {
		// After generatePreparedSQLs this may be the reparsed statement rather than the
		// constructor argument.
		return (ASTNode) alterStatement;
	}

}
