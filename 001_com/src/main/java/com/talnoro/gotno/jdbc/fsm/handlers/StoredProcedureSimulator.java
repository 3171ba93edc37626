package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.DbHelper;
import com.talnoro.gotno.jdbc.fsm.learn.LearnStoredProcedureTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

/**
 * Answers a stored procedure call from what learning kept of it (see {@link LearnStoredProcedureTask}):
 * the latest learned call of the procedure whose inputs equal this call's gives the output values,
 * the return value and the result sets.
 */
public class StoredProcedureSimulator {

    private final CalledProcedure procedure;
    private final ConnectionHandler handler;
    private final int resultSetType;
    private final List<String> parameterNames = new ArrayList<>();
    private final String table;
    private final int resultId;
    /** The learned result sets' tables by index: 1, 2... as returned, -1-position for cursor parameters. */
    private final TreeMap<Integer, String> resultSets = new TreeMap<>();
    private final List<Statement> opened = new ArrayList<>();
    private int current;
    private boolean lastWasNull;
    private boolean upperCaseNames;

    /**
     * @param invocations the calls that set the parameters
     * @param resultSetType the type of the result sets to hand back
     * @throws SQLException when the procedure was never learned, or no learned call had these inputs
     */
    public StoredProcedureSimulator(CalledProcedure procedure, List<RecordedInvocation> invocations, ConnectionHandler handler,
            int resultSetType) throws SQLException {
        this.procedure = procedure;
        this.handler = handler;
        // 0 stands for no type given and gives forward-only. The boolean constructor passes 0.
        this.resultSetType = resultSetType == 0 ? ResultSet.TYPE_FORWARD_ONLY : resultSetType;
        Connection virtual = handler.getVirtualConnection();
        String table = null;
        try (PreparedStatement query = virtual.prepareStatement("SELECT PROC_TABLE_NAME FROM "
                + path(LearnStoredProcedureTask.PROCEDURES_TABLE) + " WHERE UPPER(PROC_NAME) = ?")) {
            // Both sides are upper-cased, so the lookup ignores case.
            query.setString(1, procedure.getName().toUpperCase());
            try (ResultSet found = query.executeQuery()) {
                table = found.next() ? found.getString(1) : null;
            }
        } catch (SQLException e) {
            // no procedure was learned at all
        }
        // A failed lookup, such as one with no procedures table, counts as never learned.
        if (table == null) {
            throw new SQLException("Stored procedure " + procedure + " has not been learned", "42884");
        }

        List<String> inputs = new ArrayList<>();
        // No rows are read, only column names. With IN_A, OUT_B, IN_C and OUT_C, parameterNames
        // becomes [A, B, C] and inputs becomes [A, C]. A parameter that is both in and out is
        // listed once.
        try (Statement columns = virtual.createStatement(); ResultSet none = columns.executeQuery("SELECT * FROM " + path(table) + " WHERE 1 = 0")) {
            ResultSetMetaData metaData = none.getMetaData();
            for (int column = 1; column <= metaData.getColumnCount(); column++) {
                String name = metaData.getColumnName(column).toUpperCase();
                String parameter = name.startsWith("IN_") ? name.substring(3) : name.startsWith("OUT_") ? name.substring(4) : null;
                if (parameter != null && !parameterNames.contains(parameter)) {
                    parameterNames.add(parameter);
                }
                if (name.startsWith("IN_")) {
                    inputs.add(parameter);
                }
            }
        }
        Map<String, Object> values = LearnStoredProcedureTask.inputValues(invocations, parameterNames, procedure.isReturnExpected());
        // With no inputs the WHERE is left out, so every learned call matches.
        StringJoiner where = new StringJoiner(" AND ", " WHERE ", "").setEmptyValue("");
        List<Object> arguments = new ArrayList<>();
        for (String input : inputs) {
            Object value = values.get(input);
            where.add(handler.getSimulationVendorSupport().quoteIfNeeded("IN_" + input) + (value == null ? " IS NULL" : " = ?"));
            if (value != null) {
                arguments.add(value);
            }
        }
        this.table = table;
        // Descending, so the first row is the latest learned call with these inputs.
        try (PreparedStatement query = virtual.prepareStatement("SELECT PROC_RESULT_ID FROM " + path(table) + where + " ORDER BY PROC_RESULT_ID DESC")) {
            for (int i = 0; i < arguments.size(); i++) {
                query.setObject(i + 1, arguments.get(i));
            }
            try (ResultSet found = query.executeQuery()) {
                if (!found.next()) {
                    throw new SQLException("No learned call of stored procedure " + procedure + " had the inputs " + values, "02000");
                }
                resultId = found.getInt(1);
            }
        }
        // A failed lookup is taken to mean the call returned no result sets.
        try (PreparedStatement query = virtual.prepareStatement("SELECT PROC_RESULT_INDEX, TABLE_NAME FROM "
                + path(LearnStoredProcedureTask.RESULT_SETS_TABLE) + " WHERE PROC_RESULT_ID = ?")) {
            query.setInt(1, resultId);
            try (ResultSet found = query.executeQuery()) {
                while (found.next()) {
                    resultSets.put(found.getInt(1), found.getString(2));
                }
            }
        } catch (SQLException e) {
            // the call handed back no result sets
        }
        // The first result set returned has index 1.
        current = 1;
    }

