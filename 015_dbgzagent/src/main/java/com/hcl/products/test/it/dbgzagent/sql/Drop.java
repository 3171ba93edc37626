/*
 * Handles an SQL DROP statement by building its executable text and then learning, simulating and
 * recording it across the database controllers. preCall first builds one learn action per
 * learn-mode controller, unless the controllers are in hybrid mode. It then replays a prepareCall
 * on the virtual connection of the first simulation controller and executes it. Last, it schedules
 * one SQL event per recorder, attaching the learn action of that recorder's controller and waiting
 * for its notification. getPreparedSQL supplies the statement text to both the learn and the
 * simulation steps.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.talnoro.ghv.jdbc.common.VendorSupport;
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
import com.hcl.products.test.it.dbgzagent.NotificationChecker;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.utils.SQLCode;
import com.hcl.products.test.it.dbgzagent.visitors.ToBeFormattedNodeVisitor;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast._drop_stat;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public class Drop extends DDL {
	
	private static final Logger log = LoggerFactory.getLogger(Drop.class);
	
	/**
	 * The parsed DROP node: its toString gives the text sent to recorders, and it is the root that
	 * the format visitor walks.
	 */
	private _drop_stat dropStatement;
	
	public Drop(_drop_stat drop) {
		this.dropStatement = drop;
		// A fresh random id per instance; it tags the recorded event and is the key that
		// awaitNotification waits on.
		statementId = UUID.randomUUID().toString();
	}

	@Override
	public boolean preCall(List<DatabaseController> controllers, String schemaId, Map<String, CursorDeclaration> cursors, List<DatabaseRecorder> recorders, DapVariable[] variables, NotificationChecker notificationChecker, Map<String, DapVariable> variablesByName) {
		// Hybrid mode turns off both the learn step and the recording step below; simulation still
		// runs.
		boolean inHybridMode = checkIfControllersInBybridMode("Drop.preCall", controllers);
		List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
		
		Map<DatabaseController, StatementLearnAction> learnActionMap = new HashMap<>();
		// The actions are only built here, not run; each is later handed to the SQLSingleEvent of
		// the recorder whose controller matches. An SQLException ends the loop, so controllers
		// already visited keep their actions and the later ones get none.
		if (!inHybridMode && learnControllers.size() > 0) {
			try {
				for (DatabaseController curController : learnControllers) {
					DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(curController, schemaId);
					String preparedSQLStatement = getPreparedSQL();
					// The learned action prepares the statement text and then runs the single
					// recorded execute call.
					RecordedInvocation constructor = new RecordedInvocation(Connection.prepareCall_String, new Object[] { preparedSQLStatement }, true);
					List<RecordedInvocation> calls = new ArrayList<RecordedInvocation>();
					calls.add(new RecordedInvocation(PreparedStatement.execute, null));
					learnActionMap.put(curController, new StatementLearnAction(handler, constructor, calls, true));
				}
			} catch (SQLException e) {
				log.log(Level.ERROR, e, e.getMessage());
				DB2zAgentUtils.setSQLCode(e, variables);
			}
		}
		
		// Reset on every call because the field outlives a single call; only the first simulation
		// controller is used.
		simulating = false;
		DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
		if (simulationController != null) {
			simulating = true;
			// The SQLCA is initialized before any step below can set an SQL code for this call.
			DB2zAgentUtils.initializeSQLCA(variablesByName);
			try {
				DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(simulationController, schemaId);
				String preparedSQLStatement = getPreparedSQL();
				java.sql.Connection conn = handler.getVirtualConnection();
				
				RecordedInvocation prepare = new RecordedInvocation(Connection.prepareCall_String, new Object[] { preparedSQLStatement }, true);
				try {
					// The reflective replay errors below are logged. The statement then stays unset,
					// the execute step is skipped and an error code is set.
					statement = (java.sql.PreparedStatement) prepare.replay(handler, conn, handler.getVirtualDBSchema(), VendorSupport.DB2, handler.getSimulationSupport(), true);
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
				if (statement != null) {
					// execute returns true only for a result set; for an update count the count is
					// kept in updatedRowCount and the statement is closed at once.
					boolean isResultSet = statement.execute();
					if (!isResultSet) {
						updatedRowCount = statement.getUpdateCount();
						statement.close();
						statement = null;
					}
				} else {
					DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
				}
			} catch (SQLException e) {
				DB2zAgentUtils.setSQLCode(e, variables);
				log.log(Level.ERROR, e, e.getMessage());
			} finally {
				try {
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
		// Recording is skipped in hybrid mode or when there are no recorders, whether or not a
		// simulation ran.
		if (!inHybridMode && recorders != null && !recorders.isEmpty()) {
			Proxy.JDBCRecordedEvent.Builder builder = Proxy.JDBCRecordedEvent.newBuilder();
			builder.setType(Proxy.JDBCRecordedEvent.Type.SQL);
			// Recorders get the un-reformed original text, not the prepared text used for learning
			// and simulation.
			builder.setMessage(DB2zAgentUtils.getUnReformedSQLstatement(dropStatement.toString()));
			builder.setSqlStatement(DB2zAgentUtils.getUnReformedSQLstatement(dropStatement.toString()));
			
			builder.setStatementId(statementId);
			
			for (DatabaseRecorder recorder : recorders) {
				// The first recorder uses the builder itself; each later one works on a clone of
				// the current builder.
				if (recorders.indexOf(recorder) > 0) {
					builder = builder.clone();
				}
				String ritId = recorder.getRitID();
				DatabaseController curController = DB2zAgentUtils.getControllerByRITId(ritId, controllers);
				SQLSingleEvent event;
				// A learn action is attached only when the recorder's RIT id maps to a controller
				// that got an action in the loop above.
				if (curController != null && learnActionMap.get(curController) != null) {
					event = new SQLSingleEvent(recorder.getDatabaseURL(), builder, learnActionMap.get(curController), recorder.getRecordingURL());
				} else {
					event = new SQLSingleEvent(recorder.getDatabaseURL(), builder, recorder.getRecordingURL());
				}
				
				scheduler.schedule(recorder.getDatabaseURL(), event);
				// Only events that carry a learn action are waited on. Recorders are handled one
				// after another, and a timeout is logged before the loop moves on to the next
				// recorder.
				if (event.getLearnAction() != null && notificationChecker != null) {
					try {
						notificationChecker.awaitNotification(statementId, recorder.getRecordingURL());
					}
					catch (TimeoutException e) {
						log.log(Level.ERROR, e, e.getMessage());
					}
				}
			}
		} 
		// Returns false whenever a simulation controller was found, even if the replay or execute
		// failed.
		return !simulating;
	}
	
	@Override
	protected ASTNode getPrimarySQLStatement() {
		return dropStatement;
	}
	
	/**
	 * Replaces each qualified-name node that the visitor finds with the value
	 * getNoBlankStringValue gives for its text. It returns an empty string when the statement is
	 * null, when the visitor finds no such nodes, or when replace throws. In those cases the learn
	 * and simulation steps receive an empty statement.
	 */
	private String getPreparedSQL() {
		if (dropStatement == null) {
			return "";
		}
		String strContent = dropStatement.toString();
		List<ASTNode> replaceNode; 
		List<String> replaceContent = new ArrayList<String>(); 
		
		ToBeFormattedNodeVisitor formatVisitor = new ToBeFormattedNodeVisitor();
		dropStatement.accept(formatVisitor);
		replaceNode = formatVisitor.getQualifiedNameNodes();
		
		if (replaceNode != null && replaceNode.size() > 0) {
			for (ASTNode node : replaceNode) {
				replaceContent.add(DB2zAgentUtils.getNoBlankStringValue(node.toString()));
			}
			try {
				return replace(dropStatement.toString(), dropStatement, replaceNode.toArray(new ASTNode[replaceNode.size()]), replaceContent.toArray(new String[replaceContent.size()]));
			} catch (DB2zAgentException e) {
				log.log(Level.ERROR, e, e.getMessage());
				return "";
			}
		}
		
		return "";
	}
}
