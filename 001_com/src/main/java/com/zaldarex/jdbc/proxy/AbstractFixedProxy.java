package com.zaldarex.jdbc.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.SQLException;

/**
 * Base of the hand-written proxy classes: each of their methods hands the interface method and its
 * arguments to the invocation handler.
 */
public abstract class AbstractFixedProxy {

    /**
     * Shared empty arrays for methods without parameters and calls without arguments. Being empty,
     * they can serve every proxy.
     */
    protected static final Class<?>[] noMethodArgs = new Class<?>[0];
    protected static final Object[] noCallArgs = new Object[0];

    private final InvocationHandler handler;

    protected AbstractFixedProxy(InvocationHandler handler) {
        this.handler = handler;
    }

    /** Looks up an interface method when the proxy class loads. */
    protected static Method getMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            return type.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            // A method that cannot be found surfaces as an Error while the proxy class
            // initialises, not as a checked exception at each call.
            throw new NoSuchMethodError(type.getName() + "." + name);
        }
    }

    /**
     * Calls the handler; an SQLException, runtime exception or error it throws passes unchanged, any
     * other failure is wrapped in an SQLException.
     */
    protected Object invoke(Method method, Object... args) throws SQLException {
        try {
            // The proxy itself is passed as the proxy argument, as a dynamic proxy would pass it.
            return handler.invoke(this, method, args);
        } catch (SQLException | RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            // A JDBC method may only throw SQLException among checked exceptions, so any other is
            // wrapped with its cause kept.
            throw new SQLException(t.getMessage(), t);
        }
    }
}
