package com.talnoro.gotno.jdbc.fsm.learn;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.DbHelper;
import com.talnoro.ghv.jdbc.common.DriverConstants;
import com.talnoro.ghv.jdbc.common.StoredProcedureStrategy;
import com.talnoro.ghv.jdbc.common.TableHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.InputStream;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Learns one executed stored procedure call into the simulation schema. COM_IBM_STPR names, for
 * each procedure, its table: a row a call, under a result id, with the IN_ values it was given, the
 * OUT_ values it gave and its RESULT_CODE (return value). Each result set the call handed back is a
 * table of its own, listed in COM_IBM_STPR_RESULTSETS by result id and index: 1, 2... in the order
 * they came, -1-position for a cursor parameter.
 */
public class LearnStoredProcedureTask {

    /**
     * Each procedure's table in COM_IBM_STPR holds one row per learned call of that procedure.
     */
    public static final String PROCEDURES_TABLE = "COM_IBM_STPR";
    public static final String RESULT_SETS_TABLE = "COM_IBM_STPR_RESULTSETS";
    public static final String RESULT_CODE = "RESULT_CODE";
    public static final String ROW_NUMBER = "COM_IBM_ROW_NUM";
    private static final String RESULT_TABLE_PREFIX = "COM_IBM_STPR_RESULT_";

    private static final Logger log = LoggerFactory.getLogger(LearnStoredProcedureTask.class.getName());

    private final CalledProcedure procedure;
    private final ConnectionHandler handler;
    private final Statement statement;
    private final List<RecordedInvocation> invocations;
    private final List<String> parameterNames = new ArrayList<>();
    /**
     * Empty until setCLIPVariables is called, so by default no output value is filled in from
     * program variables.
     */
    private Map<Integer, CLIPVariable> clipVariables = new HashMap<>();

    /**
     * @param statement the executed call on the real database
     * @param invocations the calls that set its parameters
     */
    public LearnStoredProcedureTask(CalledProcedure procedure, ConnectionHandler handler, Statement statement,
            List<RecordedInvocation> invocations) {
        this.procedure = procedure;
        this.handler = handler;
        this.statement = statement;
        // This is a copy, so later changes to the caller's list do not change what is learned.
        this.invocations = new ArrayList<>(invocations);
    }

    /**
     * Keeps the call's parameters and return value.
     *
     * @return the call's result id, or -1 when it could not be learned (which is reported)
     */
    public int call() throws SQLException {
        try {
            Connection virtual = handler.getVirtualConnection();
            VendorSupport simulation = handler.getSimulationVendorSupport();
            // PROC_RESULT_ID comes first. readParameters then adds RESULT_CODE and the IN_ and
            // OUT_ columns in the order the parameters are reported.
            StringJoiner columns = new StringJoiner(", ", " (", ")").add("PROC_RESULT_ID INTEGER NOT NULL");
            Map<String, Object> values = new HashMap<>();
            // This must run before applyCLIPVariables, because it fills parameterNames and puts
            // the OUT_ keys whose null values the program variables may replace.
            readParameters(columns, values, simulation);
            applyCLIPVariables(values);

            // The table is created only on the procedure's first call. A later call reuses it as
            // it stands.
            String table = procedureTable(virtual, columns.toString());
            int resultId = nextResultId(virtual);
            StringJoiner names = new StringJoiner(", ", "(", ")").add("PROC_RESULT_ID");
            StringJoiner marks = new StringJoiner(", ", "(", ")").add("?");
            List<Object> row = new ArrayList<>();
            // Names and values come from one pass over the map, so the nth column always pairs
            // with the nth value. The order between calls does not matter.
            for (Map.Entry<String, Object> value : values.entrySet()) {
                names.add(simulation.quoteIfNeeded(value.getKey()));
                marks.add("?");
                row.add(value.getValue());
            }
            try (PreparedStatement insert = virtual.prepareStatement("INSERT INTO " + path(table) + names + " VALUES " + marks)) {
                insert.setInt(1, resultId);
                for (int i = 0; i < row.size(); i++) {
                    // Placeholder 1 holds the result id, so the map's values start at placeholder
                    // 2.
                    insert.setObject(i + 2, row.get(i));
                }
                insert.executeUpdate();
            }
            handler.emitNotification(DriverConstants.LOG_INFO_TYPE, "Learned call " + resultId + " of stored procedure " + procedure);
            return resultId;
        } catch (SQLException e) {
            log.log(Level.WARNING, e, "Failed to learn stored procedure %s", procedure);
            handler.emitNotification(DriverConstants.LOG_WARN_TYPE, "Failed to learn stored procedure " + procedure, e);
            return -1;
        }
    }

