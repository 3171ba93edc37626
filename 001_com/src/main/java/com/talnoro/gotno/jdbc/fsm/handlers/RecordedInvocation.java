package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.ConnectionHandlerInterface;
import com.talnoro.ghv.jdbc.common.DbHelper;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.ghv.jdbc.common.parser.ITableIdentifier4Vendor;
import com.talnoro.ghv.jdbc.common.parser.TableIdentifier4VendorFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One JDBC call, kept so that it can be made again on another connection or statement.
 */
public class RecordedInvocation {

    /**
     * The recorded method is invoked again as it stands, on whatever target replay is given.
     */
    private final Method method;
    private final Object[] arguments;
    private boolean translated;

    /**
     * @param arguments the call's arguments (copied), or null for none
     */
    public RecordedInvocation(Method method, Object[] arguments) {
        this.method = method;
        // Cloned, so setArgument changes only this recording and never the caller's array.
        this.arguments = arguments == null ? null : arguments.clone();
    }

    /**
     * @param translated true when the call's SQL is already written for the simulation database, so
     *            replay hands it on as it is
     */
    public RecordedInvocation(Method method, Object[] arguments, boolean translated) {
        this(method, arguments);
        this.translated = translated;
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
     * Makes the call again on the target. When simulating, SQL handed to a prepare, execute or
     * addBatch call is translated for the simulation database first: vendor quoting Derby does not
     * read is dropped, and the schema the SQL names for a table, sequence or procedure becomes the
     * simulation schema, where learning put them.
     *
     * @param schema the simulation schema, or null for the simulation connection's default
     * @throws InvocationTargetException when the call itself fails; its cause is the target's exception
     */
    public Object replay(ConnectionHandlerInterface handler, Object target, String schema, VendorSupport realVendorSupport,
            VendorSupport simulationVendorSupport, boolean simulate)
            throws SQLException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchMethodException {
        String name = method.getName();
        // Only a String first argument is translated. executeBatch also starts with "execute" but
        // has no argument, so it is replayed as recorded.
        if (simulate && !translated && getFirstArgument() instanceof String
                && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch"))) {
            // The copy keeps the recorded SQL untranslated, so the same recording can be replayed
            // later with another schema or without simulating.
            Object[] translated = arguments.clone();
            translated[0] = translate((String) arguments[0], handler, schema, realVendorSupport, simulationVendorSupport);
            return method.invoke(target, translated);
        }
        return method.invoke(target, arguments);
    }

    private static String translate(String sql, ConnectionHandlerInterface handler, String schema, VendorSupport realVendorSupport,
            VendorSupport simulationVendorSupport) {
        if (simulationVendorSupport == VendorSupport.Derby) {
            // Quotes go before the parse, so names are looked for in the SQL as Derby will get it.
            sql = realVendorSupport.removeQuotesForDerby(sql);
        }
        ITableIdentifier4Vendor identifier = TableIdentifier4VendorFactory.getTableIdentifier4Vendor(realVendorSupport);
        // SQL the real vendor's parser cannot read is passed on with only the quote change.
        if (!identifier.parse(sql, handler)) {
            return sql;
        }
        List<IdentifiedTable> names = new ArrayList<>(identifier.getReferencedTableList());
        names.addAll(identifier.getReferencedSequenceList());
        CalledProcedure procedure = identifier.getReferencedStoredProcedure();
        if (procedure != null) {
            // A called procedure's schema is rewritten just as a table's is.
            names.add(new IdentifiedTable(procedure.getName(), null, procedure.getSchema()));
        }
        for (IdentifiedTable named : names) {
            // Names without a schema, or already in the simulation schema (case ignored), are left
            // as written.
            if (named.getSchema() != null && !named.getSchema().equalsIgnoreCase(schema)) {
                // For schema S and name T this matches S.T, "S"."T" and s . t, but not XS.T or
                // S.T2. Pattern.quote makes regex characters in names match literally.
                String written = "(?i)(?<![\\w$\"])\"?" + Pattern.quote(named.getSchema()) + "\"?\\s*\\.\\s*\"?" + Pattern.quote(named.getName())
                        + "\"?(?![\\w$])";
                String simulated = DbHelper.createFullDbPath(schema, simulationVendorSupport.quoteIfNeeded(named.getName()));
                // quoteReplacement keeps a $ or \ in the new name from being read as a group
                // reference.
                sql = sql.replaceAll(written, Matcher.quoteReplacement(simulated));
            }
        }
        return sql;
    }

    @Override
    public String toString() {
        return method.getName() + (arguments == null ? "()" : java.util.Arrays.toString(arguments));
    }
}
