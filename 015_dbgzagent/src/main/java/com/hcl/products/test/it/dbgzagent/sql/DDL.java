package com.hcl.products.test.it.dbgzagent.sql;

import com.talnoro.gotno.jdbc.fsm.Scheduler;
import com.hcl.products.test.it.dbgzagent.CursorDeclaration;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.NotificationChecker;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;

import java.util.List;
import java.util.Map;

/**
 * DDL abstract class, which all DDL handler need to extends
 *
 */
public abstract class DDL extends COBOLSQLStatementHandlerImpl {
  /**
   * Scheduler used to record DDL events.
   */
  protected Scheduler scheduler;

  /**
   * Returns true when the real statement should still run, false when it was simulated.
   */
  public abstract boolean preCall(List<DatabaseController> controllers, String schemaId,
      Map<String, CursorDeclaration> cursors, List<DatabaseRecorder> recorders, DapVariable[] variables,
      NotificationChecker notificationChecker, Map<String, DapVariable> variablesByName);

  /**
   * Sets the scheduler used to record DDL events.
   *
   * @param scheduler the scheduler to use
   */
  @Override
  public void setScheduler(Scheduler scheduler) {
    // Must be set before preCall records events, since recording schedules through this field.
    this.scheduler = scheduler;
  }
}