    /**
     * Creates the simulation table for one result set of the call and lists it.
     *
     * @param index the result set's place: 1, 2... or -1-position for a cursor parameter
     * @param resultSetType the result set's type (its rows are kept as the application reads them)
     * @return the table's name, which the result set's rows go into
     */
    public String createResultSetTable(ResultSet resultSet, int resultId, int index, int resultSetType) throws Exception {
        Connection virtual = handler.getVirtualConnection();
        VendorSupport simulation = handler.getSimulationVendorSupport();
        // For result id 7, index 2 gives COM_IBM_STPR_RESULT_7_2. Index -3 (a cursor at position
        // 2) gives COM_IBM_STPR_RESULT_7_O3.
        String table = RESULT_TABLE_PREFIX + resultId + "_" + (index < 0 ? "O" + -index : String.valueOf(index));
        ResultSetMetaData metaData = resultSet.getMetaData();
        // The row number column always comes last, after the result set's own columns.
        StringJoiner columns = new StringJoiner(", ", " (", ", " + ROW_NUMBER + " INTEGER)");
        for (int column = 1; column <= metaData.getColumnCount(); column++) {
            // Labels are used rather than names, so aliases given in the query become the column
            // names.
            columns.add(simulation.quoteIfNeeded(metaData.getColumnLabel(column)) + " " + TableHelper.columnType(metaData.getColumnType(column),
                    metaData.getColumnTypeName(column), metaData.getPrecision(column), metaData.getScale(column), simulation));
        }
        // If a table of this name already exists, it is kept and its columns are not checked.
        createIfMissing(virtual, table, columns.toString());
        createIfMissing(virtual, RESULT_SETS_TABLE, " (PROC_RESULT_ID INTEGER NOT NULL, PROC_RESULT_INDEX INTEGER NOT NULL, TABLE_NAME VARCHAR(255) NOT NULL)");
        try (PreparedStatement insert = virtual.prepareStatement("INSERT INTO " + path(RESULT_SETS_TABLE)
                + " (PROC_RESULT_ID, PROC_RESULT_INDEX, TABLE_NAME) VALUES (?, ?, ?)")) {
            insert.setInt(1, resultId);
            insert.setInt(2, index);
            insert.setString(3, table);
            insert.executeUpdate();
        }
        return table;
    }

    /** The procedure's parameter position the placeholder of a getter stands for (0: the return value). */
    public int findParameterArgPositionFromInvocationIndex(Integer index) {
        // With a return value, getter placeholder 3 is parameter 2 and placeholder 1 is 0, the
        // return value. Without one, the placeholder is the position.
        return procedure.isReturnExpected() ? index - 1 : index;
    }

    /** The procedure's parameter position of the named parameter, or -1 when it has none of that name. */
    public int findParameterArgPositionFromParamName(String name) {
        // parameterNames is filled only by call(), so before call() this always gives -1.
        // Positions are 1-based.
        int position = parameterNames.indexOf(parameterName(name));
        return position < 0 ? -1 : position + 1;
    }

    /**
     * The values the invocations set, by parameter name: a placeholder stands for the parameter of
     * its position (after the return value's placeholder, when there is one).
     */
    public static Map<String, Object> inputValues(List<RecordedInvocation> invocations, List<String> parameterNames, boolean returnExpected) {
        Map<String, Object> values = new HashMap<>();
        for (RecordedInvocation invocation : invocations) {
            String method = invocation.getMethod().getName();
            // Only setters with an index or name and a value count. Getters, registerOutParameter
            // and one-argument calls are skipped.
            if (!method.startsWith("set") || invocation.getArgumentSize() < 2) {
                continue;
            }
            Object key = invocation.getFirstArgument();
            String name = null;
            if (key instanceof Integer) {
                // With a return value, setInt(2, ...) names the first parameter (position 0).
                // Without one, setInt(1, ...) does.
                int position = (Integer) key - (returnExpected ? 2 : 1);
                // Placeholders outside the parameter list are dropped.
                name = position >= 0 && position < parameterNames.size() ? parameterNames.get(position) : null;
            } else if (key instanceof String) {
                name = parameterName((String) key);
            }
            Object value = invocation.getArgument(1);
            if (name != null) {
                // The last setter for a name wins. setNull keeps null, since its second argument
                // is a type, not a value. Readers and streams are kept as null rather than read.
                values.put(name, method.equals("setNull") || value instanceof Reader || value instanceof InputStream ? null : value);
            }
        }
        return values;
    }

