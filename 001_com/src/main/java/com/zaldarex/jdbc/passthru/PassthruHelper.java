package com.zaldarex.jdbc.passthru;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.DbHelper;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.ghv.jdbc.common.parser.ITableIdentifier4Vendor;
import com.talnoro.ghv.jdbc.common.parser.TableIdentifier4VendorFactory;
import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.zaldarex.jdbc.config.DriverConfiguration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decides which simulated statements go through to the real database. With pass-through on, a
 * select (when tables pass through) or an insert, update or delete (when DML passes through) goes
 * through if one of its tables is missing from the simulation schema, and a call (when procedures
 * pass through) if its procedure was never learned. A select whose tables are all empty-result
 * tables goes through when the simulation finds no row.
 */
public class PassthruHelper {

    /**
     * The table in the simulation schema that holds learned procedures. If the table is absent, no
     * procedure counts as learned.
     */
    private static final String PROCEDURES_TABLE = "COM_IBM_STPR";

    private final DriverConfiguration configuration;

    /**
     * @param configuration the configuration in force; null passes nothing through
     */
    public PassthruHelper(DriverConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The statement parsed with the real database's rules, or null when it cannot be read. */
    public ITableIdentifier4Vendor parseSQL(ConnectionHandler handler, String sql) {
        // Parsed by the real database's grammar, since the statement was written for that
        // database, not for the simulation one.
        ITableIdentifier4Vendor identifier = TableIdentifier4VendorFactory.getTableIdentifier4Vendor(handler.getRealVendorSupport());
        return identifier.parse(sql, handler) ? identifier : null;
    }

    public boolean isPassthruRequired(Connection virtualConnection, VendorSupport simulationVendorSupport, String virtualSchema,
            ITableIdentifier4Vendor identifier) throws SQLException {
        // With no configuration, or with pass-through off as a whole, the answer is settled before
        // the statement type is looked at.
        if (configuration == null || !configuration.isPassthru()) {
            return false;
        }
        switch (identifier.getSQLStatementType()) {
        case ITableIdentifier4Vendor.SELECT:
            if (!configuration.isPassthruTables()) {
                return false;
            }
            break;
        case ITableIdentifier4Vendor.INSERT:
        case ITableIdentifier4Vendor.UPDATE:
        case ITableIdentifier4Vendor.DELETE:
            if (!configuration.isPassthruDML()) {
                return false;
            }
            break;
        case ITableIdentifier4Vendor.CALL:
            // A call is decided by its procedure alone and its tables are not checked. A call with
            // no identified procedure counts as not learned, so it goes through.
            return configuration.isPassthruProcedures()
                    && !isProcedureLearned(virtualConnection, simulationVendorSupport, virtualSchema, identifier.getReferencedStoredProcedure());
        // Other statement types have no switch of their own and fall to the table check below.
        default:
            break;
        }
        // One missing table is enough; a statement naming no table never goes through.
        for (IdentifiedTable table : identifier.getReferencedTableList()) {
            if (!foundInVirtual(virtualConnection, simulationVendorSupport, virtualSchema, table.getName())) {
                return true;
            }
        }
        return false;
    }

    public boolean doPassthruForEmptyResultSets(ITableIdentifier4Vendor identifier) {
        // A null configuration gives null here, so the condition below stops before configuration
        // is dereferenced.
        Collection<String> emptyResultTables = configuration == null ? null : configuration.getEmptyResultTables();
        if (emptyResultTables == null || !configuration.isPassthru() || identifier.getSQLStatementType() != ITableIdentifier4Vendor.SELECT
                || identifier.getReferencedTableList().isEmpty()) {
            return false;
        }
        for (IdentifiedTable table : identifier.getReferencedTableList()) {
            // Every table must be listed, in any case. One unlisted table keeps the select in the
            // simulation.
            if (emptyResultTables.stream().noneMatch(table.getName()::equalsIgnoreCase)) {
                return false;
            }
        }
        return true;
    }

    /** Upper-cases each occurrence of the table name in the SQL, with a dot next to it. */
    public String replaceTableNames(String sql, String tableName) {
        // Matches the name as a whole word, with or without a dot beside it. For "orders", "from
        // s.orders o" becomes "from s.ORDERS o", while "orders_x" stays as it is. The name is
        // quoted, so regex characters in it are taken literally.
        Matcher matcher = Pattern.compile("(?i)(\\b|\\.)" + Pattern.quote(tableName) + "(\\.|\\b)").matcher(sql);
        StringBuffer replaced = new StringBuffer(sql.length());
        while (matcher.find()) {
            // quoteReplacement stops a '$' or '\' in the match from being read as a group
            // reference.
            matcher.appendReplacement(replaced, Matcher.quoteReplacement(matcher.group().toUpperCase()));
        }
        return matcher.appendTail(replaced).toString();
    }

    private boolean isProcedureLearned(Connection virtualConnection, VendorSupport simulationVendorSupport, String virtualSchema,
            CalledProcedure procedure) throws SQLException {
        if (procedure == null || !foundInVirtual(virtualConnection, simulationVendorSupport, virtualSchema, PROCEDURES_TABLE)) {
            return false;
        }
        // The schema and table name are built into the SQL, and only the procedure name is bound.
        // UPPER on both sides makes the match ignore case.
        String sql = "SELECT PROC_NAME FROM " + DbHelper.createFullDbPath(virtualSchema, PROCEDURES_TABLE) + " WHERE UPPER(PROC_NAME) = ?";
        try (PreparedStatement query = virtualConnection.prepareStatement(sql)) {
            query.setString(1, procedure.getName().toUpperCase());
            try (ResultSet found = query.executeQuery()) {
                return found.next();
            }
        }
    }

    /** Looks for the table as named, then upper-cased. */
    private boolean foundInVirtual(Connection virtualConnection, VendorSupport simulationVendorSupport, String virtualSchema, String name)
            throws SQLException {
        // A name already in upper case is looked up twice, and both lookups give the same answer.
        for (String candidate : new String[] { name, name.toUpperCase() }) {
            ResultSet tables = simulationVendorSupport.findTable(virtualConnection, virtualSchema, candidate);
            try {
                if (tables.next()) {
                    return true;
                }
            } finally {
                // Closed in finally, so the result set is released even when next() throws.
                DbHelper.closeResultSet(tables);
            }
        }
        return false;
    }
}
