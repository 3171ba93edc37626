/*
 * Handles an embedded CREATE (index, table, view and other forms) in three roles chosen by
 * controller mode. For each learn controller, preCall builds a learn action that prepares and
 * executes the rewritten SQL. For the first simulation controller, it replays that prepare on a
 * virtual connection and executes it. For each recorder, it schedules a SQL event carrying the
 * original statement text. getPreparedSQL, helped by handleIdentityOptions, builds the rewritten
 * SQL by swapping parsed nodes for new text. The boolean result tells the caller whether the real
 * statement should still run.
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
import com.hcl.products.test.it.dbgzagent.visitors.OptionNodeVisitor;
import com.hcl.products.test.it.dbgzagent.visitors.ToBeFormattedNodeVisitor;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.I_create_stat;
import com.ibm.systemz.common.editor.execsql.ast.I_identity_opt;
import com.ibm.systemz.common.editor.execsql.ast.I_seq_opts;
import com.ibm.systemz.common.editor.execsql.ast._create_index_option_list;
import com.ibm.systemz.common.editor.execsql.ast._ct_index;
import com.ibm.systemz.common.editor.execsql.ast._ct_tabbase0;
import com.ibm.systemz.common.editor.execsql.ast._ct_table0;
import com.ibm.systemz.common.editor.execsql.ast._ct_view1;
import com.ibm.systemz.common.editor.execsql.ast._gencol_spec0;
import com.ibm.systemz.common.editor.execsql.ast._gencol_spec1;
import com.ibm.systemz.common.editor.execsql.ast._identity_attr;
import com.ibm.systemz.common.editor.execsql.ast._identity_opt0;
import com.ibm.systemz.common.editor.execsql.ast._identity_opt1;
import com.ibm.systemz.common.editor.execsql.ast._seq_item0;
import com.ibm.systemz.common.editor.execsql.ast._seq_start;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The scheduler used for recording comes from DDL.setScheduler, so it must be set before preCall
 * is given any recorders.
 */
public class Create extends DDL {
  private static final Logger log = LoggerFactory.getLogger(Create.class);

  private I_create_stat createStatement = null;

  public Create(I_create_stat i_create_stat) {
    this.createStatement = i_create_stat;
    // A fresh random UUID per instance; it is put on every recorded event built from this
    // statement.
    statementId = UUID.randomUUID().toString();
  }

