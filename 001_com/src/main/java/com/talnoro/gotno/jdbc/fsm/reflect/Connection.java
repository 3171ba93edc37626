package com.talnoro.gotno.jdbc.fsm.reflect;

import java.lang.reflect.Method;

/**
 * The java.sql.Connection methods that recorded invocations replay; a name gives the parameter
 * types when the method is overloaded.
 */
public final class Connection {

    public static final Method prepareCall_String = method("prepareCall", String.class);
    public static final Method prepareCall_String_int_int = method("prepareCall", String.class, int.class, int.class);

    private Connection() {
    }

    /**
     * Looked up once when the class initializes. A missing method throws an Error, so the class
     * fails to load rather than leaving a null field.
     */
    private static Method method(String name, Class<?>... parameterTypes) {
        try {
            return java.sql.Connection.class.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(e.getMessage());
        }
    }
}
