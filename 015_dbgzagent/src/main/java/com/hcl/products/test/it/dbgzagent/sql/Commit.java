/*
 * Handles an embedded COMMIT. When a controller is in simulation mode, it commits the virtual
 * connection of the first such controller and tells the caller to skip the real commit. Otherwise
 * it does nothing and lets the real commit run. postCall has no work, and no recorder is used.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.I_commit_stmt;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Commit class is corresponding to the <b>COMMIT</b> statement in SQL.
 */
public class Commit extends COBOLSQLStatementHandlerImpl {
  private static final Logger log = LoggerFactory.getLogger(Commit.class);

  private I_commit_stmt commitStmt;

  public Commit(I_commit_stmt commitStmt) {
    this.commitStmt = commitStmt;
    // Each instance gets its own random UUID as statementId.
    statementId = UUID.randomUUID().toString();
  }

  /**
   * Gets the Commit Statement object
   *
   * @return the parsed COMMIT statement
   */
  public I_commit_stmt getCommitStmt() {
    return commitStmt;
  }

  public boolean preCall(List<DatabaseController> controllers, String schemaId,
      List<DatabaseRecorder> recorders, DapVariable[] variables,
      Map<String, DapVariable> variablesByName) {
    // Reset on every call so that a flag left by an earlier call never changes the return value.
    simulating = false;

    // Simulation mode
    DatabaseController simulationController =
        DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
    if (simulationController != null) {
      simulating = true;

      // SQLCA is reset before the commit, so an error code set below is the only one left for this
      // statement.
      DB2zAgentUtils.initializeSQLCA(variablesByName);

      try {
        DB2ConnectionHandler handler =
            DB2ConnectionHandler.getHandler(simulationController, schemaId);
        Connection conn = handler.getVirtualConnection();
        // Do a commit
        conn.commit();
      } catch (SQLException e) {
        // A failed commit still returns false; the program sees the error only as the SQL code
        // written into variables.
        DB2zAgentUtils.setSQLCode(e, variables);
        // Ignore, nothing to do except logs
        log.log(Level.ERROR, e, e.getMessage());
      }
    }
    // If simulated, then don't execute the real commit.
    return !simulating;
  }

  /**
   * Runs after the statement; COMMIT has no result to copy back, so this is empty.
   */
  public void postCall(List<DatabaseRecorder> recorders, DapVariable[] variables,
      Map<String, DapVariable> variablesByName) {
    // Nothing to do
  }

  @Override
  protected ASTNode getPrimarySQLStatement() {
    return (ASTNode) commitStmt;
  }
}
