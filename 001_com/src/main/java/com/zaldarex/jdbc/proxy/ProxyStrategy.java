package com.zaldarex.jdbc.proxy;

import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.talnoro.gotno.jdbc.fsm.handlers.ResultSetHandler;
import com.talnoro.gotno.jdbc.fsm.handlers.StatementHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Makes the proxy objects the application is given, each answering through its handler.
 */
public interface ProxyStrategy {

    /**
     * Only this method may throw SQLException; the statement and result set methods cannot.
     */
    Connection createConnection(ConnectionHandler handler) throws SQLException;

    /**
     * @param type Statement, PreparedStatement or CallableStatement: what the connection method returns
     */
    Statement createStatement(StatementHandler handler, Class<?> type);

    ResultSet createResultSet(ResultSetHandler handler);
}
