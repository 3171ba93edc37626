package com.talnoro.gotno.jdbc.fsm.learn;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

/**
 * Learns a stored procedure call, its parameters and result sets: the work of issue 14.
 */
public class LearnStoredProcedureTask {

    private static final String ISSUE = "Learning stored procedures is the work of issue 14";

    public LearnStoredProcedureTask(CalledProcedure procedure, ConnectionHandler handler, Statement statement,
            List<RecordedInvocation> invocations) {
    }

    public int call() throws Exception {
        throw new UnsupportedOperationException(ISSUE);
    }

    public String createResultSetTable(ResultSet resultSet, int resultId, int index, int resultSetType) throws Exception {
        throw new UnsupportedOperationException(ISSUE);
    }

    public int findParameterArgPositionFromInvocationIndex(Integer index) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public int findParameterArgPositionFromParamName(String name) {
        throw new UnsupportedOperationException(ISSUE);
    }
}
