/*
 * Runs one general embedded SQL statement through the agent's learn, simulate and record modes,
 * all within preCall. For each controller in learn mode, it rewrites the statement and stores a
 * recorded prepareCall, typed setters and execute as a learn action. If any controller is in
 * simulation mode, the first one runs the statement on its virtual connection with the host
 * variable values bound. Unless the controllers are in hybrid mode, it builds one JDBC recorded
 * event and schedules it for each recorder, with the learn action of that recorder's controller
 * attached. State such as processed, simulating, statement, result, updatedRowCount and scheduler
 * comes from the base handler.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;
import com.talnoro.gotno.jdbc.fsm.handlers.SQLSingleEvent;
import com.talnoro.gotno.jdbc.fsm.handlers.StatementLearnAction;
import com.talnoro.gotno.jdbc.fsm.reflect.Connection;
import com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.DB2zAgentException;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.HostVariable;
import com.hcl.products.test.it.dbgzagent.ParameterHandler;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.utils.SQLCode;
import com.hcl.products.test.it.dbgzagent.visitors.SequenceVisitor;
import com.hcl.products.test.it.dbgzagent.visitors.StatementVisitor;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.I_sql_stmt;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast.SQLStatement;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OtherCommonSQLStatement extends COBOLSQLStatementHandlerImpl {
	private static final Logger log = LoggerFactory.getLogger(OtherCommonSQLStatement.class);
	
	private ASTNode sqlStatementNode;

	public OtherCommonSQLStatement(ASTNode sqlStatementNode) {
		this.sqlStatementNode = sqlStatementNode;
		// A new random id for each instance; every recorded event built from this handler carries
		// it as its statement id.
		this.statementId = UUID.randomUUID().toString();
	}
	
	public ASTNode getOtherCommonSQLStatement(){
		return this.sqlStatementNode;
	}
	
	public boolean preCall(final List<DatabaseController> controllers, final String schemaId, final List<DatabaseRecorder> recorders, 
			DapVariable[] variables, Map<String, DapVariable> variablesByName) {
		
		final ParameterHandler helper = new ParameterHandler(this.sqlStatementNode);
		
		// The flag passed in is false only on this instance's first preCall. It is set just after,
		// so later calls pass true.
		processVariablesDataWithIndicators(processed, this.sqlStatementNode, variables, helper);
		processed = true;
		
		// Hybrid mode skips building learn actions and scheduling recorded events, but does not
		// stop simulation below.
		boolean inHybridMode = checkIfControllersInBybridMode("OtherCommonSQLStatement.preCall",  controllers);

		final List<DatabaseController> avilableControllersInLearn = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
		final Map<DatabaseController, StatementLearnAction> learnActionMap = new HashMap<DatabaseController, StatementLearnAction>();
		
		// Learn actions are built only outside hybrid mode and only when at least one controller
		// is in learn mode; otherwise learnActionMap stays empty.
		if (!inHybridMode && avilableControllersInLearn.size() > 0) {
			try{
				//loop on all avilable controllers in learn nodes
				for (DatabaseController curController : avilableControllersInLearn){
					
					String newSql = this.sqlStatementNode.toString();
					
					SequenceVisitor sequenceVisitor = new SequenceVisitor();
					this.sqlStatementNode.accept(sequenceVisitor);
					// If the visitor finds this sequence expression, every occurrence of its text
					// is replaced with a subquery that reads CURRENTVALUE from SYS.SYSSEQUENCES
					// for the named sequence. Only the learned statement uses this rewrite;
					// simulation and recording use the original text.
					String sequenceExpr3 = sequenceVisitor.getSequenceExpression3();
					if (sequenceExpr3 != null) {
						newSql = newSql.replace(sequenceExpr3, "(VALUES( SELECT CURRENTVALUE FROM SYS.SYSSEQUENCES WHERE SEQUENCENAME='"
								+ sequenceVisitor.getSequenceNameInExpression3() + "'))");
					}

					// The rewritten text is parsed again. The cast below requires the
					// StatementVisitor to classify it as an OtherCommonSQLStatement too.
					SQLStatement newSqlStatement = DB2zAgentUtils.parseSQL(newSql);

					StatementVisitor stmtVisitor = new StatementVisitor();
					newSqlStatement.accept(stmtVisitor);
					ASTNode newSqlStatementNode = ((OtherCommonSQLStatement) (stmtVisitor.getStatementHandler()))
							.getOtherCommonSQLStatement();
					DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(curController, schemaId);
					// Indicator variables of the host variables are gathered and passed with the
					// parameters to replaceVariableWithPlaceholder.
					List<QualifiedHostReference> indicators = new ArrayList<QualifiedHostReference>();

					for (HostVariable hostVariable : helper.getHostVariables()) {
						if (hostVariable.hasIndicatorVariable()) {
							indicators.add(hostVariable.getIndicatorVariable());
						}
					}
					
					// The ParameterHandler was built from the original node, but its parameters
					// are applied to the text of the rewritten node.
					String preparedSQLStatement = replaceVariableWithPlaceholder(newSqlStatementNode.toString(), 0, (I_sql_stmt)newSqlStatementNode, helper.getParameters(), indicators);
					// The recorded prepareCall becomes the learn action's constructor; calls then
					// holds one setter per parameter followed by execute.
					RecordedInvocation constructor = new RecordedInvocation(Connection.prepareCall_String, new Object[] {preparedSQLStatement});
					List<RecordedInvocation> calls = new ArrayList<RecordedInvocation>();
					{
						int parameterIndex = 1;
						// JDBC indexes start at 1, and each returned name takes the next one in
						// order: for names A, B the setters use indexes 1 and 2.
						for (String parameterName : helper.getParameterNames()) {
							DapVariable parameter = null;
							// Linear search by exact name; if no variable matches, parameter stays
							// null and null is passed to the setter.
							for (int i = 0; i < variables.length; i++) {
								if (parameterName.equals(variables[i].getName())) {
									parameter = variables[i];
									break;
								}
							}
							final RecordedInvocation invocation = DB2zAgentUtils.setTypedValueToReflectedPreparedStatement(parameterIndex++, parameter);
							calls.add(invocation);
						}
						calls.add(new RecordedInvocation(PreparedStatement.execute, null));
					}
					// One learn action per controller, keyed by controller so the recorder loop
					// can find it by RIT id.
					learnActionMap.put(curController, new StatementLearnAction(handler, constructor, calls));
				}
			}catch(DB2zAgentException e){
				log.log(Level.ERROR, e, e.getMessage());
			}catch (SQLException e) {
				DB2zAgentUtils.setSQLCode(e, variables);
				log.log(Level.ERROR, e, e.getMessage());
			}
		}
		
		//the first available controller in simulation nodes gets simulated
		simulating = false;
		DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
		if (simulationController != null){
			simulating = true;
			
			DB2zAgentUtils.initializeSQLCA(variablesByName);
	    	try{
				DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(simulationController, schemaId);
				List<QualifiedHostReference> indicators = new ArrayList<QualifiedHostReference>();

				for (HostVariable hostVariable : helper.getHostVariables()) {
					if (hostVariable.hasIndicatorVariable()) {
						indicators.add(hostVariable.getIndicatorVariable());
					}
				}
				
				// Simulation prepares the original statement text, not the sequence-rewritten one.
				String preparedSQLStatement = replaceVariableWithPlaceholder(this.sqlStatementNode.toString(), 0, (I_sql_stmt)this.sqlStatementNode, helper.getParameters(), indicators);
				java.sql.Connection conn = handler.getVirtualConnection();

				RecordedInvocation prepare = new RecordedInvocation(Connection.prepareCall_String, new Object[] {preparedSQLStatement});
				statement = null;
				
				try {
					// If replay throws, the error is logged and statement stays null, so the setters
					// and execute below are skipped and an error code is set.
					statement = (java.sql.PreparedStatement)prepare.replay(handler, conn, handler.getVirtualDBSchema(), VendorSupport.DB2, handler.getSimulationSupport(), true);
					// The stub invocation is counted only when the replay returned a statement.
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
					int parameterIndex = 1;
					for (String parameterName : helper.getParameterNames()) {
						DapVariable parameter = null;
						for (int i = 0; i < variables.length; i++) {
							if (parameterName.equals(variables[i].getName())) {
								parameter = variables[i];
								break;
							}
						}
						DB2zAgentUtils.setTypedValueToPreparedStatement(statement, parameterIndex++, parameter);
					}

				// If execute returns true, the result set is kept in the inherited result field.
				// Otherwise the update count is stored and the statement is closed and set to
				// null, so the finally block skips it.
				final boolean isResultSet = statement.execute();
				
				if (isResultSet){
					 result = statement.getResultSet();
					 
				}else{
					updatedRowCount = statement.getUpdateCount();
					statement.close();
					statement = null;
				}
				} else {
					// A null statement means the prepare replay failed, so an
					// unacceptable-statement SQL code is set instead of executing.
					DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
				}
			}	
			catch (SQLException e) {
				DB2zAgentUtils.setSQLCode(e, variables);
				log.log(Level.ERROR, e, e.getMessage());
			}catch(DB2zAgentException e){
				log.log(Level.ERROR, e, e.getMessage());
			}
	    	finally{
				try{
					// The finally block runs on every path and closes any statement that is still
					// open.
					if ((statement != null) && !statement.isClosed()){
						statement.close();
						statement = null;
					}
				}catch (SQLException e) {
					DB2zAgentUtils.setSQLCode(e, variables);
					log.log(Level.ERROR, e, e.getMessage());
				}
	    	}
		}
		
		if (!inHybridMode){
			//now prepare the JDBC recorded event and schedule it for all avilable controllers in the record nodes
			if ((recorders != null) && !recorders.isEmpty()){
				// Message and SQL statement both carry the un-reformed statement text.
				Proxy.JDBCRecordedEvent.Builder builder = Proxy.JDBCRecordedEvent.newBuilder();
				builder.setType(Proxy.JDBCRecordedEvent.Type.SQL);
				builder.setMessage(DB2zAgentUtils.getUnReformedSQLstatement(this.sqlStatementNode.toString()));
			
				builder.setSqlStatement(DB2zAgentUtils.getUnReformedSQLstatement(this.sqlStatementNode.toString()));
				builder.setStatementId(this.statementId);
	
				// Distinct names, so each parameter is described only once in the event even if it
				// appears several times in the statement.
				final List<String> parameterNames = helper.getDistinctParameterNames();
				for (String parameterName : parameterNames) {
					addParameterInfoBuilder(builder, parameterName, variables);
				}
				
				//just notify the scheduler for the event
				for(DatabaseRecorder recorder : recorders){
					Proxy.JDBCRecordedEvent.Builder builderClone = null;
					// A recorder at list position 0 gets the builder itself; any other position
					// gets a clone.
					if (recorders.indexOf(recorder) > 0){
						builderClone = builder.clone();
					}
					else{
						builderClone = builder;
					}
					
					//Scan for the learnAction for the same controller then use it to set into the recorded event
					SQLSingleEvent event = null;
					String ritId = recorder.getRitID();
					DatabaseController curController = DB2zAgentUtils.getControllerByRITId(ritId, controllers);
					// A learn action is attached only if the recorder's RIT id maps to a
					// controller that received one above; otherwise the event has none.
					if ((curController != null) && (learnActionMap.get(curController) != null)){
						event = new SQLSingleEvent(recorder.getDatabaseURL(), builderClone, learnActionMap.get(curController), recorder.getRecordingURL());
					}
					else{
						event = new SQLSingleEvent(recorder.getDatabaseURL(), builderClone, recorder.getRecordingURL());
					}
					
					scheduler.schedule(recorder.getDatabaseURL(), event);
				}
			}
		}

		// Returns false when the statement was simulated and true otherwise.
		return !simulating;
	}

	/**
	 * All work happens in preCall.
	 */
	public void postCall(List<DatabaseRecorder> recorders, DapVariable[] variables, Map<String, DapVariable> variablesByName) {
		//nothing to do here
	}
	
	@Override
	protected ASTNode getPrimarySQLStatement(){
		return this.sqlStatementNode;
	}

}
