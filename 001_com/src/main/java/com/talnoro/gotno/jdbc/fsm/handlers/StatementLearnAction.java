/*
 * Learns one recorded JDBC statement against a simulation database. It takes the statement's SQL
 * and finds the tables and sequences it touches: from the ALTER/DROP text for DDL, or through a
 * vendor table identifier otherwise. It copies their definitions, selected rows and sequences from
 * the real database into the virtual schema, then replays the recorded constructor and calls on a
 * virtual connection. call() runs doWork and then closes whatever connections the lazy getters
 * opened. A static map holds one LearnedState per connection key, so each table, sequence and
 * statement text is learned once per key until StateListener or resetAllLearnedState drops it.
 */
package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.ColumnDefinition;
import com.talnoro.ghv.jdbc.common.ConnectionHandlerInterface;
import com.talnoro.ghv.jdbc.common.DbHelper;
import com.talnoro.ghv.jdbc.common.DriverConstants;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.Mode;
import com.talnoro.ghv.jdbc.common.SQLProcessor;
import com.talnoro.ghv.jdbc.common.SimpleReport;
import com.talnoro.ghv.jdbc.common.TableHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.ghv.jdbc.common.parser.ITableIdentifier4Vendor;
import com.talnoro.ghv.jdbc.common.parser.TableIdentifier4VendorFactory;
import com.talnoro.gotno.jdbc.fsm.learn.CopyRowsTask;
import com.talnoro.gotno.jdbc.fsm.learn.CopySequenceTask;
import com.talnoro.gotno.jdbc.fsm.learn.CopyTableTask;
import com.talnoro.gotno.jdbc.fsm.learn.SQLParameterExpander;
import com.zaldarex.jdbc.config.DriverConfiguration;
import com.zaldarex.jdbc.config.DriverConfigurationAgent;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.zaldarex.jdbc.config.DriverConfigurationListener;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.jsqlparser.JSQLParserException;

/**
 * Each instance keeps its own report and lazily opened connections in fields, and call() returns
 * that report once the work and the closing of connections are done.
 */
public class StatementLearnAction implements Callable<JDBCReport> {

    /**
     * Name of the virtual table that stores learned SQL texts in a single CLOB column STATEMENT.
     * The same name is also put into the LearnedState table set, which marks that the table has
     * already been checked or created for the key.
     */
    private static final String COM_IBM_STATEMENTS = "COM_IBM_STATEMENTS"; //$NON-NLS-1$

    private static final Logger log = LoggerFactory.getLogger(StatementLearnAction.class.getName());

    /**
     * Shared by all instances and threads and keyed by ConnectionHandlerInterface.getKey();
     * entries are added by getLearnedState and removed by StateListener or resetAllLearnedState.
     */
    private static Map<String, LearnedState> learnedStateMap = new ConcurrentHashMap<String, LearnedState>();

    private final ConnectionHandlerInterface connection;
    /**
     * Recorded creation of the statement; doWork replays it on the virtual connection, and
     * _findSQL reads its first argument when the last call carries no SQL.
     */
    private final RecordedInvocation constructor;
    /**
     * Recorded calls on the statement in call order; _findSQL reads the last one, so the list must
     * not be empty.
     */
    private final List<RecordedInvocation> calls;

    // statement whose SQL selects the rows copied into the virtual tables, when set
    private RecordedInvocation dataPrefillingConstructor;
    /**
     * Calls paired with dataPrefillingConstructor, passed with it to _findSQL by
     * findDataPrefillingSQL.
     */
    private List<RecordedInvocation> dataPrefillingCalls;

    /**
     * Virtual schema taken from the handler at construction; copied tables, sequences, identity
     * restarts, the statements table and the replay all target it.
     */
    private final String schema;
    /**
     * Selects the LearnedState shared by every action created for the same key.
     */
    private final String key;

    /**
     * Both connections are opened on first use by their getters and closed and nulled in call().
     */
    private Connection realConnection;
    private Connection virtualConnection;

    private final JDBCReport report = new SimpleReport();

    /**
     * When true, doWork takes table or sequence names from the ALTER/DROP text instead of running
     * the vendor parser.
     */
    private boolean isDDLCall = false;

