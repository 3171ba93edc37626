package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.DbHelper;
import com.talnoro.ghv.jdbc.common.DriverConstants;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.UUID;

/**
 * Answers the calls on a proxy result set: they go to the result set the statement returned, and
 * getStatement gives the proxy statement, so the application never reaches the underlying objects.
 * A result set of a stored procedure being learned has a stable name: each row the application
 * moves to is also kept, with its number, in the simulation table of that name.
 */
public class ResultSetHandler implements InvocationHandler {

    private static final Logger log = LoggerFactory.getLogger(ResultSetHandler.class.getName());

    private final Statement proxyStatement;
    private final ResultSet resultSet;
    private final StatementHandler statementHandler;
    private final String resultSetId;
    private String stableName;
    private PreparedStatement rowInsert;
    private int rowNumber;

    /**
     * @param creationMethod the statement method that returned the result set
     * @param stableName the name of the table a learned procedure result set is kept in, or null
     */
    public ResultSetHandler(Statement proxyStatement, ResultSet resultSet, StatementHandler statementHandler, String creationMethod,
            String stableName) {
        this.proxyStatement = proxyStatement;
        this.resultSet = resultSet;
        this.statementHandler = statementHandler;
        this.stableName = stableName;
        // A random id gives each result set that is not kept a name of its own.
        this.resultSetId = stableName != null ? stableName : UUID.randomUUID().toString();
    }

    /** The id recorded for this result set: the stable table name when there is one. */
    public String getResultSetId() {
        return resultSetId;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
        case "getStatement":
            return proxyStatement;
        case "isWrapperFor":
            // Only asks for a type the proxy already is are answered here, so the application is
            // never handed the underlying result set. Other types go to it.
            if (((Class<?>) args[0]).isInstance(proxy)) {
                return true;
            }
            break;
        case "unwrap":
            if (((Class<?>) args[0]).isInstance(proxy)) {
                return proxy;
            }
            break;
        case "close":
            // The insert statement is released before the underlying result set closes.
            DbHelper.closeStatement(rowInsert);
            rowInsert = null;
            break;
        default:
            break;
        }
        Object result;
        try {
            result = method.invoke(resultSet, args);
        } catch (InvocationTargetException e) {
            // The driver's own exception reaches the application, not the reflection wrapper.
            throw e.getCause();
        }
        // Only a next that lands on a row is kept. Rows reached by other moves are not.
        if (stableName != null && "next".equals(method.getName()) && Boolean.TRUE.equals(result)) {
            keepRow();
        }
        return result;
    }

    /** Inserts the current row, numbered, into the stable table; a failure stops the keeping and is reported. */
    private void keepRow() {
        ConnectionHandler handler = statementHandler.getHandler();
        try {
            int columns = resultSet.getMetaData().getColumnCount();
            if (rowInsert == null) {
                // Prepared once, on the first kept row. The table has the result's columns plus a
                // last row-number column, so 3 columns take 4 placeholders.
                rowInsert = handler.getVirtualConnection().prepareStatement("INSERT INTO "
                        + DbHelper.createFullDbPath(handler.getVirtualDBSchema(), stableName) + " VALUES ("
                        + String.join(", ", Collections.nCopies(columns + 1, "?")) + ")");
            }
            for (int column = 1; column <= columns; column++) {
                rowInsert.setObject(column, resultSet.getObject(column));
            }
            // Rows are numbered from 1 in the order they are reached.
            rowInsert.setInt(columns + 1, ++rowNumber);
            rowInsert.executeUpdate();
        } catch (SQLException e) {
            log.log(Level.WARNING, e, "Failed to keep a row of %s", stableName);
            handler.emitNotification(DriverConstants.LOG_WARN_TYPE, "Failed to keep the rows of stored procedure result " + stableName, e);
            // Keeping stops for the rest of this result set. resultSetId still gives the stable
            // name.
            stableName = null;
        }
    }
}
