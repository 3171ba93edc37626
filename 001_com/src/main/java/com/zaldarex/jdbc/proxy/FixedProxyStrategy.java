/*
 * Builds the JDBC objects the application is handed. A plain Statement is made as the GHStatement
 * class, and any other requested interface becomes a java.lang.reflect.Proxy whose calls reach the
 * given handler. On those dynamic proxies, equals, hashCode and toString are answered here by
 * identity, so the handler only ever sees interface methods.
 */
package com.zaldarex.jdbc.proxy;

import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.talnoro.gotno.jdbc.fsm.handlers.ResultSetHandler;
import com.talnoro.gotno.jdbc.fsm.handlers.StatementHandler;
import com.zaldarex.jdbc.proxy.fixed.GHStatement;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Plain statements are the fixed {@link GHStatement}; the interfaces without a fixed class
 * (Connection, PreparedStatement, CallableStatement, ResultSet) are dynamic proxies which, like the
 * fixed classes, keep object identity for equals, hashCode and toString.
 */
public class FixedProxyStrategy implements ProxyStrategy {

    @Override
    public Connection createConnection(ConnectionHandler handler) {
        return newProxy(Connection.class, handler);
    }

    @Override
    public Statement createStatement(StatementHandler handler, Class<?> type) {
        // Exact class comparison: a PreparedStatement or CallableStatement type falls through to
        // the dynamic proxy below.
        if (type == Statement.class) {
            return new GHStatement(handler);
        }
        return (Statement) newProxy(type, handler);
    }

    @Override
    public ResultSet createResultSet(ResultSetHandler handler) {
        return newProxy(ResultSet.class, handler);
    }

    private static <T> T newProxy(Class<T> type, InvocationHandler handler) {
        // Wraps the handler so Object methods never reach it. equals is true only for the very
        // same proxy instance, and toString gives the simple interface name, '@' and the identity
        // hash in hex, e.g. "ResultSet@" followed by that hex value.
        InvocationHandler identity = (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                }
            }
            return handler.invoke(proxy, method, args);
        };
        // The proxy is defined in this class's loader, so the interface must be visible from it.
        // The cast cannot fail because the proxy implements exactly that interface.
        return type.cast(Proxy.newProxyInstance(FixedProxyStrategy.class.getClassLoader(), new Class<?>[] { type }, identity));
    }
}