    /**
     * The values the calling program's variables hold for the call's parameters, by position (1 is
     * the first parameter); each gives the output value of its parameter when the statement gives
     * none.
     */
    public void setCLIPVariables(Map<Integer, CLIPVariable> clipVariables) {
        this.clipVariables = clipVariables;
    }

    private void applyCLIPVariables(Map<String, Object> values) {
        for (Map.Entry<Integer, CLIPVariable> variable : clipVariables.entrySet()) {
            int position = variable.getKey();
            // Positions are 1-based. Position 1 maps to OUT_ of parameterNames[0].
            String column = position >= 1 && position <= parameterNames.size() ? "OUT_" + parameterNames.get(position - 1) : null;
            // containsKey is needed because get also gives null for a missing key. An IN-only
            // parameter or a cursor has no OUT_ key, so it is never filled.
            if (column != null && values.containsKey(column) && values.get(column) == null) {
                values.put(column, variable.getValue().value);
            }
        }
    }

    /** A program variable given for a parameter; its value is what learning keeps (name and JDBC type only describe it). */
    public class CLIPVariable {
        private final String value;

        public CLIPVariable(String name, String value, int jdbcType) {
            this.value = value;
        }
    }

    /** A parameter name as the columns keep it: without a leading @, upper-cased. */
    public static String parameterName(String name) {
        // For example, "@Amount" becomes "AMOUNT".
        return (name.startsWith("@") ? name.substring(1) : name).toUpperCase();
    }

    /** Reads the procedure's parameters from the real database: their columns, input and output values. */
    private void readParameters(StringJoiner columns, Map<String, Object> values, VendorSupport simulation) throws SQLException {
        VendorSupport real = handler.getRealVendorSupport();
        List<String> outputs = new ArrayList<>();
        boolean returnValue = false;
        // The placeholders below are numbered in the order these rows come, so the rows must come
        // in parameter order.
        ResultSet parameters = real.findProcedureColumns(handler.getRealConnection(), procedure.getSchema(), procedure.getName());
        try {
            while (parameters.next()) {
                int kind = parameters.getInt("COLUMN_TYPE");
                int dataType = parameters.getInt("DATA_TYPE");
                String typeName = parameters.getString("TYPE_NAME");
                StoredProcedureStrategy strategy = real.getStoredProcedureStrategy(typeName);
                // A type with no strategy of its own uses the default one.
                strategy = strategy == null ? StoredProcedureStrategy.DEFAULT : strategy;
                String type = strategy.getColumnType(dataType, typeName, parameters.getInt("PRECISION"), parameters.getInt("SCALE"), simulation);
                // The return value is not a parameter. It is kept out of parameterNames, so it
                // never shifts their positions.
                if (kind == DatabaseMetaData.procedureColumnReturn) {
                    columns.add(RESULT_CODE + " " + type);
                    returnValue = true;
                    continue;
                }
                // Any other kind of column, such as a result column, is skipped and not counted.
                if (kind != DatabaseMetaData.procedureColumnIn && kind != DatabaseMetaData.procedureColumnInOut
                        && kind != DatabaseMetaData.procedureColumnOut) {
                    continue;
                }
                String name = parameters.getString("COLUMN_NAME");
                // An unnamed parameter is named by its 1-based position. The third one becomes P3.
                name = name == null ? "P" + (parameterNames.size() + 1) : parameterName(name);
                parameterNames.add(name);
                if (kind != DatabaseMetaData.procedureColumnOut) {
                    // the simulator finds a call by its inputs with =, which Derby refuses on a CLOB
                    boolean clob = simulation == VendorSupport.Derby && type.equals(simulation.getCLOBDataType());
                    columns.add(simulation.quoteIfNeeded("IN_" + name) + " " + (clob ? "VARCHAR(32672)" : type));
                }
                if (kind != DatabaseMetaData.procedureColumnIn) {
                    boolean cursor = strategy.isCursor(dataType, typeName);
                    // A cursor's output gets no value here. Its rows are learned as a result set
                    // with index -1-position.
                    columns.add(simulation.quoteIfNeeded("OUT_" + name) + " " + (cursor ? "INTEGER" : type));
                    outputs.add(cursor ? null : "OUT_" + name);
                } else {
                    // The null entry keeps one entry per parameter, so the placeholder count below
                    // stays aligned.
                    outputs.add(null);
                }
            }
        } finally {
            DbHelper.closeResultSet(parameters);
        }
        // This runs after the loop because inputValues needs the full parameterNames.
        for (Map.Entry<String, Object> input : inputValues(invocations, parameterNames, procedure.isReturnExpected()).entrySet()) {
            values.put("IN_" + input.getKey(), input.getValue());
        }
        // the return value's placeholder, when the call has one, comes before the parameters'
        if (returnValue && procedure.isReturnExpected()) {
            // RESULT_CODE is read only when the metadata reports a return value and the call
            // expects one. Its value is then at placeholder 1.
            values.put(RESULT_CODE, outputValue(1));
        }
        // With a return value, the first parameter's output is at placeholder 2.
        int placeholder = procedure.isReturnExpected() ? 2 : 1;
        for (String output : outputs) {
            if (output != null) {
                values.put(output, outputValue(placeholder));
            }
            placeholder++;
        }
    }