  @Override
  public boolean preCall(List<DatabaseController> controllers, String schemaId,
      Map<String, CursorDeclaration> cursors, List<DatabaseRecorder> recorders, DapVariable[] variables,
      NotificationChecker notificationChecker, Map<String, DapVariable> variablesByName) {

    // In hybrid mode both the learn-action building and the recording at the end are skipped;
    // simulation still runs.
    boolean inHybridMode = this.checkIfControllersInBybridMode("Create.preCall", controllers);
    // Build learn actions for controllers in learn mode
    List<DatabaseController> learnControllers =
        DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
    Map<DatabaseController, StatementLearnAction> learnActionMap = new HashMap<>();
    // One learn action is built per learn controller, keyed by controller so the recorder loop
    // below can find it through the recorder's RIT id. Each action holds prepareCall with the
    // rewritten SQL, followed by a single execute with no arguments.
    if (!inHybridMode && learnControllers.size() > 0) {
      try {
        for (DatabaseController curController : learnControllers) {
          DB2ConnectionHandler handler =
              DB2ConnectionHandler.getHandler(curController, schemaId);
          String preparedSQLStatement = getPreparedSQL();
          RecordedInvocation constructor = new RecordedInvocation(
                  Connection.prepareCall_String, new Object[] {preparedSQLStatement}, true);
          List<RecordedInvocation> calls = new ArrayList<>();
          calls.add(new RecordedInvocation(PreparedStatement.execute, null));
          // add StatementLearnAction for current learn controller
          learnActionMap.put(curController, new StatementLearnAction(handler, constructor, calls, true));
        }
      } catch (SQLException e) {
        // An exception from any controller ends the whole loop, so later controllers get no action
        // and their recorders fall back to an event without one.
        DB2zAgentUtils.setSQLCode(e, variables);
        log.log(Level.ERROR, e, e.getMessage());
      } catch (DB2zAgentException e) {
        log.log(Level.ERROR, e, e.getMessage());
      }
    }

    // simulating is reset on every call and is set only when a simulation controller exists; it
    // decides the return value.
    simulating = false;
    // Simulation mode
    DatabaseController simulationController =
        DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
    if (simulationController != null) {
      simulating = true;

      // SQLCA is reset before running, so any SQL code set below reflects only this statement.
      DB2zAgentUtils.initializeSQLCA(variablesByName);

      try {
        DB2ConnectionHandler handler =
            DB2ConnectionHandler.getHandler(simulationController, schemaId);
        String preparedSQLStatement = getPreparedSQL();

        // Enable the statement to be executed
        java.sql.Connection conn = handler.getVirtualConnection();

        // This is the same prepareCall invocation the learn actions hold, but it is replayed here
        // against the virtual connection and schema with DB2 vendor support to obtain a live
        // PreparedStatement.
        RecordedInvocation prepare =
            new RecordedInvocation(Connection.prepareCall_String, new Object[] {preparedSQLStatement}, true);
        try {
          // Reflection failures during replay are logged; statement then stays null, nothing is
          // executed and an error code is set.
          statement = (java.sql.PreparedStatement) prepare.replay(handler, conn,
              handler.getVirtualDBSchema(), VendorSupport.DB2, handler.getSimulationSupport(), true);
          // Register a stub invocation with the handler for the prepared statement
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
          // When execute reports no result set, the update count is kept in updatedRowCount and
          // the statement is closed at once. A result set leaves the statement open until the
          // finally block closes it.
          boolean isResultSet = statement.execute();
          // Record how many rows were affected, unless it is a resultset
          if (!isResultSet) {
            updatedRowCount = statement.getUpdateCount();
            statement.close();
            statement = null;
          }
        } else {
          // A null statement means the replay failed and was logged above, so the program gets the
          // unacceptable-statement SQL code instead of an exception.
          DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
        }
      } catch (SQLException e) {
        // A driver message containing "exists", such as for an object that is already there, is
        // mapped to the EXISTED SQL code. Any other error passes its own code through setSQLCode.
        if (e.getMessage().contains("exists")) {
          DB2zAgentUtils.setSQLCode(SQLCode.EXISTED, variables);
        } else {
          DB2zAgentUtils.setSQLCode(e, variables);
        }
        log.log(Level.ERROR, e, e.getMessage());
      } catch (DB2zAgentException e) {
        log.log(Level.ERROR, e, e.getMessage());
      } finally {
        try {
          // Runs after both success and failure, so a statement still open (a result set, or a
          // failed execute) is closed and the field cleared. A failure to close is also reported
          // as an SQL code.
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
    // Recording needs a non-empty recorder list and no hybrid mode. The message and SQL text are
    // the unreformed original statement, not the rewritten SQL used for execution.
    if (!inHybridMode && recorders != null && !recorders.isEmpty()) {
      // Start builder
      Proxy.JDBCRecordedEvent.Builder builder = Proxy.JDBCRecordedEvent.newBuilder();
      builder.setType(Proxy.JDBCRecordedEvent.Type.SQL);
      builder.setMessage(DB2zAgentUtils.getUnReformedSQLstatement(createStatement.toString()));
      builder.setSqlStatement(DB2zAgentUtils.getUnReformedSQLstatement(createStatement.toString()));
      builder.setStatementId(statementId);
      for (DatabaseRecorder recorder : recorders) {
        // Clone the builder for the 2nd or more occurrence of controllers
        if (recorders.indexOf(recorder) > 0) {
          builder = builder.clone();
        }
        // Get current matched controller for specific statement is which one,
        // to retrieve StatementLearnAction for recorder
        String ritId = recorder.getRitID();
        // The controller is looked up by the recorder's RIT id. If there is no match, or that
        // controller has no learn action, the event is scheduled without one.
        DatabaseController curController =
            DB2zAgentUtils.getControllerByRITId(ritId, controllers);

        /*
         * Schedule Create operations into Recorded Artifacts according to the earlier action info.
         */
        SQLSingleEvent event;
        // Use associated StatementLearnAction from action map only if action for specific runtime
        // id exists
        if (curController != null && learnActionMap.get(curController) != null) {
          event = new SQLSingleEvent(recorder.getDatabaseURL(),
              builder, learnActionMap.get(curController), 
              recorder.getRecordingURL());
        } else {
          event = new SQLSingleEvent(recorder.getDatabaseURL(), // location
              builder, recorder.getRecordingURL());
        }
        // Each event is scheduled under the recorder's database URL.
        scheduler.schedule(recorder.getDatabaseURL(),
            event);
      }
    }
    // If simulated, then don't execute the real operations
    return !simulating;
  }


  /**
   * Get the SQL statement to execute, with blanks removed from qualified names and
   * unsupported index, table and identity options replaced.
   *
   * @throws DB2zAgentException
   */
  private String getPreparedSQL() throws DB2zAgentException {
    // A null statement yields an empty SQL string.
    if (createStatement == null) {
      return "";
    }

    // These are parallel lists: entry i of fieldToReplace is swapped for entry i of
    // contentToReplace in the statement text, and "" means the node is removed.
    List<ASTNode> fieldToReplace = new ArrayList<ASTNode>();
    List<String> contentToReplace = new ArrayList<String>();
    // Remove blanks from qualified names in the SQL statement
    ToBeFormattedNodeVisitor formatVisitor = new ToBeFormattedNodeVisitor();
    createStatement.accept(formatVisitor);
    // Every qualified-name node the format visitor finds is replaced by its own text passed
    // through getNoBlankStringValue.
    List<ASTNode> withBlankStrNode = formatVisitor.getQualifiedNameNodes();
    if (withBlankStrNode != null && withBlankStrNode.size() > 0) {
      for (ASTNode node : withBlankStrNode) {
        fieldToReplace.add(node);
        contentToReplace.add(DB2zAgentUtils.getNoBlankStringValue(node.toString()));
      }
    }
    // For CREATE INDEX, every index option list found by the option visitor is removed entirely.
    if (createStatement instanceof _ct_index) {
      OptionNodeVisitor visitor = new OptionNodeVisitor();
      createStatement.accept(visitor);
      if (visitor.getOptionNodes() != null) {
        for (ASTNode node : visitor.getOptionNodes()) {
          if (node instanceof _create_index_option_list) {
            fieldToReplace.add(node);
            contentToReplace.add("");
          }
        }
      }
    } else if (!(createStatement instanceof _ct_view1)
        && (createStatement instanceof _ct_tabbase0
        || createStatement instanceof _ct_table0)) {
      if (createStatement instanceof _ct_table0) {
        fieldToReplace.add((ASTNode) (Object) ((_ct_table0) createStatement).get_tabopt_list());
        contentToReplace.add("");
      }
      OptionNodeVisitor visitor = new OptionNodeVisitor();
      createStatement.accept(visitor);
      if (visitor.getOptionNodes() != null) {
        for (ASTNode node : visitor.getOptionNodes()) {
          if (node instanceof _gencol_spec1) {
            I_identity_opt opt = ((_gencol_spec1) node).get_identity_opt();
            handleIdentityOptions(fieldToReplace, contentToReplace, visitor, node, opt);
          } else if (node instanceof _gencol_spec0) {
            I_identity_opt opt = ((_gencol_spec0) node).get_identity_opt();
            handleIdentityOptions(fieldToReplace, contentToReplace, visitor, node, opt);
          }
        }
      }
    }
    // The inherited replace applies all collected node/text pairs to the statement's text in one
    // pass.
    return replace(createStatement.toString(), createStatement,
        fieldToReplace.toArray(new ASTNode[] {}), contentToReplace.toArray(new String[] {}));
  }


  /**
   * For _identity_opt0 with attributes and a non-empty option list, the attribute text is rebuilt
   * from the visitor's identity options, which are collected over the whole statement rather than
   * taken from opt. For _identity_opt1, the whole generated-column node is removed. Any other case
   * adds no replacement.
   */
  private void handleIdentityOptions(List<ASTNode> fieldToReplace, List<String> contentToReplace,
      OptionNodeVisitor visitor, ASTNode node, I_identity_opt opt) {

    if (opt != null && opt instanceof _identity_opt0) {
      _identity_attr id_attr = ((_identity_opt0) opt).get_identity_attr();
      if (id_attr != null) {
        if (visitor.getIdentityOptions() != null && visitor.getIdentityOptions().size() > 0) {
          // Example: matching options X and Y give "(X,Y," and then "(X,Y)". With no match the
          // buffer holds only "(", which is length 1, so it is emptied.
          StringBuffer buff = new StringBuffer();
          buff.append("(");
          for (I_seq_opts op : visitor.getIdentityOptions()) {
            if (op instanceof _seq_item0 || op instanceof _seq_start) {
              buff.append(op);
              buff.append(",");
            }
          }
          // Removes the trailing comma; if no option matched, the identity attributes are dropped.
          if (buff.length() > 1) {
            buff.deleteCharAt(buff.length() - 1);
            buff.append(")");
          } else {
            buff.setLength(0);
          }
          // Returns right after adding one pair, so each call adds at most one replacement.
          fieldToReplace.add(id_attr);
          contentToReplace.add(buff.toString());
          return;
        }
      }
    } else if (opt != null && opt instanceof _identity_opt1) {
      fieldToReplace.add(node);
      contentToReplace.add("");
    }
  }

  @Override
  protected ASTNode getPrimarySQLStatement() {
    return (ASTNode) createStatement;
  }
}