    /**
     * Forward-only result sets; the upper-case setting is the one getResultSet(String) and
     * handle(Method, Object[], String) use.
     */
    public StoredProcedureSimulator(CalledProcedure procedure, List<RecordedInvocation> invocations, ConnectionHandler handler,
            boolean upperCaseNames) throws SQLException {
        this(procedure, invocations, handler, 0);
        this.upperCaseNames = upperCaseNames;
    }

    /** The output parameters of the learned call by JDBC index, with their names. */
    public Map<Integer, String> getOutParameters() throws SQLException {
        Map<Integer, String> outParameters = new TreeMap<>();
        try (Statement columns = handler.getVirtualConnection().createStatement();
                ResultSet none = columns.executeQuery("SELECT * FROM " + path(table) + " WHERE 1 = 0")) {
            ResultSetMetaData metaData = none.getMetaData();
            for (int column = 1; column <= metaData.getColumnCount(); column++) {
                String name = metaData.getColumnName(column).toUpperCase();
                if (name.startsWith("OUT_")) {
                    // JDBC index = position in parameterNames + 1, plus 1 when a return value
                    // takes index 1. For [A, B] with a return value, OUT_B gets 3.
                    outParameters.put(parameterNames.indexOf(name.substring(4)) + 1 + (procedure.isReturnExpected() ? 1 : 0), name.substring(4));
                }
            }
        }
        return outParameters;
    }

    public ResultSet getResultSet(String virtualConnectionURL) throws SQLException {
        return getResultSet(virtualConnectionURL, upperCaseNames);
    }

