package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.CalledProcedure;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.List;

/**
 * Answers a stored procedure call from what was learned of it: the work of issue 14.
 */
public class StoredProcedureSimulator {

    private static final String ISSUE = "Stored procedure simulation is the work of issue 14";

    public StoredProcedureSimulator(CalledProcedure procedure, List<RecordedInvocation> invocations, ConnectionHandler handler,
            int resultSetType) throws Exception {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void close() {
        throw new UnsupportedOperationException(ISSUE);
    }

    public Object getResult() {
        throw new UnsupportedOperationException(ISSUE);
    }

    public Object getUpdateCount() {
        throw new UnsupportedOperationException(ISSUE);
    }

    public ResultSet getResultSet(String virtualConnectionURL, boolean flag) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public Object handle(Method method, Object[] args, String virtualConnectionURL, boolean flag) throws Exception {
        throw new UnsupportedOperationException(ISSUE);
    }
}
