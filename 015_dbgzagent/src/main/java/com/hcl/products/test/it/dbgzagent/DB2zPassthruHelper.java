/*
 * Decides, for one SQL statement, whether the agent should forward it to the real database instead
 * of answering from the virtual one. The constructor does all the work once. It passes the SQL
 * through DB2zAgentUtils.removeCurrentOfWhereClause and parses it with the real vendor's table
 * identifier. Only when passthru is enabled and the parsed statement type equals the caller's
 * expected type does it compute the three flags that the getters expose. The passthru decision
 * probes the virtual database through VendorSupport.findTable and, for CALL statements, a query on
 * COM_IBM_STPR, so these probes can throw SQLException out of the constructor.
 */
package com.hcl.products.test.it.dbgzagent;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.ghv.jdbc.common.parser.ITableIdentifier4Vendor;
import com.talnoro.ghv.jdbc.common.parser.TableIdentifier4VendorFactory;
import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DB2zPassthruHelper {
	private final Proxy.JDBCActivity activity;
	private boolean passthru = false;
	private boolean passthruEmptyResults = false;
	private boolean autoLearn = false;
	/**
	 * Stays -1 when passthru is disabled or parsing gives no identifier. It holds the parsed type
	 * even when that differs from the expected one, and in that case every flag stays false.
	 */
	private int sqlStatementType = -1;
	private final static String COM_IBM_STPR_TABLE_NAME = "COM_IBM_STPR";
	/**
	 * %s takes the schema prefix built in isProcedureEnabled, or an empty string, which leaves the
	 * table unqualified.
	 */
	private final static String SQL_GET_PROC = "SELECT UPPER(PROC_NAME) FROM %sCOM_IBM_STPR WHERE UPPER(PROC_NAME) = ?";

	private final static Logger log = LoggerFactory.getLogger(DB2zPassthruHelper.class.getName());

	public DB2zPassthruHelper(Proxy.JDBCActivity activity, DB2ConnectionHandler connection, String sql,
			int expectedStatementType) throws SQLException {
		// The cleaned text is what gets parsed and what the trace message shows, so the tables and
		// type come from the reduced SQL.
		sql = DB2zAgentUtils.removeCurrentOfWhereClause(sql);
		this.activity = activity;

		if (activity.getPassthruEnabled()) {
			ITableIdentifier4Vendor identifier = parseSQL(connection, sql);

			if (identifier != null) {
				sqlStatementType = identifier.getSQLStatementType();

				// A mismatch leaves passthru, passthruEmptyResults and autoLearn all false, so
				// callers see no passthru for statements of another type.
				if (sqlStatementType == expectedStatementType) {
					passthru = isPassthruRequired(connection.getVirtualConnection(),
							connection.getSimulationSupport(), connection.getVirtualDBSchema(),
							identifier);

					passthruEmptyResults = doPassthruForEmptyResultSets(identifier);

					autoLearn = doAutoLearn(sqlStatementType);
					if (log.isTraceEnabled()) {
						log.log(Level.TRACE,
								MessageFormat.format(GHMessages.DB2zPassthruHelper_0, passthru, passthruEmptyResults, sql));
					}
				}
			}
		}
	}

	// only SELECT statements are auto-learned
	private boolean doAutoLearn(int sqlStatementType) {
		if ((activity.getPassthruAutoLearn()) && (sqlStatementType == 1)) {
			return true;
		}
		return false;
	}

	public boolean isPassthru() {
		return passthru;
	}

	public boolean isAutoLearn() {
		return autoLearn;
	}

	public boolean isPassthruEmptyResults() {
		return passthruEmptyResults;
	}

	public int getSqlStatementType() {
		return sqlStatementType;
	}

	/**
	 * A SELECT needs table passthru and DML (types 2, 4, 8) needs DML passthru, otherwise the
	 * result is false at once. A CALL with procedure passthru on is settled by the procedure
	 * lookup alone. A CALL without it, and any other type, fall through to the table check.
	 */
	private boolean isPassthruRequired(Connection virtualConnection, VendorSupport virtualSupport,
			String virtualDbSchema, ITableIdentifier4Vendor identifier) throws SQLException {
		if (activity != null && activity.getPassthruEnabled()) {
			// switch on the SQL statement type
			switch (identifier.getSQLStatementType()) {
			case 1: // SELECT
				if (!activity.getPassthruTables()) {
					return false;
				}
				break;
			case 2: // DML
			case 4:
			case 8:
				if (!activity.getPassthruDML()) {
					return false;
				}
				break;
			case 16: // CALL
				// when procedure passthru is enabled, pass through procedures
				// that are not present in the virtual database
				if (activity.getPassthruProcedures()) {
					return isProcedureEnabled(virtualConnection, virtualDbSchema, virtualSupport, identifier);
				}
				break;
			default:
				break;
			}

			// Returns true as soon as one referenced table is missing from the virtual database. A
			// null or empty table set, or all tables found, gives false. Example: a SELECT joining
			// ORDERS (present) and AUDIT (absent) returns true when AUDIT is reached.
			Set<IdentifiedTable> tables = identifier.getReferencedTableList();
			if (tables != null) {
				for (IdentifiedTable table : tables) {

					// if we have one table that's not in the virtual database then passthru
					if (!foundInVirtual(virtualConnection, virtualSupport, virtualDbSchema, table)) {
						if (log.isTraceEnabled()) {
							log.log(Level.TRACE, MessageFormat.format(GHMessages.DB2zPassthruHelper_1, table.getName()));
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	// Returns true if procedure is NOT in VS, meaning should be passed through.
	private boolean isProcedureEnabled(Connection virtualConnection, String virtualDbSchema,
			VendorSupport virtualSupport, ITableIdentifier4Vendor identifier) throws SQLException {
		boolean exists = true;
		String schemaName = "";

		// The GHMessages separator is appended so that the query reads schema-qualified.
		if (virtualDbSchema != null && !virtualDbSchema.isEmpty()) {
			schemaName = virtualDbSchema + GHMessages.DB2zPassthruHelper_8;
		}

		CalledProcedure procName = identifier.getReferencedStoredProcedure();
		// With no referenced procedure or no name, exists stays true and the method returns false,
		// so the CALL is not passed through.
		if ((procName != null) && (procName.getName() != null)) {

			// if we don't even have a COM_IBM_STPR table in the virtual database then we
			// know we
			// won't find our procedure
			if (!foundInVirtual(virtualConnection, virtualSupport, virtualDbSchema,
					new IdentifiedTable(COM_IBM_STPR_TABLE_NAME, null, virtualDbSchema))) {
				exists = false;
			} else {
				// otherwise, check the procedure name.
				// note we don't check for parameters because COM_IBM_STPR
				// doesn't store them
				PreparedStatement statement = null;
				ResultSet resultSet = null;
				try {
					statement = virtualConnection.prepareStatement(String.format(SQL_GET_PROC, schemaName));
					// Both sides are upper-cased, so a call to myProc matches a stored MYPROC.
					statement.setString(1, procName.getName().toUpperCase());
					resultSet = statement.executeQuery();
					// if a result was found, we know the procedure name exists in the
					// COM_IBM_STPR table in VS
					exists = resultSet.next();
				} finally {
					if (resultSet != null) {
						resultSet.close();
					}
					if (statement != null) {
						statement.close();
					}
				}
			}
		}
		return !exists;
	}

	/**
	 * Looks the name up as written, then upper-cased if that fails; for example orders is tried,
	 * then ORDERS. The first result set is closed before the second replaces it. The finally block
	 * closes whichever is current and logs any close failure at DEBUG rather than throwing.
	 */
	private boolean foundInVirtual(Connection virtualConnection, VendorSupport virtualSupport, String virtualDbSchema,
			IdentifiedTable table) throws SQLException {
		boolean exists;
		ResultSet existingTables = null;

		try {
			existingTables = virtualSupport.findTable(virtualConnection, virtualDbSchema, table.getName());
			exists = existingTables.next();
			existingTables.close();

			if (!exists) {
				existingTables = virtualSupport.findTable(virtualConnection, virtualDbSchema,
						table.getName().toUpperCase());
				exists = existingTables.next();
			}
		} finally {
			try {
				if (existingTables != null) {
					existingTables.close();
				}
			} catch (SQLException e) {
				log.log(Level.DEBUG, e, e.getMessage());
			}
		}
		return exists;
	}

	/**
	 * True only for a SELECT whose every referenced table appears, ignoring case, in the
	 * configured empty-result list. Example: with the list "ORDERS, items", a SELECT on orders and
	 * ITEMS gives true, and adding CUSTOMERS gives false. No list, no referenced tables or another
	 * statement type gives false.
	 */
	private boolean doPassthruForEmptyResultSets(ITableIdentifier4Vendor identifier) {
		Collection<String> tables = expandEmptyResultTables(activity.getEmptyResultTables());
		if (activity != null && activity.getPassthruEnabled()) {
			if ((identifier.getSQLStatementType() == 1)) {

				if (tables != null && !tables.isEmpty()) {
					Set<IdentifiedTable> sqlTables = identifier.getReferencedTableList();

					if (sqlTables != null && !sqlTables.isEmpty()) {
						for (IdentifiedTable sqlTable : sqlTables) {
							boolean found = false;
							for (String table : tables) {
								if (table.equalsIgnoreCase(sqlTable.getName())) {
									found = true;
									break;
								}
							}
							if (!found) {
								return false;
							}
						}

						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Picks the identifier implementation for the real connection's vendor, then has it parse the
	 * SQL with the connection handler as context.
	 */
	private ITableIdentifier4Vendor parseSQL(ConnectionHandler connection, String sql) throws SQLException {
		ITableIdentifier4Vendor identifier = TableIdentifier4VendorFactory
				.getTableIdentifier4Vendor(connection.getRealVendorSupport());
		identifier.parse(sql, connection);
		return identifier;
	}

	private String replaceTableNames(CharSequence sql, String tableName) {
		String patternString = "(?i)(\\b|\\.)" + Pattern.quote(tableName) + "(\\.|\\b)";
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(sql);

		StringBuffer sb = new StringBuffer(sql.length());

		while (matcher.find()) {
			String match = matcher.group(0);
			matcher.appendReplacement(sb, Matcher.quoteReplacement(match.toUpperCase()));
		}
		matcher.appendTail(sb);

		return sb.toString();
	}

	private Collection<String> expandEmptyResultTables(String tablesStr) {
		List<String> tables = null;

		if (tablesStr != null) {
			// Whitespace around entries is dropped, so "A, B" yields "A" and "B". A
			// null string gives null.
			tables = new ArrayList<>(Arrays.asList(tablesStr.trim().split("\\s*,\\s*")));
			tables = tables.isEmpty() ? null : tables;
		}

		return tables;
	}
}
