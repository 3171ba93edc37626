/*
 * Handles one embedded SQL CALL statement for the DB2 agent, in three modes: simulate it, record
 * it, or learn it. preCall runs before the program's own call. When a controller is simulating,
 * preCall either marks the statement as passthrough or replays the call on a
 * StoredProcedureSimulator, writes OUT values back into host variables and collects any result
 * sets. In plain recording mode it schedules an SQL event instead. postCall runs the call on the
 * real connection through a LearnStoredProcedureTask and schedules events carrying the learn
 * action. Cursor rows gathered by cacheRecordForLearn are later written by createResultSetTable
 * into virtual-database tables keyed by the learn result, and close releases the simulator, the
 * result sets and the statement.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.ColumnDefinition;
import com.talnoro.ghv.jdbc.common.TableHelper;
import com.talnoro.ghv.jdbc.common.TableIdentifier;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;
import com.talnoro.gotno.jdbc.fsm.handlers.SQLSingleEvent;
import com.talnoro.gotno.jdbc.fsm.handlers.StatementLearnAction;
import com.talnoro.gotno.jdbc.fsm.handlers.StoredProcedureSimulator;
import com.talnoro.gotno.jdbc.fsm.learn.LearnStoredProcedureTask;
import com.talnoro.gotno.jdbc.fsm.learn.SimulationDBGeneratedUID;
import com.talnoro.gotno.jdbc.fsm.reflect.Connection;
import com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.hcl.products.test.it.dbgzagent.CursorDeclaration;
import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.DB2zAgentException;
import com.hcl.products.test.it.dbgzagent.DB2zPassthruHelper;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.HostVariable;
import com.hcl.products.test.it.dbgzagent.ParameterHandler;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.DB2TableColumn;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.utils.SQLCode;
import com.hcl.products.test.it.dbgzagent.utils.SQLType4HostProgram;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.I_call_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_parg;
import com.ibm.systemz.common.editor.execsql.ast.I_sql_var_ref;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast._call_stmt0;
import com.ibm.systemz.common.editor.execsql.ast._call_stmt1;
import com.ibm.systemz.common.editor.execsql.ast._sql_var_ref0;
import com.ibm.systemz.common.editor.execsql.ast._sql_var_ref1;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@SuppressWarnings("nls")
public class CallStoredProcedure extends COBOLSQLStatementHandlerImpl {

  private static final Logger log = LoggerFactory.getLogger(CallStoredProcedure.class);
  private I_call_stmt callStatementNode = null;
  /**
   * Real callable statement prepared in postCall from the last learn controller's connection;
   * close() closes it only when a learn task was also created.
   */
  private CallableStatement statement;
  /**
   * Snapshot of every variable's value taken in preCall before the call runs, so the event
   * recorded in postCall carries the pre-call values rather than those the procedure returned.
   */
  private Map<String, String> originalVariableValues;
  /**
   * CALL arguments in source order; a 1-based JDBC parameter position p maps to entry p - 1.
   */
  private List<I_parg> parameters = new ArrayList<I_parg>();
  /**
   * Result sets fetched from the simulator; created lazily in preCall and set back to null by
   * closeResultSets.
   */
  private List<ResultSet> returnedResultSets;
  /**
   * Set only when postCall learns with recorders present; its presence is what lets close() close
   * the statement.
   */
  private LearnStoredProcedureTask storedProcedureTask;
  private StoredProcedureSimulator storedProcedureSimulator;
  /**
   * Assigned in postCall, once per learn controller, so it ends up holding the last controller's
   * handler; createResultSetTable relies on it, so that method needs postCall to have run first.
   */
  private DB2ConnectionHandler handler;
  /**
   * Stays -1 until a learn task returns; a non-negative value is the id stored as PROC_RESULT_ID,
   * and createResultSetTable does nothing while it is negative.
   */
  private int result = -1;
  /**
   * Counter of result-set tables registered by this instance; it is pre-incremented, so the first
   * one gets index 1.
   */
  private int resultSetIndex = 0;
  /**
   * Per cursor, the fetched rows grouped by the column list they were read with; filled by
   * cacheRecordForLearn and read by createResultSetTable.
   */
  private Map<CursorDeclaration, Map<List<DB2TableColumn>, List<List<Object>>>> cachedResultSetData = new HashMap<CursorDeclaration, Map<List<DB2TableColumn>, List<List<Object>>>>();

  /**
   * A random statementId is generated here and stamped on every recorded event, so the events from
   * preCall and postCall for this statement share one id. The visitor collects the CALL arguments
   * once, for positional lookups later on.
   */
  public CallStoredProcedure(I_call_stmt callStatementNode) {
    this.callStatementNode = callStatementNode;
    this.statementId = UUID.randomUUID().toString();
    ProcedureParameterVisitor parmVisitor = new ProcedureParameterVisitor();
    this.callStatementNode.accept(parmVisitor);
    this.parameters = parmVisitor.getParameters();
  }

  /**
   * Returns false when a simulation controller handled the call, and true when no simulating
   * controller exists or the statement is passthrough. The recorded event is built here only when
   * no controller is learning; otherwise postCall builds it.
   */
  public boolean preCall(List<DatabaseController> controllers, String schemaId, List<DatabaseRecorder> recorders, DapVariable[] variables, Map<String, DapVariable> variablesByName) {

    ParameterHandler helper = new ParameterHandler((ASTNode) this.callStatementNode);
    // processed is set straight after the call, so later calls on this instance receive true
    // unless the passthrough branch resets it.
    processVariablesDataWithIndicators(processed, (ASTNode) callStatementNode, variables, helper);
    processed = true;
    simulating = false;
    Set<String> excludeVariables = new HashSet<String>();

    // Only the first simulating controller is used, even if several are available.
    DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
    if (simulationController != null) {
      simulating = true;
      try {
        // Local handler scoped to simulation; the field of the same name is left untouched here.
        DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(simulationController, schemaId);
        List<QualifiedHostReference> indicators = new ArrayList<QualifiedHostReference >();

        for (HostVariable t : helper.getHostVariables()) {
          if (t.hasIndicatorVariable()) {
            indicators.add(t.getIndicatorVariable());
          }
        }
        // Host variables, including indicator variables, are replaced by placeholders so the
        // statement can be matched against the simulation.
        String preparedSQLStatement = replaceVariableWithPlaceholder(this.callStatementNode.toString() , 0,  callStatementNode, helper.getParameters(), indicators);
        DB2zPassthruHelper passthru = new DB2zPassthruHelper(simulationController.getActivity(), handler, preparedSQLStatement, 16);
        if (passthru.isPassthru()) {
          handler.addPassthroughInvocation();
          // Resetting processed means the next processVariablesDataWithIndicators call, for
          // example in postCall, is passed false.
          this.processed = false;
          log.log(Level.DEBUG, MessageFormat.format(GHMessages.CallStoredProcedure_0, preparedSQLStatement));
          return true;
        }

        // reset the SQLCA before simulating the call
        DB2zAgentUtils.initializeSQLCA(variablesByName);

        List<RecordedInvocation> calls = new ArrayList<RecordedInvocation>();
        int index = 1;
        // Each parameter is both set as input and registered as output, so positions 1, 2, 3… line
        // up with the argument order. A name with no matching variable leaves parameter null, and
        // that null is passed on as is.
        for (String parameterName : helper.getParameterNames()) {
          DapVariable parameter = null;
          for(int i =0 ; i<variables.length;i++){
            if(parameterName.equals(variables[i].getName())){
              parameter = variables[i];
              break;
            }
          }
          RecordedInvocation setInvocation = DB2zAgentUtils.setTypedValueToReflectedPreparedStatement(index, parameter);
          // index is incremented here, after the set invocation has already used the same value,
          // so both invocations share one position.
          RecordedInvocation registerOutInvocation = DB2zAgentUtils.registerOutParameterToReflectedCallableStatement(index++, parameter);
          calls.add(setInvocation);
          calls.add(registerOutInvocation);
        }
        CalledProcedure proc = this.getProcedure(handler, preparedSQLStatement);

        storedProcedureSimulator = null;
        try {
          storedProcedureSimulator = new StoredProcedureSimulator(proc, calls, handler, true);
        } catch(SQLException e) {

          // A non-negative code from the exception is reported as an unresolvable routine, while a
          // negative one is copied to SQLCODE as is. Either way the simulator stays null, so no
          // OUT values or result sets follow.
          int errCode = DB2zAgentUtils.getSQLCode(e);
          if ( errCode >= 0) {
            DB2zAgentUtils.setSQLCode(SQLCode.COULD_NOT_RESOLVE_ROUTINE_INVOCATION, variables);
            log.log(Level.ERROR, e, e.getMessage());
          } else {
            DB2zAgentUtils.setSQLCode(e, variables);
            log.log(Level.ERROR, e, e.getMessage());
          }
        }

        if (storedProcedureSimulator != null) {
          handler.addStubInvocation();
          Map<String,String> newValues = new HashMap<String,String>();
          // Reflected CallableStatement.getString(String), replayed on the simulator to read each
          // OUT value by parameter name.
          Method getParameterMethod = DB2zAgentUtils.getMethod(CallableStatement.class, "getString", String.class);//NON-NLS

          Map<Integer, String> outParameters = storedProcedureSimulator.getOutParameters();
          if (outParameters != null) {
            // Keys are 1-based parameter positions and values are names. For example, key 2 reads
            // argument parameters.get(1) and writes the returned value into that host variable.
            for (Iterator<Integer> indexIter = outParameters.keySet().iterator(); indexIter.hasNext(); ) {
              int outParamIndex = indexIter.next();
              String outParamName = outParameters.get(outParamIndex);
              Object outParamValue = storedProcedureSimulator.handle(getParameterMethod, new Object[] {outParamName}, handler.getVirtualConectionURL());

              I_parg param = parameters.get(outParamIndex - 1);

              String hostVariableName = null;
              if (param instanceof QualifiedHostReference) {
                hostVariableName = param.toString();
              } else if (param instanceof _sql_var_ref0) {
                hostVariableName = ((_sql_var_ref0) param).get_cvar_ref().toString();
              } else if (param instanceof _sql_var_ref1) {
                hostVariableName = ((_sql_var_ref1) param).get_cvar_ref().toString();
              }

              // Only host-variable arguments can receive OUT values. A literal or other argument
              // throws here, the exception is caught and logged below, and any values gathered so
              // far are not written.
              if (hostVariableName == null || !hostVariableName.startsWith(":")) {
                throw new DB2zAgentException(GHMessages.CallStoredProcedure_2);
              }

              // Drops the leading colon, so ":WS-AMT" becomes "WS-AMT" to match the DapVariable
              // name.
              hostVariableName = hostVariableName.substring(1);
              excludeVariables.add(hostVariableName);// Excluding as a parameter as procedure returns the new value
              for (DapVariable var : variables) {
                // A null OUT value leaves the variable's existing value in place.
                if (var.getName().equals(hostVariableName) && outParamValue != null) {
                    newValues.put(var.getName(), outParamValue.toString());
                }
              }
            }
          }
          if (returnedResultSets == null) {
            returnedResultSets = new ArrayList<ResultSet>();
          }

          // SQLCODE is set to the result-set warning once, and then each further result set is
          // pulled until getMoreResults, replayed on the simulator, returns false.
          boolean hasResultSet = storedProcedureSimulator.getResult();
          if (hasResultSet) {
            DB2zAgentUtils.setSQLCode(SQLCode.PROCEDURE_RETURNED_RESULT_SET, variables);
          }
          while (hasResultSet) {
            ResultSet resultSet = storedProcedureSimulator.getResultSet(handler.getVirtualConectionURL());
            returnedResultSets.add(resultSet);
            Method getMoreResults = DB2zAgentUtils.getMethod(Statement.class, "getMoreResults");
            hasResultSet = (Boolean) storedProcedureSimulator.handle(getMoreResults, null, handler.getVirtualConectionURL());
          }
          // Writes the OUT values into the program's host variables in one pass, after all result
          // sets have been collected.
          processVariablesDataWithValueSet((ASTNode) this.callStatementNode, variables, newValues);
        }

      } catch (SQLException e) {
        DB2zAgentUtils.setSQLCode(e, variables);
        log.log(Level.ERROR, e, e.getMessage());
      } catch (IllegalArgumentException e) {
        log.log(Level.ERROR, e, e.getMessage());
      } catch (SecurityException e) {
        log.log(Level.ERROR, e, e.getMessage());
      } catch (DB2zAgentException e ) {
        log.log(Level.ERROR, e ,e.getMessage());
      }
    }

    boolean inHybridMode = this.checkIfControllersInBybridMode("CallStoredProcedure.preCall", controllers);//NON-NLS
    List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);

    // The snapshot is taken after any simulation has already written its OUT values, and only when
    // learning will follow in postCall.
    if (inHybridMode == false && learnControllers.size() > 0) {
      originalVariableValues = new HashMap<String, String>();
      for (DapVariable var : variables) {
        originalVariableValues.put(var.getName(), var.getValue());
      }
    }

    if (inHybridMode == false && recorders != null && recorders.isEmpty() == false) {
      // Record-only path: when nothing is learning, the event is scheduled now, with current
      // values and without the OUT variables the simulator filled.
      if (learnControllers.size() == 0) {
        Proxy.JDBCRecordedEvent.Builder builder = Proxy.JDBCRecordedEvent.newBuilder();
        builder.setType(Proxy.JDBCRecordedEvent.Type.SQL);
        builder.setMessage(callStatementNode.toString());
        builder.setSqlStatement(callStatementNode.toString());
        builder.setStatementId(this.statementId);
        for (String parameterName : helper.getDistinctParameterNames()) {
          if (!excludeVariables.contains(parameterName))
            addParameterInfoBuilder(builder, parameterName, variables);
        }

        for (DatabaseRecorder recorder : recorders) {
          // The first recorder uses the original builder and each later one gets its own clone, so
          // every scheduled event holds a separate builder.
          if (recorders.indexOf(recorder) > 0) {
            builder = builder.clone();
          }
          SQLSingleEvent event = new SQLSingleEvent(recorder.getDatabaseURL(), builder, recorder.getRecordingURL());
          this.scheduler.schedule(recorder.getDatabaseURL(), event);
        }
      }
    }
    // The passthrough branch returned earlier with true, so it never reaches this line.
    return !simulating;
  }
  
  /**
   * Learning runs only when not in hybrid mode and at least one controller is learning. Each learn
   * controller gets the call prepared and executed on its real connection. Every failure is logged
   * and swallowed, so the program's flow is not changed.
   */
  public void postCall(List<DatabaseController> controllers, String schemaId, List<DatabaseRecorder> recorders, DapVariable[] variables, Map<String, DapVariable> variablesByName) {

    boolean inHybridMode = this.checkIfControllersInBybridMode("Alter.postCall", controllers);//NON-NLS
    List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);

    if (inHybridMode == false && learnControllers.size() > 0) {

      ParameterHandler helper = new ParameterHandler((ASTNode) this.callStatementNode);
      processVariablesDataWithIndicators(processed, (ASTNode) callStatementNode, variables, helper);
      processed = true;

      try {
        StatementLearnAction learnAction = null;
        for(DatabaseController curController: learnControllers) {
          // Overwrites the field on each pass; after the loop it refers to the last learn
          // controller.
          handler = DB2ConnectionHandler.getHandler(curController, schemaId);
          List<QualifiedHostReference> indicators = new ArrayList<QualifiedHostReference >();
          for (HostVariable t : helper.getHostVariables()) {
            if (t.hasIndicatorVariable()) {
              indicators.add(t.getIndicatorVariable());
            }
          }
          String preparedSQLStatement = replaceVariableWithPlaceholder(this.callStatementNode.toString() , 0,  callStatementNode, helper.getParameters(), indicators);
          
          // The prepareCall invocation is recorded and then replayed against the real connection,
          // so the same recorded constructor can later be given to StatementLearnAction.
          RecordedInvocation constructor = new RecordedInvocation(Connection.prepareCall_String, new Object[] { preparedSQLStatement });
          java.sql.Connection conn = handler.getRealConnection();
          this.statement = (CallableStatement) constructor.replay(handler, conn, null,VendorSupport.DB2, handler.getSimulationSupport(),false);

          List<RecordedInvocation> calls = new ArrayList<RecordedInvocation>();
          int index = 1;

          for (String parameterName : helper.getParameterNames()) {
            DapVariable parameter = null;
            for(int i =0 ; i<variables.length;i++){
              if(parameterName.equals(variables[i].getName())){
                parameter = variables[i];
                break;
              }
            }
            // Each parameter is applied twice: as recorded invocations for the learn action, and
            // directly on the real statement for the learn task.
            RecordedInvocation setInvocation = DB2zAgentUtils.setTypedValueToReflectedPreparedStatement(index, parameter);
            RecordedInvocation registerOutInvocation = DB2zAgentUtils.registerOutParameterToReflectedCallableStatement(index, parameter);
            calls.add(setInvocation);
            calls.add(registerOutInvocation);

            DB2zAgentUtils.setTypedValueToPreparedStatement(statement, index, parameter);
            DB2zAgentUtils.registerOutParameterToCallableStatement(statement, index, parameter);
            index++;
          }
          //Ensure that the reflected statement is what is used for learning
          calls.add(new RecordedInvocation(PreparedStatement.execute, null));
          learnAction = new StatementLearnAction(handler, constructor, calls);
          
          // Without recorders the statement is prepared but no task is run and nothing is
          // scheduled.
          if (recorders != null && recorders.isEmpty() == false) {
            TableIdentifier identifier = new TableIdentifier(VendorSupport.DB2);
            identifier.parse(preparedSQLStatement, handler);

            CalledProcedure proc = identifier.getReferencedStoredProcedure();
            this.storedProcedureTask = new LearnStoredProcedureTask(proc, handler, statement, calls);
            Map<Integer, LearnStoredProcedureTask.CLIPVariable> CLIPVars = new HashMap<Integer, LearnStoredProcedureTask.CLIPVariable>();
            int i = 1;
            // i counts every argument, including literals, so CLIP keys keep the call positions.
            // For CALL P(:A, 5, :B), the keys are 1 and 3.
            for (I_parg param : parameters) {
              String paramName = param.toString();
              if (param instanceof _sql_var_ref0) {
                paramName = ((_sql_var_ref0) param).get_cvar_ref().toString();
              } else if (param instanceof _sql_var_ref1) {
                paramName = ((_sql_var_ref1) param).get_cvar_ref().toString();
              }
              if (paramName.startsWith(":")) {
                paramName = paramName.substring(1);
              }
              if( (param instanceof QualifiedHostReference == true)||(param instanceof I_sql_var_ref)){

                for (DapVariable var : variables) {

                  if (var.getName().equals(paramName) ) {
                    String varName = var.getName();
                    String varValue = var.getValue();
                    // A variable type that is not numeric throws NumberFormatException, which is
                    // an IllegalArgumentException and is logged by the catch below.
                    SQLType4HostProgram sqlType = SQLType4HostProgram.getSQLtypeByCobolType(Integer.parseInt(var.getType()),var.getLength());
                    LearnStoredProcedureTask.CLIPVariable CLIPVar = this.storedProcedureTask.new CLIPVariable(varName, varValue, sqlType.getJdbcType());
                    CLIPVars.put(i, CLIPVar);
                    break;
                  }
                }
              }
              i++;
            }
            this.storedProcedureTask.setCLIPVariables(CLIPVars);
            result = this.storedProcedureTask.call();
            String procName = null;
            // Any node that is not _call_stmt0 is cast to _call_stmt1.
            if(callStatementNode instanceof _call_stmt0)procName = ((_call_stmt0)callStatementNode).get_proc_name().toString();
            else procName = ((_call_stmt1)callStatementNode).get_proc_name().toString();
            // -1, -2 and -3 each map to a specific message and any other negative value to a
            // generic one. Throwing here skips the event scheduling, and result keeps the negative
            // value, which blocks createResultSetTable.
            if(result == -1) {
              throw new DB2zAgentException(MessageFormat.format(GHMessages.CallStoredProcedure_3, procName));
            }
            if(result == -2 ) {
              throw new DB2zAgentException(MessageFormat.format(GHMessages.CallStoredProcedure_4, procName));
            }
            if(result == -3 ) {
              throw new DB2zAgentException(GHMessages.CallStoredProcedure_1);
            }
            if(result < 0 ) {
              throw new DB2zAgentException(MessageFormat.format(GHMessages.CallStoredProcedure_5, result));

            }
            // The event uses originalVariableValues so the recording reflects the inputs as they
            // were before the procedure ran.
            Proxy.JDBCRecordedEvent.Builder builder = Proxy.JDBCRecordedEvent.newBuilder();
            builder.setType(Proxy.JDBCRecordedEvent.Type.SQL);
            builder.setMessage(this.callStatementNode.toString());
            builder.setSqlStatement(this.callStatementNode.toString());
            builder.setStatementId(this.statementId);
            for (String parameterName : helper.getDistinctParameterNames()) {
              addParameterInfoBuilder(builder, parameterName, variables, this.originalVariableValues);
            }

            for (DatabaseRecorder recorder : recorders) {
              if (recorders.indexOf(recorder) > 0) {
                builder = builder.clone();
              }
              SQLSingleEvent event;
              String ritId = recorder.getRitID();
              // The learn action goes to the first recorder whose RIT id resolves to a controller;
              // the others get a plain SQL event.
              if (learnAction != null && DB2zAgentUtils.getControllerByRITId(ritId, controllers) != null) {// learning to file does not have controller
                event = new SQLSingleEvent(recorder.getDatabaseURL(), builder, learnAction, recorder.getRecordingURL());
                learnAction = null;// Only pass loaded statements to 1st recorder
              } else {
                event = new SQLSingleEvent(recorder.getDatabaseURL(), builder, recorder.getRecordingURL());
              }
              this.scheduler.schedule(recorder.getDatabaseURL(), event);
            }
          }
        }
      } catch (DB2zAgentException e) {
        log.log(Level.ERROR,e ,e.getMessage());
      } catch (SQLException e) {
        log.log(Level.ERROR,e ,e.getMessage());
      } catch (IllegalArgumentException e) {
        log.log(Level.ERROR,e ,e.getMessage());
      } catch (SecurityException e) {
        log.log(Level.ERROR,e ,e.getMessage());
      } catch (IllegalAccessException e) {
        log.log(Level.ERROR,e ,e.getMessage());
      } catch (InvocationTargetException e) {
        log.log(Level.ERROR,e ,e.getMessage());
      } catch (ClassNotFoundException e) {
        log.log(Level.ERROR,e ,e.getMessage());
      } catch (NoSuchMethodException e) {
        log.log(Level.ERROR,e ,e.getMessage());
      }
    }
  }

  /**
   * Null until a simulated call has run, and null again after close().
   */
  public List<ResultSet> getReturnedResultSets() {
    return returnedResultSets;
  }

  /**
   * Parses the prepared SQL with the DB2 table identifier to find the procedure the CALL refers
   * to.
   */
  private CalledProcedure getProcedure(DB2ConnectionHandler handler, String sql) {
    
    TableIdentifier identifier = new TableIdentifier(VendorSupport.DB2);
    identifier.parse(sql, handler);
    return identifier.getReferencedStoredProcedure();
  }

  @Override
  protected ASTNode getPrimarySQLStatement() {
    return (ASTNode) callStatementNode;
  }

  /**
   * Returns the procedure name from either CALL node form, or null when the node is neither form
   * or is absent.
   */
  public String getStoreProcedureName() {
    if(callStatementNode != null) {
      if(callStatementNode instanceof _call_stmt0) {
        return  ((_call_stmt0)callStatementNode).get_proc_name().toString();
      } else {
        if(callStatementNode instanceof _call_stmt1) {
          return  ((_call_stmt1)callStatementNode).get_proc_name().toString();
        }
      }
    }
    return null;
  }
  /**
   * Result sets are closed before the simulator that produced them. The statement is closed only
   * when a learn task exists.
   */
  public void close() {
    if (storedProcedureSimulator != null ) {
      closeResultSets();
      storedProcedureSimulator.close();
      storedProcedureSimulator = null;
    }
    if ( storedProcedureTask != null) {
      try {
        if (statement != null) {
          statement.close();
          statement = null;
        }
      } catch (SQLException e) {
        log.log(Level.WARNING, e, e.getMessage());
      }
      storedProcedureTask = null;
    }
  }

  /**
   * Each open result set is closed on its own, so one failure is logged as a warning and does not
   * stop the rest. The list is then cleared and set to null.
   */
  private void closeResultSets() {
    if(returnedResultSets != null && returnedResultSets.size() > 0 ) {
      for(ResultSet result : returnedResultSets ) {
        try {
          if(result.isClosed() == false) {
            result.close();
          }
        } catch (SQLException e) {
          log.log(Level.WARNING, e, e.getMessage());
        }
      }
      returnedResultSets.clear();
      returnedResultSets = null;
    }
  }

  /**
   * A null cursor is ignored. A cursor with null columns still gets an empty entry, but no rows.
   * Rows read with an equal column list are appended under that key, and a null record counts as
   * no rows. LinkedHashMap keeps the insertion order, which later sets the row numbers.
   */
  public void cacheRecordForLearn(CursorDeclaration cursor,
      List<DB2TableColumn> columns, List<List<Object>> record) {
    if(cursor == null) {
      return;
    }
    Map<List<DB2TableColumn>, List<List<Object>>> resultSet = cachedResultSetData.get(cursor);
    if(resultSet == null) {
      resultSet = new LinkedHashMap<List<DB2TableColumn>, List<List<Object>>>();
      cachedResultSetData.put(cursor, resultSet);
    }
    if(columns == null) {
      return;
    }
    if(resultSet.containsKey(columns)) {
      List<List<Object>> data = resultSet.get(columns);
      data.addAll(record == null? new ArrayList<List<Object>>():record);
    } else {
      resultSet.put(columns, record == null ? new ArrayList<List<Object>>():record);
    }
  }
  
  /**
   * For each locator in order, finds the cursor mapped to it, builds one table from that cursor's
   * cached rows and registers it under result and the next resultSetIndex. Nothing happens unless
   * a learn task returned a non-negative result. It uses the handler field set in postCall.
   */
  public void createResultSetTable(List<String> storedProcedureLocator, Map<CursorDeclaration, String> curLocMap) {
    if(storedProcedureLocator == null || curLocMap == null) return;
    if(result < 0) return;
    for(String locator : storedProcedureLocator) {
      for(CursorDeclaration cursor : curLocMap.keySet()) {
        String loc = curLocMap.get(cursor);
        if(locator.equals(loc)) {
          Map<List<DB2TableColumn>, List<List<Object>>> resultSet = cachedResultSetData.get(cursor);
          if(resultSet != null) {
            // Picks the widest column list so that every cached row fits one table layout.
            List<DB2TableColumn> maxCountColumn = null;
            // Some results may have a null column list, skip them to avoid a null pointer exception.
            for(List<DB2TableColumn> columns : resultSet.keySet()) {
              if(maxCountColumn == null) {
                maxCountColumn = columns;
              } else {
                if(columns == null) {
                  continue;
                }
                if(maxCountColumn.size() < columns.size()) {
                  maxCountColumn = columns;
                }
              }
            }
            
            String resultSetTableName = null;
            int colCount = 0;
            // A cursor with no usable column list is skipped without stopping the search for this
            // locator.
            if(maxCountColumn == null) continue;
            try {
              
              colCount = maxCountColumn.size();
              int id = SimulationDBGeneratedUID.getNextID(handler);
              // The table name takes its suffix from a generated id, so each result set gets a
              // separate table.
              resultSetTableName = new StringBuilder("COM_IBM_STPR_RESULTSET_").append(id).toString();
              String schema = handler.getVirtualDBSchema();
              
              List<ColumnDefinition> definitions = new ArrayList<ColumnDefinition>();
              for(DB2TableColumn col : maxCountColumn) {
                // Column names are reduced to a plain identifier. For example, "ws-rec.cust-id"
                // becomes "CUST-ID" after uppercasing and splitting, and then "CUST_ID"; a leading
                // ':' is also removed.
                String colName = col.getName().toUpperCase();
                if(colName != null) {
                  if(colName.indexOf('.') != -1) {
                    String[] arr = colName.split("\\.");
                    colName = arr[arr.length-1];
                  }
                  if(colName.charAt(0) == ':') {
                    colName = colName.substring(1);
                  }
                  
                  colName = colName.replaceAll("-", "_");
                }
                
                ColumnDefinition def = new ColumnDefinition(colName,col.getType().getJdbcType(), col.getType().getSqlTypeDesc(),
                    col.getPrecision(), col.getScale(),0, handler.getRealConnection(), VendorSupport.DB2, handler.getConnectionURL());
                definitions.add(def);
              }
              
              ColumnDefinition rowNumCol = new ColumnDefinition("COM_IBM_ROW_NUM",Types.INTEGER, "INTEGER", 0,0,0, handler.getRealConnection(), VendorSupport.DB2, handler.getConnectionURL());
              // A row-number column is put first, so data columns begin at parameter position 2 in
              // the inserts below.
              definitions.add(0,rowNumCol);
              TableHelper th = new TableHelper();
              // The DDL is generated in Derby dialect because it is run on the virtual connection,
              // not on DB2.
              String sql = th.getTableCreationSQL(VendorSupport.Derby, definitions, schema, resultSetTableName);
              java.sql.PreparedStatement ps = handler.getVirtualConnection().prepareStatement(sql);
              ps.execute();
              if(ps != null && ps.isClosed() == false) ps.close();
              // Links the new table to this learn result and its 1-based position among the
              // procedure's result sets.
              ps = handler.getVirtualConnection().prepareStatement("INSERT INTO COM_IBM_STPR_RESULTSETS (PROC_RESULT_ID, PROC_RESULT_INDEX, TABLE_NAME) VALUES(?,?,?)");
              ps.setInt(1, result);
              ps.setInt(2, ++resultSetIndex);
              ps.setString(3, resultSetTableName);
              ps.execute();
              ps.close();
            } catch (SQLException e) {
              log.log(Level.WARNING, e, e.getMessage());
            }    
            // Rows are inserted only if the table was created. The statement has one leading '?'
            // for the row number and one placeholder per column. XML columns are wrapped in
            // XMLPARSE, so two columns with an XML second one give "(?,?,XMLPARSE(...))".
            if(resultSetTableName != null && colCount > 0) {
              StringBuilder sb = new StringBuilder();
              sb.append("insert into ").append(resultSetTableName).append(" values (?");
              for(int i = 0 ; i < colCount; i++ ) {
                if(maxCountColumn.get(i).getType() == SQLType4HostProgram.XMLASBLOB || 
                    maxCountColumn.get(i).getType() == SQLType4HostProgram.XMLASCLOB || 
                    maxCountColumn.get(i).getType() == SQLType4HostProgram.XMLASDBCLOB) {
                  sb.append(",XMLPARSE(DOCUMENT CAST (? AS CLOB) PRESERVE WHITESPACE)");
                } else {
                  sb.append(",?");
                }
              }
              sb.append(")");
              // The row counter runs across all column groups of the cursor, so row numbers are
              // unique within the table.
              int id= 1;
              for(List<DB2TableColumn> columns : resultSet.keySet()) {
                List<List<Object>> colData = resultSet.get(columns);
                for(List<Object> data : colData) {
                  try {

                    // Each row uses its own prepared statement, so a failing row is logged and the
                    // next row is still tried.
                    java.sql.PreparedStatement ps = handler.getVirtualConnection().prepareStatement(sb.toString());
                    ps.setInt(1, id++);
                    for(int index = 0; index < colCount; index ++) {
                      // A row narrower than the widest column list gets SQL NULL for its missing
                      // trailing columns. Column index k binds to position k + 2.
                      if(index+1 > data.size()) {
                        ps.setObject(index+2, null);
                      } else {
                        // Cells are read as strings, and the column's host type picks how each
                        // string is converted.
                        String value = (String) data.get(index);
                        if(maxCountColumn.get(index).getType().equals(SQLType4HostProgram.BINARY) || 
                            maxCountColumn.get(index).getType().equals(SQLType4HostProgram.VARBINARY)) {
                          // Binary values are hex text with an optional "0x" prefix, so "0x0A1B"
                          // is decoded from "0A1B".
                          if(value != null && value.startsWith("0x")) value = value.substring(2);
                          ps.setObject(index+2, DB2zAgentUtils.getBytesFromHexString(value));
                        } else if(maxCountColumn.get(index).getType().equals(SQLType4HostProgram.CLOB) || 
                            maxCountColumn.get(index).getType().equals(SQLType4HostProgram.DBCLOB)) {

                          Clob tmpClob = handler.getVirtualConnection().createClob();
                          tmpClob.setString(1,value);
                          ps.setClob(index+2, tmpClob);
                        } else if(maxCountColumn.get(index).getType().equals(SQLType4HostProgram.BLOB)) {
                          Blob tmpBlob = handler.getVirtualConnection().createBlob();
                          // A null BLOB value is passed to setBytes as a null array.
                          tmpBlob.setBytes(1, value == null? null:DB2zAgentUtils.getBytesFromHexString(value));
                          ps.setBlob(index+2, tmpBlob);
                        } else if(maxCountColumn.get(index).getType() == SQLType4HostProgram.XMLASBLOB || 
                            maxCountColumn.get(index).getType() == SQLType4HostProgram.XMLASCLOB || 
                            maxCountColumn.get(index).getType() == SQLType4HostProgram.XMLASDBCLOB) {
                          DB2zAgentUtils.setSQLXMLValue(ps, (index + 2), value, handler.getSimulationSupport(), maxCountColumn.get(index).getType());
                        } else if(maxCountColumn.get(index).getType() == SQLType4HostProgram.ROWID) {
                          // ROWID cells always get a fresh random UUID in place of the cached
                          // value.
                          ps.setString(index+2, UUID.randomUUID().toString());
                        } else {
                          ps.setObject(index+2, value);
                        }
                      }
                    }
                    ps.execute();
                    if(ps != null && ps.isClosed() == false) ps.close();
                  } catch (SQLException e) {
                    log.log(Level.WARNING, e, e.getMessage());

                  }
                }
              }
            }
          }
          break;
        }
      }
    }
  }    
  /**
   * Registers an OUT parameter with the JDBC type derived from the variable's COBOL type and
   * length. A null statement or variable, or a position below 1, returns without doing anything. A
   * variable with a null value is not registered.
   */
  public static void registerOutParameterToCallableStatement(CallableStatement stmt, int index, DapVariable variable) throws SQLException{
    if (stmt == null || index < 1 || variable == null) {
      return;
    }
    
    SQLType4HostProgram sqlType = SQLType4HostProgram.getSQLtypeByCobolType(Integer.parseInt(variable.getType()),variable.getLength());
    
    if(variable.getValue()!= null)
      stmt.registerOutParameter(index, sqlType.getJdbcType());
  }
  
}