    private Object outputValue(int placeholder) {
        try {
            // A statement that is not a CallableStatement gives no outputs. The cast failing is
            // caught below.
            return ((CallableStatement) statement).getObject(placeholder);
        } catch (SQLException | ClassCastException e) {
            // not registered as an output by the application
            return null;
        }
    }

    /** The procedure's table, made and named in COM_IBM_STPR on its first call. */
    private String procedureTable(Connection virtual, String columns) throws SQLException {
        createIfMissing(virtual, PROCEDURES_TABLE, " (PROC_NAME VARCHAR(255) NOT NULL, PROC_TABLE_NAME VARCHAR(255) NOT NULL)");
        int procedures = 0;
        try (PreparedStatement query = virtual.prepareStatement("SELECT PROC_NAME, PROC_TABLE_NAME FROM " + path(PROCEDURES_TABLE));
                ResultSet known = query.executeQuery()) {
            while (known.next()) {
                procedures++;
                // The match ignores case because names are stored upper-cased below.
                if (known.getString(1).equalsIgnoreCase(procedure.getName())) {
                    return known.getString(2);
                }
            }
        }
        // With two procedures known, the new table is COM_IBM_STPR_3. Numbers follow the row count
        // of COM_IBM_STPR.
        String table = PROCEDURES_TABLE + "_" + (procedures + 1);
        createIfMissing(virtual, table, columns);
        try (PreparedStatement insert = virtual.prepareStatement("INSERT INTO " + path(PROCEDURES_TABLE) + " (PROC_NAME, PROC_TABLE_NAME) VALUES (?, ?)")) {
            insert.setString(1, procedure.getName().toUpperCase());
            insert.setString(2, table);
            insert.executeUpdate();
        }
        return table;
    }

    /** One more than the highest result id of any learned call, so that ids name one call in all procedures. */
    private int nextResultId(Connection virtual) throws SQLException {
        List<String> tables = new ArrayList<>();
        try (PreparedStatement query = virtual.prepareStatement("SELECT PROC_TABLE_NAME FROM " + path(PROCEDURES_TABLE));
                ResultSet known = query.executeQuery()) {
            while (known.next()) {
                tables.add(known.getString(1));
            }
        }
        int highest = 0;
        for (String table : tables) {
            try (PreparedStatement query = virtual.prepareStatement("SELECT MAX(PROC_RESULT_ID) FROM " + path(table));
                    ResultSet max = query.executeQuery()) {
                // MAX over an empty table is SQL NULL, which getInt reads as 0, so an empty table
                // leaves highest unchanged.
                highest = max.next() ? Math.max(highest, max.getInt(1)) : highest;
            }
        }
        return highest + 1;
    }

    private void createIfMissing(Connection virtual, String table, String columns) throws SQLException {
        // Any row returned means the table exists in the virtual schema.
        ResultSet existing = handler.getSimulationVendorSupport().findTable(virtual, handler.getVirtualDBSchema(), table);
        try {
            if (existing.next()) {
                return;
            }
        } finally {
            DbHelper.closeResultSet(existing);
        }
        try (Statement create = virtual.createStatement()) {
            create.execute("CREATE TABLE " + path(table) + columns);
        }
    }

    private String path(String table) {
        return DbHelper.createFullDbPath(handler.getVirtualDBSchema(), table);
    }
}
