/*
 * Handles embedded SQL sequence statements (CREATE, DROP and ALTER SEQUENCE) for the DB2 agent by
 * rewriting them when constructed, then learning, simulating and recording the rewritten SQL. The
 * constructor changes the parsed node: CACHE and RESTART clauses are cut from a CREATE, a DROP
 * without RESTRICT gets one appended, and an ALTER is split into a DROP ... RESTRICT plus a CREATE
 * carrying the altered attributes. preCall then runs three steps in order: it builds
 * per-controller learning actions, replays the statements on the first simulation controller's
 * virtual connection if one exists, and schedules one recorded SQL event per statement to each
 * recorder, attaching the matching learning action. The inherited statement field is shared
 * between the simulation loop and the finally block, which closes it if it is still open.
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
import com.hcl.products.test.it.dbgzagent.NotificationChecker;
import com.hcl.products.test.it.dbgzagent.ParameterHandler;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.visitors.SequenceVisitor;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.SqlParserUtils;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.I_ctseq_opt;
import com.ibm.systemz.common.editor.execsql.ast.I_seq_attr;
import com.ibm.systemz.common.editor.execsql.ast.I_seq_attrlist;
import com.ibm.systemz.common.editor.execsql.ast.I_seq_opts;
import com.ibm.systemz.common.editor.execsql.ast.I_sql_stmt;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast.SQLIdentifier;
import com.ibm.systemz.common.editor.execsql.ast.SQLStatement;
import com.ibm.systemz.common.editor.execsql.ast.SQLStmt;
import com.ibm.systemz.common.editor.execsql.ast._alt_sequence;
import com.ibm.systemz.common.editor.execsql.ast._ct_sequence;
import com.ibm.systemz.common.editor.execsql.ast._ctseq_attrlist0;
import com.ibm.systemz.common.editor.execsql.ast._ctseq_attrlist1;
import com.ibm.systemz.common.editor.execsql.ast._drop_stat;
import com.ibm.systemz.common.editor.execsql.ast._dstat16;
import com.ibm.systemz.common.editor.execsql.ast._seq_attrlist0;
import com.ibm.systemz.common.editor.execsql.ast._seq_attrlist1;
import com.ibm.systemz.common.editor.execsql.ast._seq_item1;
import com.ibm.systemz.common.editor.execsql.ast._seq_start;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public class Sequence extends COBOLSQLStatementHandlerImpl {

	private static final Logger log = LoggerFactory.getLogger(Sequence.class); 
	
	/**
	* The primary SQL statement handled by this instance. 
	*/
	private ASTNode sqlStatementNode;
	
	/**
	 * Set only for ALTER SEQUENCE: the parsed DROP ... RESTRICT that removes the sequence before
	 * it is recreated; null for CREATE and DROP.
	 */
	private _drop_stat dropSeqStmt;
	
	/**
	 * Set only for ALTER SEQUENCE: the CREATE rebuilt from the ALTER's attributes, run after
	 * dropSeqStmt; null for CREATE and DROP.
	 */
	private _ct_sequence createSeqStmt;
	
	/**
	 * Read and written only through its accessor pair; nothing else in this class uses it.
	 */
	private String resultSetId;

	public String getResultSetId() {
		return resultSetId;
	}

	public void setResultSetId(String resultSetId) {
		this.resultSetId = resultSetId;
	}

	
	/**
	 * Assigns a fresh random statementId, which preCall uses as the recorded id of the first
	 * statement and as the key it waits on for a drop notification, then rewrites the node so
	 * every later step sees the transformed SQL.
	 */
	public Sequence(ASTNode sqlStatementNode) {
		super();
		this.sqlStatementNode = sqlStatementNode;
		statementId = UUID.randomUUID().toString();
		transformSequenceSQLStatement();
	}
	
	/**
	 * Returns true only when no simulation controller was found and no listed exception occurred;
	 * returns false when a simulation ran (leaving result or updatedRowCount set) or when an
	 * exception was caught and logged.
	 */
	public boolean preCall(List<DatabaseController> controllers,
			String schemaId, List<DatabaseRecorder> recorders, DapVariable[] variables, NotificationChecker notificationChecker, Map<String, DapVariable> variablesByName) 
	{		
		try {
			// initialize Host variable information
			initVariable();
			
			ParameterHandler helper = new ParameterHandler(sqlStatementNode);
			
			// Receives processed as it was before this call, so the first call passes false; it is
			// set true right after so later calls pass true.
			processVariablesDataWithIndicators(processed, sqlStatementNode, variables, helper);
			
			processed = true;
			
			// In hybrid mode neither learning actions nor recorded events are built; only the
			// simulation step below can still run.
			boolean isHybrid = checkIfControllersInBybridMode("Sequence.preCall", controllers);
			
			// Fill in the learning actions
			List<DatabaseController> avilableControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
			Map<DatabaseController, StatementLearnAction[]> controllerActionsMap = new HashMap<DatabaseController, StatementLearnAction[]>();
			// Only controllers in learn mode get actions; if none exist the map stays empty and
			// every recorded event below is built without a learning action.
			if( !isHybrid  && (avilableControllers.size() > 0) ){
				for (DatabaseController dbController : avilableControllers)
				{
					DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(dbController, schemaId);

					List<QualifiedHostReference> indicatorList = new ArrayList<QualifiedHostReference>();
					for(HostVariable hostVariable : helper.getHostVariables()){
						if(hostVariable.hasIndicatorVariable()){
							indicatorList.add(hostVariable.getIndicatorVariable());
						}
					}
					
					RecordedInvocation prepareCallRecordedInvocation = null;
					RecordedInvocation[] prepareCallRecordedInvocations = null;
					String preparedStatementSql = null;
					// An ALTER yields two prepareCall invocations, index 0 for the DROP and index
					// 1 for the CREATE; the recording loop picks actions by the same index, so
					// this order must match the order of its statement list.
					if(sqlStatementNode instanceof _alt_sequence ){
						prepareCallRecordedInvocations = new RecordedInvocation[2];
						
						//drop sequence
						preparedStatementSql = replaceVariableWithPlaceholder(dropSeqStmt.toString(), 0, dropSeqStmt, helper.getParameters(), indicatorList);
						prepareCallRecordedInvocations[0] = new RecordedInvocation(Connection.prepareCall_String, new Object[] { preparedStatementSql }, true);
						
						//create seqence
						preparedStatementSql = replaceVariableWithPlaceholder(createSeqStmt.toString(), 0, createSeqStmt, helper.getParameters(), indicatorList);
						prepareCallRecordedInvocations[1] = new RecordedInvocation(Connection.prepareCall_String, new Object[] { preparedStatementSql }, true);						
					}else{
						// CREATE and DROP use the single node, already rewritten by the
						// constructor, cast to a statement for the placeholder rewrite.
						preparedStatementSql = replaceVariableWithPlaceholder(sqlStatementNode.toString(), 0, (I_sql_stmt)sqlStatementNode, helper.getParameters(), indicatorList);
						prepareCallRecordedInvocation = new RecordedInvocation(Connection.prepareCall_String, new Object[] { preparedStatementSql }, true);
					}

					List<RecordedInvocation> dependencies = new ArrayList<RecordedInvocation>();
					
					/* 
					 * Add one dependency per parameter instance
					 */
					int parameterNum = 1;
					// Parameters are bound by position starting at 1 in the order
					// getParameterNames returns them; a name that matches no DapVariable leaves
					// parameter null, and that null is passed on.
					for (String parameterName : helper.getParameterNames())
					{
						DapVariable parameter = null;
						for (int j = 0; j < variables.length; j++)
						{
							if (parameterName.equals(variables[j].getName()))
							{
								parameter = variables[j];
								break;
							}
						}
					
						RecordedInvocation recordedInvocation = DB2zAgentUtils.setTypedValueToReflectedPreparedStatement(parameterNum++, parameter);
						dependencies.add(recordedInvocation);
					}
					// The execute invocation is added after every parameter binding, so replay
					// sets all values before running the statement.
					dependencies.add(new RecordedInvocation(PreparedStatement.execute, null));
					if(sqlStatementNode instanceof _alt_sequence){
						StatementLearnAction[] statementLearningActions = new StatementLearnAction[2];
						// Both ALTER actions share one dependencies list, so the DROP and the
						// CREATE are learned with the same parameter bindings and execute step.
						statementLearningActions[0] = new StatementLearnAction(handler, prepareCallRecordedInvocations[0], dependencies, true);
						statementLearningActions[1] = new StatementLearnAction(handler, prepareCallRecordedInvocations[1], dependencies, true);
						controllerActionsMap.put(dbController, statementLearningActions);
						
					}else{
						StatementLearnAction[] statementLearningActions = new StatementLearnAction[1];
						statementLearningActions[0] = new StatementLearnAction(handler, prepareCallRecordedInvocation, dependencies, true);
						controllerActionsMap.put(dbController, statementLearningActions);	
						
					}					
					
					
				}
			}
			
			// Reset on every call so a previous call's simulation state cannot change this call's
			// return value.
			simulating = false;
			// Only the first controller in simulation mode is used; with none, nothing is executed
			// here.
			DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
			
			if (simulationController != null) {
				simulating = true;
				
				//Initialise SQLCA
				DB2zAgentUtils.initializeSQLCA(variablesByName); 
				
				// setup the virtual connection
				DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(simulationController, schemaId);
				List<QualifiedHostReference> indicatorList = new ArrayList<QualifiedHostReference>();
				for(HostVariable hostVariable : helper.getHostVariables()){
					if(hostVariable.hasIndicatorVariable()){
						indicatorList.add(hostVariable.getIndicatorVariable());
					}
				}
				java.sql.Connection conn = handler.getVirtualConnection();
				
				List<String> sqlStatements = new ArrayList<String>();
				String preparestatementSql = null;
				if(sqlStatementNode instanceof _alt_sequence ){
					//drop sequence
					preparestatementSql = replaceVariableWithPlaceholder(dropSeqStmt.toString(), 0, dropSeqStmt, helper.getParameters(), indicatorList);
					sqlStatements.add(preparestatementSql);
					
					//create seqence
					preparestatementSql = replaceVariableWithPlaceholder(createSeqStmt.toString(), 0, createSeqStmt, helper.getParameters(), indicatorList);
					sqlStatements.add(preparestatementSql);						
				}else{
					preparestatementSql = replaceVariableWithPlaceholder(sqlStatementNode.toString(), 0, (I_sql_stmt)sqlStatementNode, helper.getParameters(), indicatorList);										
					sqlStatements.add(preparestatementSql);
				}
				
				// Statements run in list order on the virtual connection, so for an ALTER the DROP
				// executes before the CREATE; statement is reassigned on each pass and after the
				// loop refers to the last one.
				for(String sqlStatement : sqlStatements){
					RecordedInvocation prepareCallRecordedInvocation = new RecordedInvocation(Connection.prepareCall_String, new Object[] { sqlStatement }, true);					
					
					statement = (java.sql.PreparedStatement)prepareCallRecordedInvocation.replay(handler, 
							conn, 
							handler.getVirtualDBSchema(), 
							VendorSupport.DB2, 
							handler.getSimulationSupport(), 
							true);
					
					handler.addStubInvocation();
					// Set one value per parameter instance
					int parameterNum = 1;
					for (String parameterName : helper.getParameterNames())
					{
						// We have a real input parameter - need to find the
						// corresponding DapVariable & set it on the
						// PreparedStatement
						DapVariable parameter = null;
						for (int j = 0; j < variables.length; j++)
						{
							if (parameterName.equals(variables[j].getName()))
							{
								parameter = variables[j];
								break;
							}
						}
					    DB2zAgentUtils.setTypedValueToPreparedStatement(statement, parameterNum++, parameter);
					}
					boolean isResultSet = statement.execute();
					
					// A result set is kept in result with the statement left open; otherwise the
					// update count is stored and the statement closed at once.
					if(isResultSet)
					{
						result = statement.getResultSet();
					}
					else
					{
						updatedRowCount = statement.getUpdateCount();
						
						statement.close();
						statement = null;
					}
					
				}				
				
			}
			// Recording runs only outside hybrid mode and only when at least one recorder is
			// given.
			if(!isHybrid && (recorders != null && !recorders.isEmpty())){
				
				List<String> sqlStatements = new ArrayList<String>();
				// The DROP/CREATE pair is recorded only when learn controllers exist; an ALTER
				// with none is recorded as its original ALTER text, while CREATE and DROP are
				// always recorded as rewritten by the constructor.
				if(avilableControllers.size() > 0 && sqlStatementNode instanceof _alt_sequence ){
					//drop sequence
					sqlStatements.add(dropSeqStmt.toString());
					
					//create seqence
					sqlStatements.add(createSeqStmt.toString());					
				}else{
					sqlStatements.add(sqlStatementNode.toString());
				}
				
				for(int i = 0; i < sqlStatements.size(); i++){
						Proxy.JDBCRecordedEvent.Builder command = Proxy.JDBCRecordedEvent.newBuilder();
						command.setType(Proxy.JDBCRecordedEvent.Type.SQL);
						command.setMessage(DB2zAgentUtils.getUnReformedSQLstatement(sqlStatements.get(i)));
						command.setSqlStatement(DB2zAgentUtils.getUnReformedSQLstatement(sqlStatements.get(i)));
						//use statementId for only first statement in this preCall
						if(i == 0){
							// statementId is the key awaitNotification waits on below, so the
							// first statement, which for an ALTER is the DROP, must carry it.
							command.setStatementId(statementId);	
						}else{
							command.setStatementId(UUID.randomUUID().toString());
						}
						
						// Parameter info is added once per distinct name, whereas binding above
						// walks every occurrence.
						for (String parameterName : helper.getDistinctParameterNames())
						{
							addParameterInfoBuilder(command, parameterName, variables);
						}

						for (DatabaseRecorder recorder : recorders)
						{
							// Each recorder after the first gets a clone of the builder, so events
							// scheduled to different recorders do not share one builder instance.
							if(recorders.indexOf(recorder)>0){
								command = command.clone();
							}
							String databaseURL = recorder.getDatabaseURL();
							String recordingURL = recorder.getRecordingURL();
							
							SQLSingleEvent event;
							String ritId = recorder.getRitID();
							// A recorder is linked to its learning action through the controller
							// with the same RIT id; a recorder with no such learn controller gets
							// a plain event.
							DatabaseController dbController = DB2zAgentUtils.getControllerByRITId(ritId,controllers);
							if(dbController != null && controllerActionsMap.get(dbController) != null){
								StatementLearnAction[] statementLearningActions = controllerActionsMap.get(dbController);
								event = new SQLSingleEvent(databaseURL, command, statementLearningActions[i], recordingURL);
								// The used action is cleared, so a later recorder mapped to the
								// same controller gets a null action and therefore no wait below.
								statementLearningActions[i] = null;
							}else{								
								event = new SQLSingleEvent(databaseURL, command, recordingURL);
							}							
							scheduler.schedule(recorder.getDatabaseURL(), event);
							//wait for the drop to be processed if the event has a learning action and the notification checker isn't null
							if( (((sqlStatementNode instanceof _alt_sequence) && i == 0) || (sqlStatementNode instanceof _drop_stat) ) && event.getLearnAction() != null && notificationChecker != null){
								// For an ALTER only i == 0, the DROP, is awaited, so the CREATE is
								// scheduled only after the drop is processed; a plain DROP waits
								// too. A timeout is only logged and the loop goes on.
								try {
									notificationChecker.awaitNotification(statementId, recorder.getRecordingURL());
								} catch (TimeoutException e) {
									log.log(com.ibm.greenhat.logging.Level.ERROR,
											e, e.getMessage());
								}
							}
							
						}
				}	
				
			}
			return !simulating;

		}
		catch (SQLException e)
		{
			// The failure's SQL code is copied into the variables before logging; execution then
			// falls through to return false.
			DB2zAgentUtils.setSQLCode(e, variables);
			log.log(com.ibm.greenhat.logging.Level.ERROR,
					e, e.getMessage());
		}
		catch (DB2zAgentException e)
		{
			log.log(com.ibm.greenhat.logging.Level.ERROR,
					e, e.getMessage());
		}
		catch (IllegalArgumentException e)
		{
			log.log(com.ibm.greenhat.logging.Level.ERROR,
					e, e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			log.log(com.ibm.greenhat.logging.Level.ERROR,
					e, e.getMessage());
		}
		catch (InvocationTargetException e)
		{
			log.log(com.ibm.greenhat.logging.Level.ERROR,
					e, e.getMessage());
		}
		catch (SecurityException e)
		{
			log.log(com.ibm.greenhat.logging.Level.ERROR,
					e, e.getMessage());
		}
		catch (ClassNotFoundException e)
		{
			log.log(com.ibm.greenhat.logging.Level.ERROR,
					e, e.getMessage());
		}
		catch (NoSuchMethodException e)
		{
			log.log(com.ibm.greenhat.logging.Level.ERROR,
					e, e.getMessage());
		}
		finally
		{
			// Runs on success as well, so a statement left open after returning a result set is
			// closed before the method returns.
			try
			{
				//statement may have been initialised by replay()
				if (statement != null && !statement.isClosed())
				{
					statement.close();
					statement = null;
				}
			} catch (SQLException e) {
				// A failure while closing is only reflected in the variables' SQL code and is not
				// logged.
				DB2zAgentUtils.setSQLCode(e, variables);
			}
		}
		return false;
	}
	/**
	 * Visit AST and initialise variable information
	 */
	private void initVariable(){
		SequenceVisitor   visitor = new SequenceVisitor();
		sqlStatementNode.accept(visitor);
	}

	public void postCall(List<DatabaseRecorder> recorders, DapVariable[] variables, Map<String, DapVariable> variablesByName)
	{
		//No post-processing needed
	}

	/**
	 * Customise Sequence Statement
	 */	
	private void transformSequenceSQLStatement() {
		
		// Rebuilds a CREATE without its CACHE and any RESTART clauses by copying the text around
		// them, using token offsets as indexes into the statement text. Example: for "CREATE
		// SEQUENCE S START WITH 1 CACHE 20 INCREMENT BY 1", text up to "CACHE" is kept, copying
		// resumes one past the end of "20", giving "CREATE SEQUENCE S START WITH 1  INCREMENT BY
		// 1", which is reparsed.
		if(sqlStatementNode instanceof _ct_sequence){
			_ct_sequence ctSequence = (_ct_sequence)sqlStatementNode;
			StringBuilder sb = new StringBuilder();
			List<I_seq_opts> cacheClauses = new ArrayList<I_seq_opts>();
			I_seq_attr seqAttr = ctSequence.get_seq_attr();
			String oldCtSequenceStmt = ctSequence.toString();
			getCacheClauseFromSeqAttr(seqAttr, cacheClauses);
			if(cacheClauses.size() > 0){
				// The clauses must be in left-to-right order, which the recursive collectors give
				// by visiting a nested list before its own option; out of order, a substring start
				// would pass its end and substring would throw.
				sb.append(oldCtSequenceStmt.substring(0, cacheClauses.get(0).getLeftIToken().getStartOffset()));
				//initiate startIndex to end offset of first cache definition
				int startIndex = cacheClauses.get(0).getRightIToken().getEndOffset() + 1;
				for(int i = 1; i < cacheClauses.size();i++){
					sb.append(oldCtSequenceStmt.substring(startIndex, cacheClauses.get(i).getLeftIToken().getStartOffset()));
					startIndex = cacheClauses.get(i).getRightIToken().getEndOffset() + 1;
				}
				sb.append(oldCtSequenceStmt.substring(startIndex, oldCtSequenceStmt.length()));	
				
				String newCtSequenceStmt = sb.toString();
				// The node is replaced only when a clause was removed; otherwise the original
				// parse is kept.
				SQLStatement sqlStatement = DB2zAgentUtils.parseSQL(newCtSequenceStmt);
				sqlStatementNode = (_ct_sequence)((com.ibm.systemz.common.editor.execsql.ast.SQLStmt)sqlStatement.get_sql_stmt()).get_ddl_stmt();
			}
		}
		else if(sqlStatementNode instanceof _drop_stat){
			_drop_stat dpSequence = (_drop_stat)sqlStatementNode;
			// The cast assumes the drop parses to the _dstat16 form; a DROP that already has
			// RESTRICT is left unchanged.
			_dstat16 dstat = (_dstat16)dpSequence.get_dstat();
			//if restrict is not defined, add it at the end of statement
			if(dstat.get_with_restrict() == null){
				// Example: "DROP SEQUENCE S" becomes "DROP SEQUENCE S RESTRICT", which is reparsed
				// and replaces the node.
				String newCtSequenceStmt = new StringBuilder(sqlStatementNode.toString()).append(" RESTRICT").toString();
				SQLStatement sqlStatement = SqlParserUtils.parse(newCtSequenceStmt);
				sqlStatementNode = (_drop_stat)((com.ibm.systemz.common.editor.execsql.ast.SQLStmt)sqlStatement.get_sql_stmt()).get_ddl_stmt();
			}			
		}
		else if(sqlStatementNode instanceof _alt_sequence){
			_alt_sequence altSequence = (_alt_sequence)sqlStatementNode;
			String seqName = altSequence.get_seq_name().toString();
			// Example: for "ALTER SEQUENCE S RESTART WITH 5 CACHE 10 INCREMENT BY 2" the drop
			// built here is "DROP SEQUENCE S RESTRICT".
			SQLStatement sqlStatement = SqlParserUtils.parse(new StringBuilder("DROP ").append(altSequence.getSEQUENCE())
					.append(" ").append(seqName).append(" RESTRICT").toString());
			dropSeqStmt = (_drop_stat)((com.ibm.systemz.common.editor.execsql.ast.SQLStmt)sqlStatement.get_sql_stmt()).get_ddl_stmt();
			StringBuilder sb = new StringBuilder();
			List<I_seq_opts> cacheClauses = new ArrayList<I_seq_opts>();
			// The CREATE starts with the same keyword and name, then takes the ALTER's attribute
			// text from startIndex on.
			sb.append(new StringBuilder("CREATE ").append(altSequence.getSEQUENCE()).append(" ").append(seqName).append(" ").toString());
			int startIndex = altSequence.get_altseq_attrlist().getLeftIToken().getStartOffset();
			//initiate startIndex to the start offset of altseq_attrlist definition

			I_seq_attrlist seqAttr = (I_seq_attrlist)altSequence.get_altseq_attrlist();
			String oldAltSequenceStmt = altSequence.toString();
			// Collects CACHE and RESTART clauses in source order; CACHE clauses are left out of
			// the copy and each RESTART is replaced by START WITH and its number.
			getRestartAndCacheClauseFromSeqAttr(seqAttr, cacheClauses);			
			if(cacheClauses.size() > 0){
				sb.append(oldAltSequenceStmt.substring(startIndex, cacheClauses.get(0).getLeftIToken().getStartOffset()));
				// Continuing the example: the text before "RESTART" is empty, "START WITH 5" is
				// appended, the loop copies the single space before "CACHE", skips "CACHE 10", and
				// the tail yields "CREATE SEQUENCE S START WITH 5  INCREMENT BY 2".
				if(cacheClauses.get(0) instanceof _seq_start ){
					_seq_start seqStart = (_seq_start)cacheClauses.get(0);
					sb.append(new StringBuilder("START WITH ").append(seqStart.get_exact_number()).toString());					
				}				
				startIndex = cacheClauses.get(0).getRightIToken().getEndOffset() + 1;
				//initiate startIndex to end offset of first cache clause definition
				for(int i = 1; i < cacheClauses.size();i++){
					sb.append(oldAltSequenceStmt.substring(startIndex, cacheClauses.get(i).getLeftIToken().getStartOffset()));
					//concatenate restart clause
					if(cacheClauses.get(i) instanceof _seq_start ){
						_seq_start seqStart = (_seq_start)cacheClauses.get(i);
						sb.append(new StringBuilder("START WITH ").append(seqStart.get_exact_number()).toString());					
					}					
					startIndex = cacheClauses.get(i).getRightIToken().getEndOffset() + 1;
				}
				sb.append(oldAltSequenceStmt.substring(startIndex, oldAltSequenceStmt.length()));	
			}else{
				// With neither CACHE nor RESTART present, the attribute list is copied whole.
				sb.append(altSequence.get_altseq_attrlist().toString());
			}
			
			String newCtSequenceStmt = sb.toString();
			// Reparsed so createSeqStmt is an AST that preCall can rewrite with placeholders;
			// sqlStatementNode itself keeps the ALTER.
			sqlStatement = SqlParserUtils.parse(newCtSequenceStmt);
			createSeqStmt = (_ct_sequence)((com.ibm.systemz.common.editor.execsql.ast.SQLStmt)sqlStatement.get_sql_stmt()).get_ddl_stmt();			
		}		
	}
	
	/**
	 * Walks the left-nested attribute list depth first, sub-list before its own option, so
	 * matching clauses are appended in source order; any other node is treated as a single option.
	 */
	private void getRestartAndCacheClauseFromSeqAttr(I_seq_attrlist seqAttr, List<I_seq_opts> cacheClauses){
		if(seqAttr instanceof _seq_attrlist0  ){
			_seq_attrlist0 list0 = (_seq_attrlist0)seqAttr;
			I_seq_attrlist subList = list0.get_seq_attrlist();
			getRestartAndCacheClauseFromSeqAttr(subList, cacheClauses);
			getRestartAndCacheClauseFromCtSeqOpt(list0.get_seq_opts(), cacheClauses);
		}
		else if(seqAttr instanceof _seq_attrlist1  ){
			_seq_attrlist1 list1 = (_seq_attrlist1)seqAttr;
			I_seq_attrlist subList = list1.get_seq_attrlist();
			getRestartAndCacheClauseFromSeqAttr(subList, cacheClauses);	
			getRestartAndCacheClauseFromCtSeqOpt(list1.get_seq_opts(), cacheClauses);
		}		
		else{
			getRestartAndCacheClauseFromCtSeqOpt((I_seq_opts)seqAttr, cacheClauses);
		}		
	}	
	
	/**
	 * Same walk over a CREATE's attribute list types, reusing the same matcher, so a RESTART
	 * clause found here is collected and cut as well.
	 */
	private void getCacheClauseFromSeqAttr(I_seq_attr seqAttr, List<I_seq_opts> cacheClauses){
		if(seqAttr instanceof _ctseq_attrlist0  ){
			_ctseq_attrlist0 list0 = (_ctseq_attrlist0)seqAttr;
			I_seq_attr subList = list0.get_ctseq_attrlist();
			getCacheClauseFromSeqAttr(subList, cacheClauses);
			getRestartAndCacheClauseFromCtSeqOpt(list0.get_ctseq_opt(), cacheClauses);
		}
		else if(seqAttr instanceof _ctseq_attrlist1  ){
			_ctseq_attrlist1 list1 = (_ctseq_attrlist1)seqAttr;
			I_seq_attr subList = list1.get_ctseq_attrlist();
			getCacheClauseFromSeqAttr(subList, cacheClauses);	
			getRestartAndCacheClauseFromCtSeqOpt(list1.get_ctseq_opt(), cacheClauses);
		}		
		else{
			getRestartAndCacheClauseFromCtSeqOpt((I_ctseq_opt)seqAttr, cacheClauses);
		}		
	}
	
	/** 
	 * Puts any Restart and Cache clauses found in the specified list into the List provided for this purpose
	 *  
	 * @param ctSeqOpt	the AST from which to extract data
	 * @param cacheClauses the list to which the relevant data is added
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getRestartAndCacheClauseFromCtSeqOpt(I_ctseq_opt ctSeqOpt, List<I_seq_opts> cacheClauses){
		// Matches CACHE whether it parses as an item with a value or as a bare identifier,
		// comparing after upper-casing; a _seq_start is matched only when its identifier is
		// RESTART, so START WITH clauses are never collected.
		if(ctSeqOpt instanceof _seq_item1 && 
				( (_seq_item1)ctSeqOpt).get_identifier().toString().toUpperCase().equals("CACHE")){
			cacheClauses.add((_seq_item1)ctSeqOpt);
		}
		else if ( (ctSeqOpt instanceof SQLIdentifier) && 
				(ctSeqOpt.toString().toUpperCase().equals("CACHE") ) ){
			((List)cacheClauses).add((com.ibm.systemz.common.editor.execsql.ast.SQLIdentifier)ctSeqOpt);
		}
		else if (ctSeqOpt instanceof _seq_start && "RESTART".equals(
				((_seq_start)ctSeqOpt).get_identifier().toString().toUpperCase())){
			cacheClauses.add((_seq_start)ctSeqOpt);
		}
	}

	/**
	 * Returns the rewritten CREATE or DROP, or for an ALTER the original node, not the DROP/CREATE
	 * pair derived from it.
	 */
	@Override
	protected ASTNode getPrimarySQLStatement()
	{
		return sqlStatementNode;
	}

}
