package com.talnoro.gotno.jdbc.fsm.handlers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.UUID;

/**
 * Answers the calls on a proxy result set: they go to the result set the statement returned, and
 * getStatement gives the proxy statement, so the application never reaches the underlying objects.
 */
public class ResultSetHandler implements InvocationHandler {

    private final Statement proxyStatement;
    private final ResultSet resultSet;
    private final String resultSetId;

    /**
     * @param creationMethod the statement method that returned the result set
     * @param stableName the name of the table a learned procedure result set is kept in, or null
     */
    public ResultSetHandler(Statement proxyStatement, ResultSet resultSet, StatementHandler statementHandler, String creationMethod,
            String stableName) {
        this.proxyStatement = proxyStatement;
        this.resultSet = resultSet;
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
            if (((Class<?>) args[0]).isInstance(proxy)) {
                return true;
            }
            break;
        case "unwrap":
            if (((Class<?>) args[0]).isInstance(proxy)) {
                return proxy;
            }
            break;
        default:
            break;
        }
        try {
            return method.invoke(resultSet, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
