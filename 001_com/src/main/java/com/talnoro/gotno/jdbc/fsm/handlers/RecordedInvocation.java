package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.ConnectionHandlerInterface;
import com.talnoro.ghv.jdbc.common.VendorSupport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

/**
 * One JDBC call, kept so that it can be made again on another connection or statement.
 */
public class RecordedInvocation {

    private final Method method;
    private final Object[] arguments;

    /**
     * @param arguments the call's arguments (copied), or null for none
     */
    public RecordedInvocation(Method method, Object[] arguments) {
        this.method = method;
        this.arguments = arguments == null ? null : arguments.clone();
    }

    public Method getMethod() {
        return method;
    }

    /** The first argument, or null when there is none. */
    public Object getFirstArgument() {
        return getArgumentSize() == 0 ? null : arguments[0];
    }

    public Object getArgument(int index) {
        return arguments[index];
    }

    public int getArgumentSize() {
        return arguments == null ? 0 : arguments.length;
    }

    public void setArgument(int index, Object value) {
        arguments[index] = value;
    }

    /**
     * Makes the call again on the target. Replaying onto the simulation database, whose SQL must be
     * translated for it, is issue 13's work.
     *
     * @throws InvocationTargetException when the call itself fails; its cause is the target's exception
     */
    public Object replay(ConnectionHandlerInterface handler, Object target, String schema, VendorSupport realVendorSupport,
            VendorSupport simulationVendorSupport, boolean simulate)
            throws SQLException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchMethodException {
        if (simulate) {
            throw new UnsupportedOperationException("Replaying a call on the simulation database is the work of issue 13 (simulation)");
        }
        return method.invoke(target, arguments);
    }

    @Override
    public String toString() {
        return method.getName() + (arguments == null ? "()" : java.util.Arrays.toString(arguments));
    }
}
