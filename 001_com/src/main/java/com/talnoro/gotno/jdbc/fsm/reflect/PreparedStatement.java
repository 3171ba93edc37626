/*
 * Looks up each java.sql.PreparedStatement method once, when the class initializes, and keeps it
 * as a public Method constant, so a recorded Method can be matched against these with equals
 * instead of by name.
 */
package com.talnoro.gotno.jdbc.fsm.reflect;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;

/**
 * The java.sql.PreparedStatement methods that recorded invocations replay; a name gives the
 * parameter types when the method is overloaded.
 */
public final class PreparedStatement {

    public static final Method execute = method("execute");
    /**
     * The overload taking a parameter index and an SQL type, not the one that also takes a type
     * name.
     */
    public static final Method setNull_int_int = method("setNull", int.class, int.class);
    public static final Method setShort_int_short = method("setShort", int.class, short.class);
    public static final Method setInt = method("setInt", int.class, int.class);
    public static final Method setLong = method("setLong", int.class, long.class);
    public static final Method setFloat = method("setFloat", int.class, float.class);
    public static final Method setDouble = method("setDouble", int.class, double.class);
    public static final Method setBigDecimal = method("setBigDecimal", int.class, BigDecimal.class);
    public static final Method setString_int_String = method("setString", int.class, String.class);
    public static final Method setBytes = method("setBytes", int.class, byte[].class);
    public static final Method setBlob = method("setBlob", int.class, Blob.class);
    public static final Method setClob = method("setClob", int.class, Clob.class);
    public static final Method setObject_int_Object = method("setObject", int.class, Object.class);
    /**
     * The third argument is the target SQL type; the suffix keeps this apart from the two-argument
     * setObject above.
     */
    public static final Method setObject_int_Object_int = method("setObject", int.class, Object.class, int.class);

    private PreparedStatement() {
    }

    private static Method method(String name, Class<?>... parameterTypes) {
        try {
            return java.sql.PreparedStatement.class.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            // This unchecked error escapes the static initializer, so a method that cannot be
            // found stops the whole class from loading rather than leaving a null constant.
            throw new NoSuchMethodError(e.getMessage());
        }
    }
}