    /** As handle(Method, Object[], String, boolean), with any other failure given as an SQLException. */
    public Object handle(Method method, Object[] args, String virtualConnectionURL) throws SQLException {
        try {
            return handle(method, args, virtualConnectionURL, upperCaseNames);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    public void close() {
        for (Statement statement : opened) {
            DbHelper.closeStatement(statement);
        }
        opened.clear();
    }

    /** What execute answers: true when the call's first result is a result set. */
    public boolean getResult() {
        // True only when a result set with index 1 was learned.
        return resultSets.containsKey(1);
    }

    /** What executeUpdate answers: calls keep no update count. */
    public Object getUpdateCount() {
        return 0;
    }

    /**
     * The current result set, or null when there is none.
     *
     * @param upperCaseNames true when the vendor's names are upper-cased for the simulation database
     */
    public ResultSet getResultSet(String virtualConnectionURL, boolean upperCaseNames) throws SQLException {
        // Null once getMoreResults has moved past the last learned result set.
        return resultSets.containsKey(current) ? open(resultSets.get(current)) : null;
    }

    /** Answers a call made on the statement after it was executed. */
    public Object handle(Method method, Object[] args, String virtualConnectionURL, boolean upperCaseNames) throws Exception {
        switch (method.getName()) {
        case "getResultSet":
            return getResultSet(virtualConnectionURL, upperCaseNames);
        case "getMoreResults":
            // The index still advances past the last result set, and getResultSet then gives null.
            current++;
            return resultSets.containsKey(current);
        case "getUpdateCount":
            return -1;
        case "wasNull":
            return lastWasNull;
        case "getWarnings":
        case "clearWarnings":
        case "getGeneratedKeys":
            return null;
        default:
            break;
        }
        int position;
        // An index is turned into a parameter position. With a return value, index 1 becomes 0,
        // the return value.
        if (args[0] instanceof Integer) {
            position = (Integer) args[0] - (procedure.isReturnExpected() ? 1 : 0);
        } else {
            position = parameterNames.indexOf(LearnStoredProcedureTask.parameterName((String) args[0])) + 1;
        }
        // A cursor parameter at position p is kept under key -1-p, so position 2 is under -3. It
        // is checked before the range check.
        if (resultSets.containsKey(-1 - position)) {
            lastWasNull = false;
            return open(resultSets.get(-1 - position));
        }
        // Position 0 is the return value. 1 to parameterNames.size() are the parameters.
        if (position < 0 || position > parameterNames.size()) {
            throw new SQLException("Stored procedure " + procedure + " has no parameter " + args[0]);
        }
        String column = position == 0 ? LearnStoredProcedureTask.RESULT_CODE : "OUT_" + parameterNames.get(position - 1);
        Object[] columnArgs = args.clone();
        // The query selects a single column, so the getter is called with column 1. For example,
        // getString(String) becomes getString(int), and getObject(String, Class) becomes
        // getObject(int, Class).
        columnArgs[0] = 1;
        Class<?>[] types = method.getParameterTypes().clone();
        types[0] = int.class;
        try (PreparedStatement query = handler.getVirtualConnection().prepareStatement("SELECT "
                + handler.getSimulationVendorSupport().quoteIfNeeded(column) + " FROM " + path(table) + " WHERE PROC_RESULT_ID = ?")) {
            query.setInt(1, resultId);
            try (ResultSet row = query.executeQuery()) {
                row.next();
                // the getter of the same name reads the kept value as the application asks for it
                Object value = ResultSet.class.getMethod(method.getName(), types).invoke(row, columnArgs);
                lastWasNull = row.wasNull();
                return value;
            }
        } catch (InvocationTargetException e) {
            // The getter's own exception is rethrown, not the reflection wrapper.
            throw (Exception) e.getCause();
        }
    }

    /** The learned rows of a result set table, in their order, without the driver's own columns. */
    private ResultSet open(String table) throws SQLException {
        Connection virtual = handler.getVirtualConnection();
        StringJoiner columns = new StringJoiner(", ");
        try (Statement query = virtual.createStatement(); ResultSet none = query.executeQuery("SELECT * FROM " + path(table) + " WHERE 1 = 0")) {
            ResultSetMetaData metaData = none.getMetaData();
            for (int column = 1; column <= metaData.getColumnCount(); column++) {
                // Columns starting with COM_IBM_ are the driver's own and are not shown to the
                // application.
                if (!metaData.getColumnName(column).toUpperCase().startsWith("COM_IBM_")) {
                    columns.add(handler.getSimulationVendorSupport().quoteIfNeeded(metaData.getColumnName(column)));
                }
            }
        }
        // Ordered by the kept row number, so rows come back in the order they were learned.
        PreparedStatement rows = virtual.prepareStatement("SELECT " + columns + " FROM " + path(table) + " ORDER BY "
                + LearnStoredProcedureTask.ROW_NUMBER, resultSetType, ResultSet.CONCUR_READ_ONLY);
        // The statement stays open while its result set is in use. close() releases it.
        opened.add(rows);
        return rows.executeQuery();
    }

    private String path(String table) {
        return DbHelper.createFullDbPath(handler.getVirtualDBSchema(), table);
    }
}