    /**
     * Per-thread flag; initialValue makes it read FALSE on threads that never ran doWork.
     */
    private static ThreadLocal<Boolean> learnActionThreadFlag = new ThreadLocal<Boolean>() {
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    /**
     * Learns the statement described by the recorded constructor invocation and the calls made on it.
     */
    public StatementLearnAction(ConnectionHandlerInterface connection,
            RecordedInvocation constructor, List<RecordedInvocation> calls) {
        this.connection = connection;
        this.constructor = constructor;
        this.calls = calls;
        this.schema = connection.getVirtualDBSchema();
        this.key = connection.getKey();
    }

    /**
     * @param ddlCall - true when the statement is a DDL statement
     *
     */
    public StatementLearnAction(ConnectionHandlerInterface chi, RecordedInvocation invocation, List<RecordedInvocation> list, boolean ddlCall) {
        // Delegates to the three-argument constructor, so schema and key are set the same way,
        // then marks the action as DDL.
        this(chi,invocation, list);
        this.isDDLCall = ddlCall;
    }

    /**
     * True only while doWork runs on the current thread, so code on that thread can tell it runs
     * inside a learn action.
     */
    public static boolean isLearnActionThread() {
        return learnActionThreadFlag.get();
    }

    /**
     * Caches the connection in the field; a null from the handler becomes an SQLException, so
     * callers never receive null.
     */
    private Connection getRealConnection() throws SQLException {
        log.log(Level.DEBUG, "Getting real connection");
        if (realConnection == null) {
            realConnection = connection.getRealConnectionForWorker();
            if (realConnection == null) {
                throw new SQLException("Failed to connect to the real database");
            }
        }
        log.log(Level.DEBUG, "Returning %s", realConnection);
        return realConnection;
    }

    /**
     * Same caching rule as getRealConnection; the cached connection is the one the replay uses and
     * the one call() closes.
     */
    private Connection getVirtualConnection() throws SQLException {
        log.log(Level.DEBUG, "Getting virtual connection");
        if (virtualConnection == null) {
            virtualConnection = connection.getVirtualConnectionForWorker();
            if (virtualConnection == null) {
                throw new SQLException("Failed to connect to the simulation database");
            }
        }
        log.log(Level.DEBUG, "Returning %s", virtualConnection);
        return virtualConnection;
    }

    /**
     * Not cached: each call asks the handler for a new connection, and the caller must close it,
     * as doWork and recordStatement do with quietlyClose.
     */
    private Connection createVirtualNonXAConnection() throws SQLException {
        log.log(Level.DEBUG, "Creating non XA virtual connection");
        Connection nonXAConnection = connection.getNonXAVirtualConnectionForWorker();
        if (nonXAConnection == null) {
            throw new SQLException("Failed to connect to the simulation database");
        }
        log.log(Level.DEBUG, "Returning %s", nonXAConnection);
        return nonXAConnection;
    }

    @Override
    public JDBCReport call() throws Exception {
        // The finally closes both connections even when doWork throws. Close failures are only
        // logged, so the second connection is still closed and doWork's exception still
        // propagates.
        try {
            doWork();
        } finally {
            if (virtualConnection != null) {
                try {
                    virtualConnection.close();
                } catch (Exception e) {
                    log.log(Level.WARNING, "Caught exception closing virtual connection", virtualConnection);
                }
                // Nulling the field lets the getter open a new connection if the instance is
                // called again.
                virtualConnection = null;
            }
            if (realConnection != null) {
                try {
                    realConnection.close();
                } catch (Exception e) {
                    log.log(Level.WARNING, "Caught exception closing real connection", realConnection);
                }
                realConnection = null;
            }
        }
        // Also returned when doWork ends early on SQL it could not parse; the report then holds
        // nothing from copy tasks.
        return report;
    }

    private void doWork() throws Exception {
        // Set before any work and reset in the outer finally, so the flag is FALSE again even when
        // learning throws.
        learnActionThreadFlag.set(Boolean.TRUE);
        try {
            VendorSupport realVendorSupport;

            List<IdentifiedTable> referencedTableList = new ArrayList<IdentifiedTable>();
            List<IdentifiedTable> referencedSequenceList = new ArrayList<IdentifiedTable>();
            List<IdentifiedTable> subqueryTables = new ArrayList<IdentifiedTable>();

            // this is the SQL to be learnt/copied
            String sql = findSQL();
            // sql is the text to learn: the last call's first argument or the expanded constructor
            // SQL.
            log.log(Level.DEBUG, "Learning %s", sql);
            int statementType;

            // Assigned to the field so that call() closes it afterwards.
            realConnection = getRealConnection(); // we connect with the real database
            realVendorSupport = VendorSupport.getVendorSupport(realConnection);
            // This local shadows the field. Swapping the local for a non-XA connection below
            // leaves the field's connection for the replay and for call() to close.
            Connection virtualConnection = getVirtualConnection();
            VendorSupport vs = VendorSupport.getVendorSupport(virtualConnection);

            // Stays UNKNOWN until a branch sets it; the retry check below compares against this
            // value.
            statementType = ITableIdentifier4Vendor.UNKNOWN;

            //
            // *** CASE 1 : is a DDL statement ***
            // the table or sequence name is taken from an ALTER/DROP statement text
            //
            if (this.isDDLCall) {

                // *** LEARN DDL STATEMENT ***

                String[] split = sql.trim() .replaceAll("[ ]+", " ").split(" ");
                // Spaces are collapsed before splitting. For example, "ALTER  TABLE app.orders ADD
                // c INT" gives ["ALTER","TABLE","app.orders",...], so the table is orders in
                // schema app. Tabs and newlines are not collapsed.
                if (split.length >= 3
                        && ("alter".equals(split[0].toLowerCase()) || "drop".equals(split[0].toLowerCase()))
                        && ("sequence".equals(split[1].toLowerCase()) || "table".equals(split[1].toLowerCase()))) {
                    IdentifiedTable idTable = null;
                    String tableName = split[2];
                    String schema = null;
                    // Only the first two dot-separated parts are kept, so "a.b.c" yields schema a
                    // and table b.
                    if (tableName.contains(".")) {
                        String[] nameParts = tableName.split("\\.");
                        schema = nameParts[0];
                        tableName = nameParts[1];
                    }
                    String encodedTableName = realVendorSupport.handleName(tableName);
                    if (schema != null) {
                        schema = realVendorSupport.handleName(schema);
                    }
                    // The vendor-encoded name is passed as both name arguments of IdentifiedTable.
                    idTable = new IdentifiedTable(encodedTableName, encodedTableName, schema);
                    if ("sequence".equals(split[1].toLowerCase())) {
                        referencedSequenceList.add(idTable);
                    } else { // TABLE
                        referencedTableList.add(idTable);
                    }
                }
                // Set even when the text did not match ALTER/DROP TABLE/SEQUENCE; both lists are
                // then empty, and only statement recording and replay follow.
                statementType = 16; // DDL
            }
            else {

                //
                // *** CASE 2 : DML statement
                //

                ITableIdentifier4Vendor tableIdentifier = TableIdentifier4VendorFactory.getTableIdentifier4Vendor(
                        realVendorSupport);

                // CROSS JOIN statements are not parsed with the real vendor's parser on Oracle compatible databases
                boolean wasParsed;
                // On an Oracle-compatible real database, SQL containing CROSS JOIN (any case, any
                // whitespace) skips the first parse and is treated as unparsed.
                if (realVendorSupport.isOracleCompatible(realConnection)
                        && sql.matches("(?i).*CROSS\\s+JOIN.*")) {
                    wasParsed = false;
                } else {
                    wasParsed = tableIdentifier.parse(sql, connection);
                }

                if (wasParsed == false) {
                    // retry with the Oracle parser when the statement type could not be determined
                    if (realVendorSupport.isOracleCompatible(realConnection)) {
                        // The Oracle parser is tried only when the first identifier left the
                        // statement type at UNKNOWN.
                        if (tableIdentifier.getSQLStatementType() == statementType) {
                            tableIdentifier = TableIdentifier4VendorFactory.getTableIdentifier4Vendor(VendorSupport.Oracle);
                            wasParsed = tableIdentifier.parse(sql, connection);
                        }
                    }
                    if (wasParsed == false) {
                        // Returns without recording the statement, learning tables or replaying;
                        // call() still closes connections and returns the report.
                        return; // not heard of this
                    }
                }

                // subqueryTables is kept apart so that an insert copies rows only for tables its
                // subquery reads.
                referencedTableList.addAll(tableIdentifier.getReferencedTableList());
                subqueryTables.addAll(tableIdentifier.getSubqueryTableList());
                referencedSequenceList.addAll(tableIdentifier.getReferencedSequenceList());
                statementType = tableIdentifier.getSQLStatementType();
            }

            //
            // *** CASE 3 : ALL STATEMENTS **
            //

            // *** LEARN ALL STATEMENTS ****
            // get learned state for this connection
            LearnedState state = getLearnedState(key);
            // addStatement is true only the first time this exact text is seen for the key, so
            // each distinct string is stored once. Texts that differ only in whitespace or literal
            // values count as distinct.
            if (state.addStatement(sql)) {
                recordStatement(sql, state);
            }

            // LEARN REFERENCED DATABASE ENTITIES ***

            // determine whether need to open non XA connection - needed when any of the tables/sequences
            // have not been learned yet
            boolean nonXAConnOpened = false;
            // A non-XA connection is opened only when the virtual vendor demands one and some
            // table or sequence is still unlearned. These loops only check membership; the add
            // calls below do the marking.
            if (vs.requiresExplicitNonXAConnection(virtualConnection)) {
                boolean requiresNonXAConn = false;
                for (IdentifiedTable vTable : referencedTableList) {
                    if (!state.containsTable(vTable.getName())) {
                        requiresNonXAConn = true;
                        break;
                    }
                }
                for (IdentifiedTable vSequence : referencedSequenceList) {
                    // When a table already needs the connection, the first sequence ends the loop;
                    // with no sequences, the flag from the table loop stands.
                    if (!state.containsSequence(vSequence.getName()) || requiresNonXAConn) {
                        requiresNonXAConn = true;
                        break;
                    }
                }
                if (requiresNonXAConn) {
                    log.log(Level.INFO, "Creating NonXA Connection for table/sequence creation");
                    // Only the local variable is replaced; the field connection stays open for the
                    // replay.
                    virtualConnection = createVirtualNonXAConnection();
                    nonXAConnOpened = true;
                }
            }

            // The finally closes the non-XA connection even when copying throws, for example when
            // getRealConnection fails.
            try {
                // determine whether to create the table;
                // remember that insert, update, alterTable statements can also contain subselect statements
                for (IdentifiedTable idTable : referencedTableList) {

                    // *** LEARN TABLE AND PREFILL WITH DATA FROM REAL DATABASE **
                    // ** this also creates table if it doesn't exist **
                    if (state.addTable(idTable.getName())) { // only relearn if not already in the state
                        // addTable marks the table before copying, so a failed copy is reported
                        // once and not retried by later statements with the same key.
                        log.log(Level.DEBUG, "Creating virtual table %s", idTable);
                        try {

                            CopyTableTask copyTableTask = new CopyTableTask(idTable, schema, report,
                                    realVendorSupport, vs);
                            copyTableTask.copy(realConnection, virtualConnection, connection);
                        } catch (Exception e) {
                            String msg = "Failed to set up virtual table " + idTable;
                            connection.emitNotification(DriverConstants.LOG_ERROR_TYPE, msg, e);
                        }
                    }
                    // *** LEARN ROW ***
                    String rowRetrievalSQL = null;
                    // Type codes as ITableIdentifier4Vendor gives them: 1 select, 2 insert, bit 4
                    // update, 8 delete, 16 a call (or DDL split from the text above), 32 DDL. For a
                    // select the statement itself is handed to SQLProcessor as the row retrieval SQL.
                    if (statementType == ITableIdentifier4Vendor.SELECT) { // select: add the records it reads
                        // The SELECT's own text is the row query, processed by SQLProcessor before
                        // copying.
                        rowRetrievalSQL = sql;
                    } else if (this.dataPrefillingConstructor == null &&
                            ((statementType & ITableIdentifier4Vendor.UPDATE) == ITableIdentifier4Vendor.UPDATE // update
                            // getting the existing row for updates and deletes will ensure that update and delete learned
                            // statements will not throw exceptions
                            || (statementType == ITableIdentifier4Vendor.DELETE) // delete
                            || (statementType == ITableIdentifier4Vendor.INSERT && subqueryTables.contains(idTable)))) { // insert reading it in a subquery
                        // select all rows of the table
                        rowRetrievalSQL = "SELECT * FROM ";
                        // For example, an UPDATE on app.orders gives "SELECT * FROM app.orders";
                        // with no schema from the parser, the name stands alone.
                        if(idTable.getSchema() != null) {
                            rowRetrievalSQL = rowRetrievalSQL+idTable.getSchema()+".";  // if schema fetched from parser
                        }
                        rowRetrievalSQL = rowRetrievalSQL+idTable.getName();
                    } else if (this.dataPrefillingConstructor != null) {
                        // prefill from the data prefilling statement
                        rowRetrievalSQL = this.findDataPrefillingSQL();
                        // Prefilling SQL replaces the row query for any statement type, but the
                        // test below still decides whether rows are copied.
                        log.log(Level.DEBUG, "Obtaining data prefilling SQL %s", rowRetrievalSQL);
                    }

                    // Rows are copied only for select, delete, update, or an insert whose subquery
                    // uses this table. A plain insert never copies rows, even when prefilling SQL
                    // was found.
                    if (rowRetrievalSQL != null
                            && (statementType == ITableIdentifier4Vendor.SELECT
                            || statementType == ITableIdentifier4Vendor.DELETE
                            || (statementType & ITableIdentifier4Vendor.UPDATE) == ITableIdentifier4Vendor.UPDATE
                            || (statementType == ITableIdentifier4Vendor.INSERT && subqueryTables.contains(idTable)))) {
                        // this is the actual copy operation
                        try {
                                // Only SQLParseException from processQuery is caught here, as a
                                // warning; any other exception it throws ends doWork.
                                SQLProcessor.ProcessedQuery query = SQLProcessor.processQuery(rowRetrievalSQL,
                                        realVendorSupport, realConnection);
                                try {
                                    CopyRowsTask copyRowsTask = new CopyRowsTask(query, idTable, schema, report,
                                            realVendorSupport, vs);
                                    // A copy failure is reported as an error for this table, and
                                    // the loop goes on with the next table.
                                    copyRowsTask.copy(realConnection, virtualConnection, connection);
                                } catch (Exception ex) {
                                    String msg = MessageFormat.format(
                                            "Failed to copy rows into virtual table ''{0}'' due to exception ''{1}''. SQL: ''{2}''.",
                                            idTable.getName(), ex.getLocalizedMessage(), rowRetrievalSQL);
                                            connection.emitNotification(DriverConstants.LOG_ERROR_TYPE, msg, ex);
                                }
                        } catch (SQLProcessor.SQLParseException spe) {
                            String msg = MessageFormat.format(
                                    "Unable to copy rows into virtual table ''{0}'' as the statement is too complex. SQL: ''{1}''.",
                                    idTable.getName(), rowRetrievalSQL);
                            connection.emitNotification(DriverConstants.LOG_WARN_TYPE, msg);
                        }
                        ColumnDefinition columnDef = null;
                        // Identity values are synced only in this row-copy branch, even when the
                        // copy failed, and only for the first identity column found.
                        if ((columnDef = hasIdentityColumns(idTable)) != null) {
                            // calculate current index value for identity columns
                            // The table's own schema is used here, not the virtual schema, because
                            // this query runs against the real database.
                            Integer currentVal = getIdentityCurrentValue(getRealConnection(), idTable, columnDef, idTable.getSchema());
                            // set current index value for identity columns in virtual database
                            if (currentVal != null) {
                                // getVirtualConnection returns the field connection, not the
                                // non-XA local, so the restart runs on the connection used for the
                                // replay.
                                alterIdentityStartValue(getVirtualConnection(), schema, idTable, columnDef, currentVal);
                            }
                        }
                    }
                }
                // learn referenced sequences
                for (IdentifiedTable idTable : referencedSequenceList) {

                    // *** LEARN SEQUENCE FROM REAL DATABASE **
                    if (state.addSequence(idTable.getName())) {
                        try {
                            // addSequence marks the sequence before copying, so failures are
                            // reported once per key.
                            log.log(Level.DEBUG, "Creating virtual sequence %s", idTable);
                            CopySequenceTask copySequenceTask = new CopySequenceTask(idTable, schema, report,
                                    realVendorSupport, vs);
                            // getRealConnection returns the cached real connection opened at the
                            // start of doWork.
                            copySequenceTask.copy(getRealConnection(), virtualConnection, connection);
                            String msg = MessageFormat.format("Successfully set up virtual sequence {0}.{1}", schema, idTable
                                    .getName());
                            // The success notice is emitted only after copy returns without an
                            // exception.
                            connection.emitNotification(DriverConstants.LOG_INFO_TYPE, msg);
                        } catch (Exception e) {
                            String msg = MessageFormat.format("Failed to set up virtual sequence {0}.{1} due to exception ''{2}''",
                                    schema, idTable.getName(), e.getLocalizedMessage());
                            connection.emitNotification(DriverConstants.LOG_ERROR_TYPE, msg, e);
                        }
                    }
                }
            } finally {
                // Closed only when opened here; otherwise the local is the field connection, which
                // call() closes.
                if (nonXAConnOpened) {
                    quietlyClose(virtualConnection);
                }
            }

            Connection conn = getVirtualConnection();
            // The statement is re-created on the field virtual connection, in the virtual schema,
            // with both vendor supports.
            Object vStatementObject = constructor.replay(connection, conn, schema, realVendorSupport, vs, false);

            // replay the recorded calls against the virtual statement
            try {
                // Each call is replayed in recorded order on the virtual statement. A failing call
                // is logged and notified, and the remaining calls still run.
                for (RecordedInvocation call : calls) {
                    Object statementObject = null;
                    try {
                        // The notice is emitted once per call, before each replay.
                        String msg = "Creation sql: " + sql;
                        connection.emitNotification(DriverConstants.LOG_DEBUG_TYPE, msg);

                        statementObject = call.replay(connection, vStatementObject, schema, realVendorSupport, vs, false);

                    } catch (InvocationTargetException e) {
                        // InvocationTargetException is unwrapped, so the message and notice carry
                        // the exception thrown by the replayed method.
                        String msg = "RecordedInvocation replay failed for " + call.getMethod() + " - " + e.getCause().getMessage();
                        log.log(Level.WARNING, e.getCause(), msg);
                        connection.emitNotification(DriverConstants.LOG_WARN_TYPE, msg, e.getCause());
                    } catch (Exception e) {
                        String msg = "RecordedInvocation replay failed for " + call.getMethod() + " - " + e.getMessage();
                        log.log(Level.WARNING, e, msg);
                        connection.emitNotification(DriverConstants.LOG_WARN_TYPE, msg, e);
                    } finally {
                        // Result sets produced by replayed calls are closed at once; their
                        // contents are not read.
                        if (statementObject instanceof ResultSet) {
                            try {
                                ((ResultSet)statementObject).close();
                                statementObject = null;
                            } catch (Exception e) {
                                    log.log(Level.DEBUG, e, "Failed to close result set"); //$NON-NLS-1$
                            }
                        }
                    }
                }
            } finally {
                // The statement is closed after all calls, even when the loop throws.
                if (vStatementObject instanceof Statement) {
                    try {
                        ((Statement) vStatementObject).close();
                    } catch (Exception e) {
                        log.log(Level.DEBUG, e, "Failed to close statement");
                    }
                }
            }
        } finally {
            learnActionThreadFlag.set(Boolean.FALSE);
        }
    }

    /**
     * Restarts an identity column on the given connection's vendor; only DB2, Derby and DB2iSeries
     * are handled, and every other vendor or missing argument is a no-op. Example: vSchema S,
     * table T, column ID and currentVal 42 give "ALTER TABLE S.T ALTER ID RESTART WITH 42". An
     * SQLException is logged and not thrown.
     */
    private void alterIdentityStartValue(Connection conn, String vSchema, IdentifiedTable table,
            ColumnDefinition colDef, Integer currentVal) {
        if(currentVal==null || colDef==null || !colDef.isIdentity() || conn==null || table==null) {
            return; // nothing to do here
        }
        VendorSupport vs = VendorSupport.getVendorSupport(conn);
        switch(vs) {
        case DB2:
        case Derby:
        case DB2iSeries: 
            try {
                // A null schema leaves the table name unqualified.
                String prefix = vSchema==null?"":vSchema+".";
                String sql = "ALTER TABLE " + prefix + table.getName() + " ALTER " + colDef.getName() + " RESTART WITH " + currentVal;
                PreparedStatement ps = conn.prepareStatement(sql);
                ps.execute();
                ps.close();
            } catch (SQLException e) {
                log.log(Level.DEBUG, e, "Failed to close statement");
            }
            break;
        default: 
            // no action
        }
    }

    /**
     * Returns the value an identity column should restart with, read from the given connection, or
     * null when unknown. DB2 and DB2iSeries use MAX of the column plus the increment, but only
     * when the product version starts with DSN or SQL. Derby reads AUTOINCREMENTVALUE from its
     * catalogue with no increment added. Other vendors return null.
     */
    private Integer getIdentityCurrentValue(Connection conn, IdentifiedTable table, ColumnDefinition colDef, String vSchema) {
        if(colDef == null) {
            return null;
        }
        String schema = null;
        Integer startVal = null;
        VendorSupport vs = VendorSupport.getVendorSupport(conn);
        int k = 0; // identity increment step
        if(colDef.isIdentity()) {
            // A null increment counts as 0, so the restart value equals the current maximum.
            k = (colDef.getIdentityIncrementInterval()==null?0: colDef.getIdentityIncrementInterval());
        }
        switch(vs) {
        case DB2:
        case DB2iSeries: 
            try {
                if(conn!= null && conn.getMetaData()!=null) {
                    String dbPR = conn.getMetaData().getDatabaseProductVersion();
                    schema = vSchema==null?"":vSchema+".";
                    String getDMLTestSQL = null;
                    // now we determine the current value (CV)
                    if(dbPR!=null) {
                        if(dbPR.startsWith("DSN")) {
                            getDMLTestSQL = "SELECT MAX("+colDef.getName()+") FROM "+schema+table.getName();
                        } else if(dbPR.startsWith("SQL")) {
                            getDMLTestSQL = "SELECT MAX("+colDef.getName()+") FROM "+schema+table.getName();
                        }
                        // For any other version prefix the SQL stays null,
                        // getCurrentIdentityValueForSQL returns null, and so does this method.
                        startVal = getCurrentIdentityValueForSQL(conn,getDMLTestSQL);
                        if(startVal==null) {
                            return null;
                        }
                        // Example: MAX 41 with increment 5 gives 46.
                        startVal += k; // start at the current value plus the increment
                        return startVal;
                    }
                }
            } catch (SQLException e) {
                log.log(Level.DEBUG, e, "failed to get database metadata");
            }
            break;
        case Derby:
            {
                StringBuffer sb = new StringBuffer();
                // The table, schema and column names are embedded as string literals, each passed
                // through escapeLiteral.
                sb.append("SELECT AUTOINCREMENTVALUE FROM SYS.SYSCOLUMNS WHERE REFERENCEID IN (SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '"+escapeLiteral(table.getName())+"' ");
                if(vSchema!=null) {
                    sb.append("AND SCHEMAID IN (SELECT SCHEMAID FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = '"+escapeLiteral(vSchema)+"') ");
                }
                sb.append(") AND COLUMNNAME = '"+escapeLiteral(colDef.getName())+"'");
                return getCurrentIdentityValueForSQL(conn,sb.toString());
            }
        default:
            break;
        }
        return null; // unknown, so return null
    }

    // doubles single quotes so the value can be placed inside an SQL string literal
    private static String escapeLiteral(String value) {
        // Example: ORDER'S becomes ORDER''S; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs the given SQL and reads the first column of the first row as the current identity value.
     *
     * @param conn
     * @param selectCurrentValueSQL
     * @return integer value of the current value of that identity column or null if unknown
     */
    private Integer getCurrentIdentityValueForSQL(Connection conn, String selectCurrentValueSQL) {
        // Any SQLException, a statement without a result set, or an empty result set gives null.
        Integer startVal = null;
        if( conn == null || selectCurrentValueSQL == null) {
            return startVal;
        }
        PreparedStatement ps = null;
        ResultSet rs0 = null;
        try {
            ps = conn.prepareStatement(selectCurrentValueSQL);
            boolean check = ps.execute();
            // execute returns false when the statement yields an update count, so no value is
            // read.
            if(check) {
                rs0 = ps.getResultSet();
                if(rs0!=null && rs0.next()) {
                    // getString is read first because getInt returns 0 for SQL NULL; MAX over an
                    // empty table yields NULL, and this gives null, not 0.
                    Object result = rs0.getString(1); // index starts at 1
                    if(result == null) {
                        return startVal;
                    } else {
                        startVal = rs0.getInt(1);
                        return startVal;
                    }
                }
            }
        } catch (SQLException e) {
            // current value unknown
        } finally {
            if(rs0!=null) {
                try {
                    rs0.close();
                } catch (SQLException e) {
                    log.log(Level.DEBUG, e, "failed to close result set");
                }
            }
            if(ps!=null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    log.log(Level.DEBUG, e, "failed to close statement");
                }
            }
        }
        return startVal;
    }

    /**
     * Reads the real table's column definitions through TableHelper, using the table's own schema
     * and the real connection's URL. Returns the first identity column in list order, or null when
     * there is none or an SQLException occurs.
     */
    private ColumnDefinition hasIdentityColumns(IdentifiedTable table) {
        if (table == null) {
            return null;
        }
        String name = table.getName();
        String vSchema = table.getSchema();

        try {
            TableHelper th = new TableHelper();
            List<ColumnDefinition> cdList = th.findTableDefinition(getRealConnection(),name,vSchema,getRealConnection().getMetaData().getURL());
            if(cdList!=null) {
                for(ColumnDefinition cd : cdList) {
                    if(cd.isIdentity()) {
                        return cd;
                    }
                }
            }
        } catch (SQLException e) {
            log.log(Level.DEBUG,e,"Caught exception fetching column definitions");
            return null;
        }
        return null; // no identity column found
    }

    /**
     * Stores sql in the virtual statements table. Only the first call per LearnedState checks for
     * the table and creates it if missing. Failures are logged and not thrown, so learning goes
     * on.
     */
    private void recordStatement(String sql, LearnedState state) {

        Statement stmt = null;
        PreparedStatement pstmt = null;
        Connection conn = null;
        boolean nonXAConnectionOpened = false;
        try {
            conn = getVirtualConnection();
            // addTable with the statements table name is true once per key, so the existence check
            // and CREATE TABLE run only for the first recorded statement.
            if (state.addTable(COM_IBM_STATEMENTS)) {
                VendorSupport vs = VendorSupport.getVendorSupport(conn);
                // When a non-XA connection is required, it is used for both the CREATE and the
                // INSERT in this call.
                if (vs.requiresExplicitNonXAConnection(conn)) {
                    conn = createVirtualNonXAConnection();
                    nonXAConnectionOpened = true;
                }
                ResultSet rs = vs.findTable(conn, schema, COM_IBM_STATEMENTS);
                // No row from findTable means the table is absent, so it is created with the
                // vendor's CLOB type.
                if (rs.next() == false) {
                    String clobDataType = vs.getCLOBDataType();
                    stmt = conn.createStatement();
                    stmt.execute("CREATE TABLE " + DbHelper.createFullDbPath(schema, COM_IBM_STATEMENTS) + " ( STATEMENT " + clobDataType + " )");
                    stmt.close();
                    stmt = null;
                }
                rs.close();
            }
            // The text is bound as a parameter, so quotes in the SQL are stored as they are.
            pstmt = conn.prepareStatement("INSERT INTO " + DbHelper.createFullDbPath(schema, COM_IBM_STATEMENTS) + " VALUES (?)");
            pstmt.setString(1,sql);
            pstmt.execute();
            pstmt.close();
            pstmt = null;
        } catch (Exception e) {
            log.log(Level.ERROR,e,"Caught exception while recording statement");
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                    log.log(Level.DEBUG, e, "Caught exception closing statement");
                }
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception e) {
                    log.log(Level.DEBUG, e, "Caught exception closing statement");
                }
            }
            // Only the non-XA connection opened here is closed; the field connection is left for
            // call().
            if (nonXAConnectionOpened) {
                quietlyClose(conn);
            }
        }
    }

    /**
     * Any exception from close, including a null connection, is ignored.
     */
    private void quietlyClose(Connection conn) {
        try {
            conn.close();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * On first use of a key, creates the state and registers a StateListener, so a later mode
     * change drops this key's state.
     */
    public static LearnedState getLearnedState(String key) {
        LearnedState state = learnedStateMap.get(key);
        if (state == null) {
            log.log(Level.DEBUG, "Setting up learned state for key %s", key);
            state = new LearnedState();
            learnedStateMap.put(key, state);

            DriverConfigurationAgent agent = DriverConfigurationFactory.getAgent();
            agent.addListener(key, new StateListener(agent, key));
        }
        log.log(Level.DEBUG, "Current learned state for key %s is %s", key, state);
        return state;
    }

    private String findSQL() throws JSQLParserException {

        // Learning SQL comes from the recorded statement's own constructor and calls.
        return _findSQL(constructor, calls);
    }

    private String findDataPrefillingSQL() throws JSQLParserException {

        // Uses the prefilling pair, which doWork reaches only when dataPrefillingConstructor is
        // non-null.
        return _findSQL(dataPrefillingConstructor, dataPrefillingCalls);
    }

    /**
     * Precondition: subsequentCalls is non-empty; an empty list makes get(-1) throw
     * IndexOutOfBoundsException.
     */
    private String _findSQL(RecordedInvocation constructorInvocation, List<RecordedInvocation> subsequentCalls)
    {
        // the SQL is the first argument of the last call; when that is absent the constructor's SQL
        // is expanded with the parameters set by the calls
        String sql = (String) subsequentCalls.get(subsequentCalls.size() -
                1).getFirstArgument();

        if (sql == null) {
            // The constructor's first argument is the SQL with placeholders; the expander fills
            // them with the parameter values from the calls.
            String unparsedSQL = (String) constructorInvocation.getFirstArgument();
            SQLParameterExpander expander = new SQLParameterExpander(unparsedSQL, subsequentCalls, connection);
            sql = expander.getExpandedSQL();
        }
        return sql;
    }

    /**
     * Only the map is cleared; StateListeners stay registered, and the next getLearnedState for a
     * key builds fresh state.
     */
    public static void resetAllLearnedState() {
        learnedStateMap.clear();
    }

    /**
     * Drops a key's learned state when the driver mode changes, and unregisters itself when it
     * does.
     */
    private static class StateListener implements DriverConfigurationListener {

        private Mode lastKnownMode;
        private final DriverConfigurationAgent agent;
        private final String key;

        public StateListener(DriverConfigurationAgent agent, String key) {
            this.agent = agent;
            this.key = key;
        }

        @Override
        public void configurationUpdated(DriverConfiguration configuration) {
            // A null configuration counts as INACTIVE.
            Mode mode = Mode.INACTIVE;
            if (configuration != null) {
                mode = configuration.getMode();
            }

            // The first update only records the mode. Example: INACTIVE followed by another mode
            // removes the entry and this listener, and the next getLearnedState for the key builds
            // fresh state and a new listener.
            if (lastKnownMode == null) {
                lastKnownMode = mode;
            } else if (lastKnownMode != mode) {
                log.log(Level.DEBUG, "Dropping learned state for key %s", key);
                learnedStateMap.remove(key);
                agent.removeListener(key, this);
            }
        }
    }

    /**
     * Names learned for one key. Each add method returns true only when the name was new, which
     * doWork and recordStatement use to act once per name.
     */
    public static class LearnedState {

        /**
         * Holds bare names from IdentifiedTable.getName(), with no schema, plus the statements
         * table name.
         */
        private final Set<String> virtualisedTables = new HashSet<String>();
        private final Set<String> virtualisedSequences = new HashSet<String>();
        private final Set<String> learnedStatements = new HashSet<String>();
        /**
         * Stored procedure names; these have the same add and contains rule as the other sets.
         */
        private final Set<String> storedProcNotifications = new HashSet<String>();

        public boolean addTable(String tableName) {
            return virtualisedTables.add(tableName);
        }

        public boolean addSequence(String sequenceName) {
            return virtualisedSequences.add(sequenceName);
        }

        public boolean addStatement(String statement) {
            return learnedStatements.add(statement);
        }

        public boolean containsTable(String tableName) {
            return virtualisedTables.contains(tableName);
        }

        public boolean containsSequence(String sequenceName) {
            return virtualisedSequences.contains(sequenceName);
        }

        public boolean containsStoredProcNotification(String storedProcName) {
            return storedProcNotifications.contains(storedProcName);
        }

        public boolean addStoredProcNotification(String storedProcName) {
            return storedProcNotifications.add(storedProcName);
        }
    }
}
