/*
 * Resolves java.sql.Statement's getConnection and close once, at class initialization, into
 * constants that Method values are matched against with equals.
 */
package com.talnoro.gotno.jdbc.fsm.reflect;

import java.lang.reflect.Method;

/**
 * The java.sql.Statement methods the handlers compare calls with.
 */
public final class Statement {

    public static final Method getConnection = method("getConnection");
    public static final Method close = method("close");

    private Statement() {
    }

    private static Method method(String name, Class<?>... parameterTypes) {
        try {
            return java.sql.Statement.class.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            // A failed lookup stops the class from loading instead of leaving a null constant.
            throw new NoSuchMethodError(e.getMessage());
        }
    }
}
