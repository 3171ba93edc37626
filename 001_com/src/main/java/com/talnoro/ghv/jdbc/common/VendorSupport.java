/*
 * Maps each supported database vendor to the dialect details other code needs, with one enum
 * constant per vendor and overrides where a vendor differs. A connection is first unwrapped from
 * delegating and application-server wrappers, then matched to a constant by the prefix of its
 * class name; a driver class name can be matched the same way. The chosen constant then supplies
 * identifier quoting and name normalisation, type and column-attribute translation between
 * dialects, statements to get and set the current schema, synonym resolution, metadata lookups
 * with the argument order each driver expects, and delimiter removal for statements run on Derby.
 * Two caches keyed by connection URL are kept: a static one for whether DB2 runs on z/OS, and one
 * on the DB2 constant for Oracle compatibility mode, which vendor detection fills in.
 */
package com.talnoro.ghv.jdbc.common;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each constant takes, in constructor order, a class-name prefix, a driver class, a CLOB type, a
 * BLOB type, whether identifiers are quoted, and a display name. Both lookups walk values() in
 * declaration order and stop at the first prefix match, so reordering constants, or adding one
 * whose prefix is the start of another's, can change which vendor a class name maps to.
 */
public enum VendorSupport {
    DB2("com.ibm.db2", "com.ibm.db2.jcc.DB2Driver", "CLOB", "BLOB", true, "IBM DB2"),
    DB2iSeries("com.ibm.as400", "com.ibm.as400.access.AS400JDBCDriver", "CLOB", "BLOB", true, "IBM DB2 iSeries"),
    H2("org.h2", "org.h2.Driver", "CLOB", "BLOB", true, "H2 Database"),
    POSTGRE("org.postgresql", "org.postgresql.Driver", "TEXT", "BLOB-Not-Suppoorted!", false, "PostgreSQL"),
    MySQL("com.mysql", "com.mysql.jdbc.Driver", "LONGTEXT", "LONGBLOB", false, "MySQL"),
    /**
     * SQL Server is built with quoted identifiers off, so the inherited handleName only strips
     * surrounding quotes and never changes case for it.
     */
    MSSQLServer("com.microsoft.sqlserver.jdbc", "com.microsoft.sqlserver.jdbc.SQLServerDriver", "VARCHAR(MAX)", "VARBINARY(MAX)", false, "Microsoft SQL Server") {
        @Override
        public String handleName(String name) {
            // MSSQL names have ';' and some number added to the end of them during metadata calls, unfortunately
            if ((name != null) && (name.endsWith(";1"))) {
                logger.log(Level.TRACE, "Stripped procedure numbering from " + name);
                // Removing two characters drops exactly the ';1' suffix, e.g. 'GETORDERS;1'
                // becomes 'GETORDERS'; other suffixes such as ';2' are left alone.
                name = name.substring(0, name.length() - 2);
            }
            // The stripped name still goes through the common quote removal, so '"Proc";1' first
            // becomes '"Proc"' and then 'Proc'.
            return super.handleName(name);
        }

        @Override
        public String getCLOBDataType(String dbtype) {
            // Only an exact NVARCHAR, ignoring case, picks the Unicode form; null, 'NVARCHAR(50)'
            // or any other value gives VARCHAR(MAX).
            if (dbtype == null) {
                return "VARCHAR(MAX)";
            }

            if (dbtype.equalsIgnoreCase("NVARCHAR")) {
                return "NVARCHAR(MAX)";
            }

            return "VARCHAR(MAX)";
        }
    },
    /**
     * The jTDS driver gets the same CLOB choice as the Microsoft driver but not the ';1'
     * procedure-name stripping.
     */
    MSSQLServerJTDS("net.sourceforge.jtds.jdbc", "net.sourceforge.jtds.jdbc.Driver", "VARCHAR(MAX)", "VARBINARY(MAX)", false, "Microsoft SQL Server (JTDS)") {
        @Override
        public String getCLOBDataType(String dbtype) {
            if (dbtype == null) {
                return "VARCHAR(MAX)";
            }

            if (dbtype.equalsIgnoreCase("NVARCHAR")) {
                return "NVARCHAR(MAX)";
            }

            return "VARCHAR(MAX)";
        }
    },
    Oracle("oracle", "oracle.jdbc.OracleDriver", "CLOB", "BLOB", true, "Oracle Database") {
        @Override
        public boolean requiresExplicitNonXAConnection(Connection connection) {
            // Only this exact wrapper class answers true; a raw Oracle connection, or one already
            // unwrapped, needs no explicit non-XA preparation.
            if (connection.getClass().getName().equals("com.ibm.ws.rsadapter.jdbc.WSJdbcConnection")) {
                return true;
            }
            return false;
        }

        @Override
        public String getDriverClassName() {
            // Class.forName both checks that the current driver class is on the classpath and
            // loads it; on failure the older package name is tried, and null is returned when
            // neither loads, so callers must handle a null driver name for Oracle just as for
            // Default.
            try {
                Class.forName(super.getDriverClassName());
                return super.getDriverClassName();
            } catch (ClassNotFoundException e) {
                try {
                    Class.forName("oracle.jdbc.driver.OracleDriver");
                    return "oracle.jdbc.driver.OracleDriver";
                } catch (ClassNotFoundException e1) {
                    logger.log(Level.ERROR, e1, "Missing Oracle JDBC driver class from classpath");
                }
                return null;
            }
        }
    },
    Derby("org.apache.derby", "org.apache.derby.jdbc.ClientDriver", "CLOB", "BLOB", true, "Apache Derby"),
    /**
     * Default has no driver class, so getDriverClassName returns null for it; both lookups return
     * it explicitly when no prefix matches.
     */
    Default("xxx", null, "CLOB", "BLOB", true, "Unknown database");
    
    /**
     * The sized patterns capture the number between the parentheses as group 1, which mapDataType
     * passes to Integer.parseInt; they are used with matches(), so the whole type string must fit
     * the pattern, with only blanks around it.
     */
    private static final Pattern BINARY_PATTERN = Pattern.compile("\\s*BINARY\\s*\\((\\s*\\d+\\s*)\\)\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern VARBINARY_PATTERN = Pattern.compile("\\s*VARBINARY\\s*\\((\\s*\\d+\\s*)\\)\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern CHAR_FOR_BIT_PATTERN = Pattern.compile("\\s*CHAR\\s*\\((\\s*\\d+\\s*)\\)\\s*FOR\\s+BIT\\s+DATA\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern VARCHAR_FOR_BIT_PATTERN = Pattern.compile("\\s*VARCHAR\\s*\\((\\s*\\d+\\s*)\\)\\s*FOR\\s+BIT\\s+DATA\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern BLOB_PATTERN = Pattern.compile("\\s*BLOB\\s*\\((\\s*\\d+\\s*)\\)\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern CLOB_PATTERN = Pattern.compile("\\s*CLOB\\s*\\((\\s*\\d+\\s*)\\)\\s*", Pattern.CASE_INSENSITIVE);
    /**
     * Matches DATETIME, SMALLDATETIME and DATETIME2 with an optional precision, e.g.
     * 'datetime2(7)', all of which Derby receives as TIMESTAMP.
     */
    private static final Pattern DATETIME_PATTERN = Pattern.compile("\\s*(?:SMALL)?DATETIME2?\\s*\\(?\\s*\\d*\\s*\\)?\\s*", Pattern.CASE_INSENSITIVE);
    /**
     * At least one digit is required, so a bare 'TIME' does not match and passes through
     * unchanged, while 'TIME(3)' becomes TIME.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("\\s*TIME\\s*\\(?\\s*(\\d+)\\s*\\)?\\s*", Pattern.CASE_INSENSITIVE);
    /**
     * NULL_PATTERN is only tried when NOT NULL is absent, because it would also find the NULL
     * inside NOT NULL.
     */
    private static final Pattern NOTNULL_PATTERN = Pattern.compile("(?:NOT\\s+NULL)", Pattern.CASE_INSENSITIVE);
    private static final Pattern NULL_PATTERN = Pattern.compile("(?:NULL)", Pattern.CASE_INSENSITIVE);
    /**
     * Recognises the identity clause that getAIString emits for Derby and DB2; group 1 is the
     * START WITH value and the optional group is DB2's NO CACHE tail, so text produced for one of
     * these vendors can be parsed back and re-emitted for another.
     */
    private static final Pattern IDENTITY_PATTERN = Pattern.compile("(?:GENERATED\\s+BY\\s+DEFAULT\\s+AS\\s+IDENTITY\\s*\\(\\s*START\\s+WITH\\s*(\\s*\\d+\\s*)\\,\\s*INCREMENT\\s+BY\\s*\\d+\\s*(\\,\\s*NO\\s+CACHE)?\\s*\\))",
            Pattern.CASE_INSENSITIVE);
    /**
     * Fallback for looser forms: a bare IDENTITY, MySQL's AUTO_INCREMENT, or GENERATED AS
     * IDENTITY, each treated by mapColumnAttributes as starting at 1.
     */
    private static final Pattern IDENTITY_PATTERN2 = Pattern.compile("(?:IDENTITY)|(?:AUTO_INCREMENT)|(?:GENERATED\\s+AS\\s+IDENTITY)", Pattern.CASE_INSENSITIVE);
    private static final String EMPTY_STRING = "";
    private static final String SPACER = " ";
    /**
     * Matches a whole string wrapped in one pair of double quotes and captures the inside without
     * its edge blanks; removeExtraQuotes applies it repeatedly to peel nested pairs.
     */
    private static final Pattern STRIP_DOUBLEQUOTES_PATTERN = Pattern.compile("\"\\s*(.*?)\\s*\"");
    private static Logger logger = LoggerFactory.getLogger(VendorSupport.class.getName());
    static {
        try {
            oracleArray = Class.forName("oracle.sql.ARRAY");
        } catch (ClassNotFoundException e) {
            // Expected when the Oracle driver is not on the classpath
        }
    }

    private final String driverClassName;
    private final String classPrefix;
    private final String clobDataType;
    private final String blobDataType;
    private final boolean useQuotedIdentifiers;
    private final String description;
    /**
     * Per-constant cache of connection URL to whether the DB2 database runs in Oracle
     * compatibility mode; only the DB2 constant fills it, lazily, in setOracleCompatibility or
     * isOracleCompatible, and being on an enum constant it is shared by every caller.
     */
    private Map<String, Boolean> oracleCompatibility;

    private static Class<?> oracleArray;
    /**
     * Driver class names already reported as unrecognised, so getVendorSupport logs each one only
     * once.
     */
    private static HashSet<String> defaultVendors = new HashSet<String>();

    /**
     * Cache of connection URL to the answer from isOnZOS, shared by all constants;
     * ConcurrentHashMap rejects null keys, so callers must pass a non-null URL.
     */
    private static Map<String, Boolean> zOSConnections = new ConcurrentHashMap<String, Boolean>();
    
    /**
     * Enum constants are created before the class's other static fields are set, so the
     * constructor must not touch the patterns, logger or caches; it only stores its arguments.
     */
    private VendorSupport(final String classPrefix, final String driverClassName, final String clobDataType, final String blobDataType, final boolean useQuotedIdentifiers,
            final String description) {
        this.classPrefix = classPrefix;
        this.driverClassName = driverClassName;
        this.clobDataType = clobDataType;
        this.blobDataType = blobDataType;
        this.useQuotedIdentifiers = useQuotedIdentifiers;
        this.description = description;
    }
    
    @Override
    public String toString() {
        // Returns the display name, so string concatenation and logging show it rather than the
        // constant; use name() when the constant identifier is needed.
        return description;
    }

    /**
     * Get the fully qualified class name to be used when creating a database connection.
     * @return The fully qualified class name to be used when creating a database connection.
     */
    public String getDriverClassName() {
        return driverClassName;
    }
    
    /**
     * Whether the given connection, such as one wrapped by WebSphere, needs to be
     * explicitly prepared as a non-XA connection before it is used.
     * @param connection The connection to check
     * @return true if the connection required a non-XA connection.
     */
    public boolean requiresExplicitNonXAConnection(Connection connection) {
        return false;
    }
    
    /**
     * Removes one DelegateConnection layer and then, for the application-server wrapper class,
     * asks WSCallHelper.getNativeConnection through reflection for the driver's own connection, so
     * that the class-name prefixes in getVendorSupport see the vendor's class. Reflection keeps
     * the server classes optional; if they are missing or the call fails, the wrapper is returned
     * as is.
     */
    private static Connection unwrapConnection(final Connection connection0) {
        Connection connection = connection0;
        // The class name is read again after the DelegateConnection is unwrapped, so the WebSphere
        // check below tests the delegate's name, not the outer wrapper's.
        String className = connection.getClass().getName();
        logger.log(Level.DEBUG,"Original connection class %s", className);
        
        if (connection instanceof DelegateConnection) {
            // Only one layer is removed; a delegate that is itself a DelegateConnection is not
            // unwrapped further.
            connection =	((DelegateConnection) connection).getDelegate();
            className = connection.getClass().getName();
        }
        
        if (className.equals("com.ibm.ws.rsadapter.jdbc.WSJdbcConnection")) {
            try {
                Class<?> callhelper = Class.forName("com.ibm.websphere.rsadapter.WSCallHelper");
                Method getNativeConnection = callhelper.getMethod("getNativeConnection", Object.class);
                // getNativeConnection is static, hence the null target; the wrapper is replaced
                // only if the call returns without throwing.
                connection = (Connection)getNativeConnection.invoke(null, connection);
            } catch (Exception e) {
                logger.log(Level.DEBUG, e, "Unable to extract real data from WebSphere connection");
            }
        }
        
        return connection;
    }

    /**
     * Detects the vendor from the unwrapped connection's class name by prefix, in declaration
     * order. On a match setOracleCompatibility runs first, which only does work for DB2 and fills
     * its URL cache. A class still in the server wrapper package maps to DB2; anything else maps
     * to Default after one error log per class name.
     */
    public static VendorSupport getVendorSupport(final Connection connection0) {
        final Connection connection = unwrapConnection(connection0);
        
        String className = connection.getClass().getName();
        
        for (final VendorSupport vendorSupport : VendorSupport.values()) {
            if (className.startsWith(vendorSupport.classPrefix)) {
                vendorSupport.setOracleCompatibility(connection);
                return vendorSupport;
            }
        }

        // WebSphere-wrapped connections are assumed to be DB2
        if (className.startsWith("com.ibm.ws.rsadapter.jdbc")) {
            // Reached when the server wrapper could not be unwrapped above.
            return VendorSupport.DB2;
        }

        // HashSet.add returns false for a name already seen, which suppresses repeat logging.
        if(defaultVendors.add(className))
           logger.log(Level.ERROR, "Unrecognised JDBC driver vendor ''%s'', using default behaviour", className);
        
        return VendorSupport.Default;
    }

    /**
     * Best guess vendor support from driver class name.
     * @param driverClassName fully qualified driver class name.
     * @return vendor support (or {@link #Default} if unknown)
     */
    public static VendorSupport getFromDriverClassName(final String driverClassName) {
        // Unlike getVendorSupport this does no unwrapping and no compatibility probing, and null
        // gives Default. Example: 'com.mysql.cj.jdbc.Driver' starts with 'com.mysql', so MySQL is
        // returned.
        if (driverClassName != null) {
            for (final VendorSupport vendorSupport : VendorSupport.values()) {
                if (driverClassName.startsWith(vendorSupport.classPrefix)) {
                    return vendorSupport;
                }
            }
        }

        return VendorSupport.Default;
    }
    
    
    /**
     * Tests whether a type name is a cursor
     * 
     * @param dataType a name to test
     * @return <code>true</code> if it is
     */
    public static boolean isCursor(final String dataType) {
    	// Both names are compared ignoring case; null equals neither and so gives false.
    	if (!"CURSOR".equalsIgnoreCase(dataType) && !"SYS_REFCURSOR".equalsIgnoreCase(dataType)) return false;
    	return true;
    }

    /**
     * Switches the connection's default schema with a vendor-specific statement; MySQL uses
     * setCatalog instead. defaultSchema must be non-null, since equals is called on it. PostgreSQL
     * and Default build no statement and return quietly, SQL Server throws, and a failure running
     * the statements is logged as a warning and swallowed.
     */
    public void setDefaultSchema(final Connection connection, final String defaultSchema) throws SQLException {
        if (this == MySQL) {
            connection.setCatalog(defaultSchema);
            return;
        }

        // Check the current schema, and only change it if it's different
        if (defaultSchema.equals(getDefaultSchema(connection))) return;
        
        
        // Quoting follows quoteIfNeeded, so on Oracle 'app' becomes '"app"' and names a
        // case-sensitive schema, while 'APP' stays bare.
        String defaultSchemaString = quoteIfNeeded(defaultSchema);
        
        String statementString = null;
        String pathString = null;
        switch (this) {
        case Derby:
            statementString = "SET CURRENT SCHEMA = " + defaultSchemaString;
            break;
        case DB2:
        case DB2iSeries:
            statementString = "SET CURRENT SCHEMA = " + defaultSchemaString;
            // DB2 also sets CURRENT PATH to the same schema, run on the same statement right after
            // the schema change, so unqualified routine names resolve there too.
            pathString = "SET CURRENT PATH = " + defaultSchemaString;
            break;
        case H2:
        	statementString = "SET SCHEMA " + defaultSchemaString;
            break;
        case MSSQLServer:
        case MSSQLServerJTDS:
            throw new SQLException("The GH JDBC Driver is unable to set the schema name on a connection to MS SQL Server. Please use Integration Tester to set the simulation schema name to match the default schema for the simulation user.");
        case Oracle:
            statementString = "alter session set current_schema = " + defaultSchemaString;
            break;
        default:
            break;
        }

        logger.log(Level.DEBUG, "Setting user schema with sql: %s", statementString);
        // Reached for PostgreSQL and Default, after the null statement has been logged above.
        if (statementString == null) return;

        Statement statement = null;
        try {
            statement = connection.createStatement();
            statement.execute(statementString);
            if (pathString != null) {
                statement.execute(pathString);
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, ex, "Failed to set the schema name for a connection");
        } finally {
            DbHelper.closeStatement(statement);
        }
    }
    
    /**
     * Runs a one-row query for the session's current schema and returns its first column, or null
     * for Default, for a result with no row, or for any SQL error, which is logged rather than
     * thrown.
     */
    public String getDefaultSchema(final Connection connection) {
        String result = null;
        
        Statement statement = null;
        ResultSet resultSet = null;
        
        try {
            String statementString = null;
            switch (this) {
            case Derby:
                statementString = "select current schema from sysibm.sysdummy1";
                break;
            case DB2:
            case DB2iSeries:
                statementString = "select current_schema from sysibm.sysdummy1";
                break;
            case H2:
            	statementString = "call schema()";
                break;
            case MSSQLServer:
            case MSSQLServerJTDS:
            	statementString = "select SCHEMA_NAME()";
                break;
            case Oracle:
                statementString = "select sys_context('userenv','current_schema') from dual";
                break;
            case MySQL:
            	statementString = "select schema()";
            	break;
            case POSTGRE:
            	statementString = "select current_schema()";
            	break;
            default:
                break;
            }
            
            logger.log(Level.DEBUG, "Querying user schema with sql: %s", statementString);
            if (statementString == null) return null;

            statement = connection.createStatement();
            resultSet = statement.executeQuery(statementString);
            // The result of next() is not checked; with no row, getString throws SQLException and
            // the catch below leaves result null.
            resultSet.next();
            result = resultSet.getString(1);
            resultSet.close();
            statement.close();
            switch (this) {
            case DB2:
            case DB2iSeries:
                // DB2 values are trimmed, so a padded value still equals the name passed to
                // setDefaultSchema.
                result = result.trim();
                break;
            default:
            	break;
            }
        } catch (SQLException e) {
            logger.log(Level.ERROR, e, "Caught exception while querying user schema");
        } finally {
            // These closes cover the exception path, when the explicit closes above were skipped.
            DbHelper.closeResultSet(resultSet);
            DbHelper.closeStatement(statement);
        }
        
        return result;
    }
    
    /**
     * Does this vendor support schemas
     * @return true if schemas are supported, false otherwise.
     */
    public boolean supportsSchemas() {
        // Only Default reports no schema support.
        switch (this) {
        case Default:
            return false;
        default:
            return true;
        }
    }
    
    /**
     * Does this vendor support JDBC stored procedures
     * @return true if stored procedures are supported, false otherwise.
     */
    public boolean supportsProcedures() {
        // H2, Derby and Default report false; they are also the vendors for which
        // getStoredProcedureStrategy returns null.
        switch (this) {
        case DB2:
        case DB2iSeries:
        case MSSQLServer:
        case MSSQLServerJTDS:
        case Oracle:
    	case MySQL:
    	case POSTGRE:
            return true;
        default:
            return false;
        }
    }

    /**
     * Can the API assume different DB2 style overloaded procedures are allowed
     * @return true if DB2 style overloading is supported ( by name and param types ), false otherwise.
     */
    public boolean supportsOverloadedProcedures() {
        switch (this) {
            case DB2:
            case DB2iSeries:
                return true;
            default:
                return false;
        }
    }

    /**
     * Is the return value of stored procedures handled through the execute call directly.
     * @return true if the return value is handled through execute(), false if its not.
     */
    public boolean supportsProcedureReturnValues() {
        switch (this) {
            case DB2:
            case DB2iSeries:
            case MSSQLServer:
            case MSSQLServerJTDS:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Does the vendor support store procedures that have output parameters but no input parameters.
     * @return true if such parameters are supported, false if not.
     */
    public boolean supportsOutOnlyParameters() {
        // Only the two SQL Server drivers answer false.
        switch (this) {
        case MSSQLServer:
        case MSSQLServerJTDS:
            return false;
        default:
            return true;
        }
    }

    /**
     * Does the vendor support store procedures that have output parameters of type CURSOR
     * @return true if such parameters are supported, false if not.
     */
	public boolean supportsOutCursorParameters() {
		switch (this) {
        case DB2:
        case DB2iSeries:
        case Oracle:
            return true;
        default:
            return false;
    }
	}

    /**
     * Does the vendor return result sets from stored procedures, or do they redirect the data to out/in-out parameters.
     * @return true if output result sets are supported, false if not.
     */
    public boolean supportsProcedureResultSets() {
        // Oracle is named explicitly but shares the default false result.
        switch (this) {
        case DB2:
        case DB2iSeries:
        case MSSQLServer:
        case MSSQLServerJTDS:
        case MySQL:
        case POSTGRE:
            return true;
        case Oracle:
        default:
            return false;
        }
    }
    
    public boolean supportsSequences() {
        switch (this) {
        case MSSQLServer:
        case MSSQLServerJTDS:
        case MySQL:
            return false;
        default:
            return true;
        }
    }
    
    /**
     * Builds a new strategy on every call; only the SQL Server strategy receives typeName and this
     * constant, so for other vendors typeName may be anything, including null. H2, Derby and
     * Default get null, matching supportsProcedures.
     */
    public StoredProcedureStrategy getStoredProcedureStrategy(final String typeName) {
        switch (this) {
        case DB2:
        case DB2iSeries:
            return new StoredProcedureDB2();
        case MSSQLServer:
        case MSSQLServerJTDS:
            return new StoredProcedureSQLServer(typeName, this);
        case Oracle:
            return new StoredProcedureOracle();
        case MySQL:
        	return new StoredProcedureMySQL();
        case POSTGRE:
        	return new StoredProcedurePostgre();
        default:
            return null;
        }
    }
    
    public String getCLOBDataType() {
        // Passes null, so the SQL Server overrides answer VARCHAR(MAX) and every other vendor its
        // constructor CLOB type.
        return getCLOBDataType(null);
    }

    /**
     * This version ignores dbtype; only the SQL Server constants look at it.
     */
    public String getCLOBDataType(String dbtype) {
        return clobDataType;
    }

    public String getBLOBDataType() {
        return blobDataType;
    }
    
    public boolean useQuotedIdentifiers() {
        return useQuotedIdentifiers;
    }
    
    /**
     * Wraps the name in the vendor's delimiter without trimming; quoteIfNeeded calls it and then
     * collapses any doubled double quotes.
     */
    private String quoteIdentifier(final String qualifiedName) {
        switch (this) {
        case MySQL:
            return "`" + qualifiedName + "`";
        default:
        	return "\"" + qualifiedName + "\"";
        }        
    }
    
    /**
     * Removes one pair of delimiters. Names shorter than three characters come back unchanged, so
     * an empty pair '""' stays. The switch relies on fall-through: a MySQL name not in backticks
     * goes on to the bracket and double-quote tests, and SQL Server also accepts double quotes, so
     * '[Name]' and '"Name"' both become 'Name' there, while other vendors accept only double
     * quotes.
     */
    public String deQuoteIdentifier(final String qualifiedName) {
    	if (qualifiedName == null || qualifiedName.length() < 3) return qualifiedName;
    	
    	char charAt0 = qualifiedName.charAt(0);
    	char charAtN = qualifiedName.charAt(qualifiedName.length() - 1);

    	boolean isQuoted = false;
		switch (this) {
		case MySQL:
			if (charAt0 == '`' && charAtN == '`') {
				isQuoted = true;
				break;
			}
		case MSSQLServer:
		case MSSQLServerJTDS:
			if (charAt0 == '[' && charAtN == ']') {
				isQuoted = true;
			}
		default:
			if (charAt0 == '\"' && charAtN == '\"') {
				isQuoted = true;
			}
			break;
		}

		if (isQuoted) {
			return qualifiedName.substring(1, qualifiedName.length() - 1);
		} else {
			return qualifiedName;
		}
    }
    
    /**
     * Returns DISTINCT or UNIQUE by vendor; H2, Oracle and Default get UNIQUE.
     */
    public String getUniqueKeyword() {
        switch (this) {
        case Derby:
        case DB2:
        case DB2iSeries:
        case MSSQLServer:
        case MSSQLServerJTDS:
        case MySQL:
    	case POSTGRE:
            return "DISTINCT";
        case H2:
        case Oracle:
        default:
            return "UNIQUE";
        }
    }
    
    /**
     * Only DB2 can answer true; DB2 iSeries is excluded. The answer is cached per URL in
     * zOSConnections, so the connection is only used on a cache miss. z/OS is assumed only when
     * the product name is exactly 'DB2'; a failed lookup returns false without caching, so the
     * next call retries.
     */
    public boolean isOnZOS( final Connection connection, final String url ) {  	
    	if (this != DB2) return false;
    	
   	    final Boolean onZOS = zOSConnections.get( url );
   	    
   	    if (onZOS != null) return onZOS.booleanValue();
    	
    	String product;
        try {
        	product = connection.getMetaData().getDatabaseProductName();
            final Boolean isZOS = "DB2".equals( product ) ? Boolean.TRUE : Boolean.FALSE;
            zOSConnections.put( url, isZOS );
        
            return isZOS.booleanValue();
        } 
        catch (SQLException sqle) {
            logger.log(Level.WARNING, sqle, "Unable to query database product name");
            return false;
        }
    }

    /**
     * Quote a name only if its needed.
     * 
     * @param name The name to consider quoting.
     * @return The possibly quoted name.
     */
    public String quoteIfNeeded(final String name) {
        if (name == null) {
            return name;
        }

        String trimmedName = name.trim();
        
        // With quoted identifiers on (DB2, DB2 iSeries, H2, Oracle, Derby, Default), any lowercase
        // letter forces quoting so the mixed case survives: Oracle 'myTable' gives '"myTable"',
        // and an already quoted '"myTable"' first becomes '""myTable""', which removeExtraQuotes
        // brings back to one pair.
        if (useQuotedIdentifiers && !trimmedName.toUpperCase().equals(trimmedName)) {
            return removeExtraQuotes(quoteIdentifier(trimmedName));
        }
        
        // Otherwise a name is quoted when it is a reserved keyword for the vendor or contains a
        // space or hyphen, e.g. DB2 'ORDER-LINES' becomes '"ORDER-LINES"'; a name already in the
        // vendor's delimiters gets no second pair.
        switch (this) {
        case Derby:
            if (trimmedName.startsWith("\"") && trimmedName.endsWith("\"")) return removeExtraQuotes(trimmedName);
            if (ReservedKeywords.DERBY_Reserved_Keywords.contains(trimmedName.toUpperCase()) || trimmedName.contains(SPACER) || trimmedName.contains("-")) {
                return removeExtraQuotes("\"" + trimmedName + "\"");
            }
            break;
        case DB2:
        case DB2iSeries:
            if (trimmedName.startsWith("\"") && trimmedName.endsWith("\"")) return removeExtraQuotes(trimmedName);
            if (ReservedKeywords.DB2_Reserved_Keywords.contains(trimmedName.toUpperCase()) || trimmedName.contains(SPACER) || trimmedName.contains("-")) {
                return removeExtraQuotes("\"" + trimmedName + "\"");
            }
            break;
        case MSSQLServer:
        case MSSQLServerJTDS:
            // Bracketed names skip removeExtraQuotes, which only deals with double quotes.
            if (trimmedName.startsWith("[") && trimmedName.endsWith("]")) return trimmedName;
            if (ReservedKeywords.MS_SQL_Reserved_Keywords.contains(trimmedName.toUpperCase()) || trimmedName.contains(SPACER) || trimmedName.contains("-")) {
                return "[" + trimmedName + "]";
            }
            break;
        case Oracle:
            if (trimmedName.startsWith("\"") && trimmedName.endsWith("\"")) return removeExtraQuotes(trimmedName);
            if (ReservedKeywords.ORACLE_Reserved_Keywords.contains(trimmedName.toUpperCase()) || trimmedName.contains(SPACER) || trimmedName.contains("-")) {
                return removeExtraQuotes("\"" + trimmedName + "\"");
            }
            break;
        case MySQL:
        	if (trimmedName.startsWith("`") && trimmedName.endsWith("`")) return trimmedName;
        	if (ReservedKeywords.MY_SQL_Reserved_Keywords.contains(trimmedName.toUpperCase()) || trimmedName.contains(SPACER) || trimmedName.contains("-")) {
        		return "`" + trimmedName + "`";
        	}
        // MySQL has no break, so a backtick-free name that needs no quoting falls through to here
        // and on to removeExtraQuotes.
        case H2:	
        case POSTGRE:
        case Default:
        default:
            break;
        }
        // Reached when no quoting was added; nested double quotes are still collapsed, e.g. H2
        // '""ABC""' becomes '"ABC"'.
        return removeExtraQuotes(trimmedName);
    }

    /**
     * Normalises a name: one pair of surrounding double quotes or backticks is removed and the
     * inside kept exactly, so '"Emp"' gives 'Emp'. An unquoted name is upper-cased when this
     * vendor uses quoted identifiers, so Oracle 'emp' gives 'EMP', and kept as is for SQL Server,
     * MySQL and PostgreSQL. Null comes back as null.
     */
    public String handleName(String dbName) {
        if (dbName != null) {
            // 1. Remove any quotes around the name.
            if ((dbName.length() >= 2) && (dbName.charAt(0) == '"') && (dbName.charAt(dbName.length() - 1) == '"')) {
                return dbName.substring(1, dbName.length() - 1);
            } else if ((dbName.length() >= 2) && (dbName.charAt(0) == '`') && (dbName.charAt(dbName.length() - 1) == '`')) {
                return dbName.substring(1, dbName.length() - 1);
            } else {
                // Make all other names uppercase. We don't know if we have a local
                // name and database quoted names are to be used or not.
            	if (useQuotedIdentifiers()) {
                	
                	if (this == POSTGRE) {
                		return dbName;
                	}
                    
                	return dbName.toUpperCase();
                }
            }
        }

        return dbName;
    }
    
    /**
     * Rewrites a column type from any vendor into this vendor's form. The first rules apply to
     * every target: BOOLEAN to SMALLINT except on PostgreSQL, BINARY_INTEGER to INTEGER, cursors
     * to INT, DECFLOAT to DOUBLE except on DB2. Then one target block runs, and a type no rule
     * touches is returned as given. type must not be null, since it reaches toUpperCase.
     */
    public String mapDataType(String type) {
        if ("BOOLEAN".equalsIgnoreCase(type)) {
        	if (this == POSTGRE) return type;
        	
            // Map boolean to a short int
            return "SMALLINT";
        } else if ("BINARY_INTEGER".equalsIgnoreCase(type)) {
            // Map to a plain integer
            return "INTEGER";
        } else if (isCursor(type)) {
        	return "INT";
        } else if (type.toUpperCase().startsWith("DECFLOAT") && this != VendorSupport.DB2) {
        	return "DOUBLE";
        } else if (this == Derby) {
            // Change Oracle and other vendor types that Derby does not support
            if ("BINARY_FLOAT".equalsIgnoreCase(type)) {
                return "REAL";
            } else if ("BINARY_DOUBLE".equalsIgnoreCase(type)) {
                return "DOUBLE";
            } else if ("TINYINT".equalsIgnoreCase(type)) {
                return "INT";
            } else if ("TINYTEXT".equalsIgnoreCase(type)) {
                // MySQL text and blob sizes become sized Derby CLOB and BLOB types, while LONGTEXT
                // and LONGBLOB take the unsized forms.
                return "CLOB (256)";
            } else if ("TEXT".equalsIgnoreCase(type)) {
                return "CLOB (65536)";
            } else if ("MEDIUMTEXT".equalsIgnoreCase(type)) {
                return "CLOB (16777216)";
            } else if ("LONGTEXT".equalsIgnoreCase(type)) {
                return "CLOB";
            } else if ("TINYBLOB".equalsIgnoreCase(type)) {
                return "BLOB (256)";
            } else if ("MEDIUMBLOB".equalsIgnoreCase(type)) {
                return "BLOB (16777216)";
            } else if ("LONGBLOB".equalsIgnoreCase(type)) {
                return "BLOB";
            } else if ("VARBINARY(MAX)".equalsIgnoreCase(type)) {
                return "BLOB";
            } else if ("VARCHAR(MAX)".equalsIgnoreCase(type) || ("NVARCHAR(MAX)".equalsIgnoreCase(type)) || "NTEXT".equalsIgnoreCase(type)) {
                return "CLOB";
            } else if ("BIT".equalsIgnoreCase(type)) {
                return "SMALLINT";
            } else if ("MONEY".equalsIgnoreCase(type)) {
                // MONEY becomes DECIMAL(20,4) and SMALLMONEY DECIMAL(11,4), four fractional digits
                // each.
                return "DECIMAL(20,4)";
            } else if ("SMALLMONEY".equalsIgnoreCase(type)) {
                return "DECIMAL(11,4)";
            } else {
                // These replacements are case-sensitive and apply anywhere in the string, and
                // their order matters: 'NVARCHAR2(20)' becomes 'VARCHAR2(20)' at the NVARCHAR step
                // and then 'VARCHAR(20)', while 'nchar(10)' is left untouched.
                if (type.contains("NCHAR")) {
                    type = type.replace("NCHAR", "CHAR");
                }
                if (type.contains("NVARCHAR")) {
                    type = type.replace("NVARCHAR", "VARCHAR");
                }
                if (type.contains("VARCHAR2")) {
                    type = type.replace("VARCHAR2", "VARCHAR");
                }
                
                Matcher m;
                // Sized binary types become Derby bit-data character types with the captured size,
                // e.g. 'VARBINARY(16)' gives 'VARCHAR (16) FOR BIT DATA'; any blanks inside the
                // parentheses are kept in the captured size.
                if ((m = VARBINARY_PATTERN.matcher(type)).matches()) {
                    return "VARCHAR (" + m.group(1) + ") FOR BIT DATA";
                }
                if ((m = BINARY_PATTERN.matcher(type)).matches()) {
                    return "CHAR (" + m.group(1) + ") FOR BIT DATA";
                }
                if ((m = DATETIME_PATTERN.matcher(type)).matches()) {
                    return "TIMESTAMP";
                }
                if ((m = TIME_PATTERN.matcher(type)).matches()) {
                    return "TIME";
                }
            }
        } else if (this == Oracle) {
            // These comparisons are case-sensitive, so 'real' or 'double' pass through unchanged.
            if ("REAL".equals(type)) {
                return "BINARY_FLOAT";
            }
            if ("DOUBLE".equals(type)||("DOUBLE PRECISION".equals(type))) {
                return "BINARY_DOUBLE";
            } 
        } else if (this == MySQL) {
            // MySQL doesn't support columns binary for bit data. So map them to BINARY(n)
            Matcher m;
            // The reverse of the Derby binary mapping, e.g. 'VARCHAR (16) FOR BIT DATA' becomes
            // 'VARBINARY (16)'.
            if ((m = VARCHAR_FOR_BIT_PATTERN.matcher(type)).matches()) {
                return "VARBINARY (" + m.group(1) + ")";
            } else if ((m = CHAR_FOR_BIT_PATTERN.matcher(type)).matches()) {
                return "BINARY (" + m.group(1) + ")";
            } else if ((m = BLOB_PATTERN.matcher(type)).matches()) {
                // Only the exact sizes 255, 65535, 16777215 and Integer.MAX_VALUE pick a MySQL
                // size class; 'BLOB(255)' gives TINYBLOB, while 'BLOB(1000)' falls to the default
                // BLOB.
                switch (Integer.parseInt(m.group(1))) {
                case 0xff : return "TINYBLOB";
                case 0xffff : return "BLOB";
                case 0xffffff : return "MEDIUMBLOB";
                case Integer.MAX_VALUE : return "LONGBLOB";
                default : return "BLOB";
                }
            } else if ((m = CLOB_PATTERN.matcher(type)).matches()) {
                // The same four exact sizes choose TINYCLOB, CLOB, MEDIUMCLOB or LONGCLOB; other
                // sizes give CLOB.
                switch (Integer.parseInt(m.group(1))) {
                case 0xff : return "TINYCLOB";
                case 0xffff : return "CLOB";
                case 0xffffff : return "MEDIUMCLOB";
                case Integer.MAX_VALUE : return "LONGCLOB";
                default : return "CLOB";
                }
            }
        } else if ((this == MSSQLServer) || (this == MSSQLServerJTDS)) {
            // TIMESTAMP becomes datetime2, and unsized BLOB and CLOB take this vendor's MAX types,
            // VARBINARY(MAX) and VARCHAR(MAX).
            if ("TIMESTAMP".equalsIgnoreCase(type)) {
                return "datetime2";
            } else if ("BLOB".equalsIgnoreCase(type)) {
                return getBLOBDataType();
            } else if ("CLOB".equalsIgnoreCase(type)) {
                return getCLOBDataType();
            } else {
                // Sized BLOB/CLOB types become sized VARBINARY/VARCHAR unless they are at the maximum size
                Matcher m;
                if ((m = BLOB_PATTERN.matcher(type)).matches()) {
                    int occursCount = Integer.parseInt(m.group(1));
                    // A size below Integer.MAX_VALUE keeps its length, e.g. 'BLOB(1000)' gives
                    // 'VARBINARY(1000)'; exactly 2147483647 selects VARBINARY(MAX).
                    if (occursCount < Integer.MAX_VALUE) {
                        return "VARBINARY(" + occursCount + ")";
                    } else {
                        return getBLOBDataType();
                    }
                } else if ((m = CLOB_PATTERN.matcher(type)).matches()) {
                    int occursCount = Integer.parseInt(m.group(1));
                    if (occursCount < Integer.MAX_VALUE) {
                        return "VARCHAR(" + occursCount + ")";
                    } else {
                        // The CLOB form is passed on, and since it is never exactly NVARCHAR the
                        // result is VARCHAR(MAX).
                        return getCLOBDataType(type);
                    }
                }
            }
        }
        return type;
    }

    /**
     * Rewrites a column's attribute text for this vendor in three passes: the first NOT NULL, or
     * failing that the first NULL, is removed and kept as the null clause; then a Derby/DB2
     * identity clause, or failing that a looser identity keyword, is removed and re-emitted
     * through getAIString; the remaining text comes last. Parts are joined by single spaces.
     */
    public String mapColumnAttributes(String colAttributes) {
        String attributeString = "";
        String nullString = "";
        String aiString = EMPTY_STRING;    // DB fragment if auto increment

        StringBuffer sb = new StringBuffer();
        Matcher m = NOTNULL_PATTERN.matcher(colAttributes);
        if (m.find()) {
            // appendReplacement copies the text before the match into sb and drops the match, and
            // appendTail adds the rest; with no match, m is the NULL matcher and appendTail copies
            // the whole input.
            m.appendReplacement(sb, EMPTY_STRING);
            nullString = "NOT NULL";
        } else {
            m = NULL_PATTERN.matcher(colAttributes);
            if (m.find()) {
                m.appendReplacement(sb, EMPTY_STRING);
                nullString = "NULL";
            }
        }
        m.appendTail(sb);
        attributeString = sb.toString().trim();
        
        // sb is reused for the second pass, so it must be emptied first.
        sb.setLength(0);
        int incrementBy = -1;
        m = IDENTITY_PATTERN.matcher(attributeString);
        // incrementBy receives the START WITH value; the input's increment is discarded and
        // getAIString re-emits 1. Example on DB2: '... IDENTITY (START WITH 5, INCREMENT BY 1)'
        // gives 'GENERATED BY DEFAULT AS IDENTITY (START WITH 5, INCREMENT BY 1, NO CACHE )'.
        if (m.find()) {
            // This looks like a Derby identity specification
            incrementBy = Integer.parseInt(m.group(1));
            m.appendReplacement(sb, EMPTY_STRING);
        } else {
            // Maybe we have a IDENTITY
            m = IDENTITY_PATTERN2.matcher(attributeString);
            if (m.find()) {
                // This looks like an IDENITY
                m.appendReplacement(sb, EMPTY_STRING);
                incrementBy = 1;
            }
        }
        // -1 marks no identity found, and a START WITH 0 still passes the test. Vendors whose
        // getAIString is empty (H2, PostgreSQL, Oracle, Default) drop the identity clause
        // entirely.
        if (incrementBy > -1) {
            aiString = getAIString(incrementBy);
        }
        m.appendTail(sb);
        attributeString = sb.toString().trim();
        
        // Example for MySQL: 'NULL AUTO_INCREMENT' gives 'NULL' plus identity start 1, so 'NULL
        // AUTO_INCREMENT'. With no null clause the result starts with the spacer, e.g. ' IDENTITY'
        // on SQL Server.
        String resultString = "" + nullString;
        if (aiString.length() > 0) {
            resultString += SPACER + aiString;
        }
        if (attributeString.length() > 0) {
            resultString += SPACER + attributeString;
        }
        return resultString;
    }

    /**
     * The argument is the identity start value and the increment is always 1. Derby and DB2 use
     * it, SQL Server and MySQL return their bare keyword and ignore it, and the rest get an empty
     * string, meaning no identity clause.
     */
    public String getAIString(int incrementByOne) {
        String aiString = EMPTY_STRING;
        switch (this) {
        case Derby:
            aiString = "GENERATED BY DEFAULT AS IDENTITY" + " (START WITH " + incrementByOne + ", INCREMENT BY 1 )";
            break;
        case DB2:
        case DB2iSeries:
            aiString = "GENERATED BY DEFAULT AS IDENTITY" + " (START WITH " + incrementByOne + ", INCREMENT BY 1, NO CACHE )";
            break;
        case MSSQLServer:
            aiString = "IDENTITY";
            break;
        case MSSQLServerJTDS:
            aiString = "IDENTITY";
            break;
        case MySQL:
        	aiString = "AUTO_INCREMENT";
        	break;
    	case H2:
    	case POSTGRE:
    	case Default:
    	case Oracle:
        default:
            break;
        }
        return aiString;
    }
    
    /**
     * Derby and DB2 use both the start and the step; every other vendor delegates to the
     * one-argument form, which keeps only the start. Example on Derby with 10 and 5: 'GENERATED BY
     * DEFAULT AS IDENTITY (START WITH 10, INCREMENT BY 5)'.
     */
    public String getAIString(int startIndex,
                              int indexStep,
                              boolean canBeNull) {
        String aiString = EMPTY_STRING;
        switch (this) {
        case Derby:
            aiString = "GENERATED BY DEFAULT AS IDENTITY" + " (START WITH " + startIndex + ", INCREMENT BY " + indexStep + ")";
            break;
        case DB2:
        case DB2iSeries:
            aiString = "GENERATED BY DEFAULT AS IDENTITY" + " (START WITH " + startIndex + ", INCREMENT BY " + indexStep + ", NO CACHE)";
            break;
        default:
            aiString = getAIString(startIndex);
            break;
        }
        return aiString;
    }

    /**
     * Looks up the base schema and table behind the alias schema.name and returns them from the
     * first row as {schema, table}; null comes back when no row matches, the lookup fails (logged
     * at debug), or the vendor has no lookup here (H2, Derby, MySQL, PostgreSQL, Default).
     */
    public String[] resolveSynonym(final String schema, final String name, final Connection connection, final String url) {
        if (this == DB2 || this == DB2iSeries) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            
            try {
                // isOnZOS is false for DB2 iSeries, so that vendor always takes the SYSCAT.TABLES
                // query; on z/OS SYSIBM.SYSTABLES is searched by creator and name, elsewhere
                // SYSCAT.TABLES also accepts the SYSPUBLIC schema.
                if( isOnZOS( connection, url ) ) {
                    ps = connection.prepareStatement("select TBCREATOR, TBNAME from SYSIBM.SYSTABLES where CREATOR=? and NAME=?");
                }
                else {
                    ps = connection.prepareStatement("select BASE_TABSCHEMA, BASE_TABNAME from SYSCAT.TABLES where (TABSCHEMA='SYSPUBLIC' or TABSCHEMA=?) and TABNAME=?");
                }
                ps.setString(1, schema);
                ps.setString(2, name);
                rs = ps.executeQuery();

                if (rs.next()) {
                    String resolvedSchema = rs.getString(1);
                    String resolvedTable = rs.getString(2);
                    return new String[] { resolvedSchema, resolvedTable};
                } 
            } catch (SQLException ex) {
                logger.log(Level.DEBUG, ex, "Caught exception looking up synonym");
            } finally { 
                DbHelper.closeResultSet(rs);
                DbHelper.closeStatement(ps);
            }
        } else if (this == Oracle) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            
            try {
                // Oracle public synonyms are owned by PUBLIC, so either owner is accepted; with
                // both present, whichever row comes first wins, as no ORDER BY is given.
                ps = connection.prepareStatement("SELECT TABLE_OWNER, TABLE_NAME FROM ALL_SYNONYMS WHERE (OWNER=? OR OWNER='PUBLIC') AND SYNONYM_NAME=?");
                ps.setString(1, schema);
                ps.setString(2, name);
                rs = ps.executeQuery();

                if (rs.next()) {
                    String resolvedSchema = rs.getString(1);
                    String resolvedTable = rs.getString(2);
                    return new String[] { resolvedSchema, resolvedTable};
                } 
            } catch (SQLException ex) {
                logger.log(Level.DEBUG, ex, "Caught exception looking up synonym");
            } finally { 
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException ex) {
                        // Ignore
                    }
                }
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (SQLException ex) {
                        // Ignore
                    }
                }
            }
        } else if (this == MSSQLServer || this == MSSQLServerJTDS) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            
            try {
                // The inner query finds the synonym by schema and name and turns its
                // base_object_name into an object id; the outer query maps that id back to schema
                // and object name.
                ps = connection.prepareStatement("SELECT SCHEMA_NAME(schema_id), OBJECT_NAME(object_id) FROM sys.objects WHERE object_id=(SELECT OBJECT_ID(base_object_name) FROM sys.synonyms WHERE SCHEMA_NAME(schema_id)=? AND OBJECT_NAME(object_id)=?)");
                ps.setString(1, schema);
                ps.setString(2, name);
                rs = ps.executeQuery();

                if (rs.next()) {
                    String resolvedSchema = rs.getString(1);
                    String resolvedTable = rs.getString(2);
                    return new String[] { resolvedSchema, resolvedTable};
                } 
            } catch (SQLException ex) {
                logger.log(Level.DEBUG, ex, "Caught exception looking up synonym");
            } finally { 
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException ex) {
                        // Ignore
                    }
                }
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (SQLException ex) {
                        // Ignore
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Lists tables of type TABLE through DatabaseMetaData.getTables: MySQL receives the schema as
     * the catalog argument, PostgreSQL receives the table name lower-cased, others the schema in
     * the schema position. The caller owns the result set and must close it.
     */
    public ResultSet findTable(final Connection connection, final String schema, final String name) throws SQLException {
        ResultSet result = null;
        final DatabaseMetaData metaData = connection.getMetaData();
        
        if (this == MySQL) {
        	result = metaData.getTables(schema, null, name, new String[] { "TABLE" });
        } else if (this == POSTGRE) {
        	result = metaData.getTables(null, schema, name == null ? null : name.toLowerCase(), new String[] { "TABLE" });
        } else {
        	result = metaData.getTables(null, schema, name, new String[] { "TABLE" });	
        }

        return result;
    }

    /**
     * Returns every column of the named object, with no column filter and the schema in the schema
     * position for all vendors.
     */
    public ResultSet findType(final Connection connection, final String schema, final String name) throws SQLException {
        final DatabaseMetaData metaData = connection.getMetaData();
        ResultSet result = metaData.getColumns(null, schema, name, null);
        
        return result;
    }
    
    /**
     * MySQL and PostgreSQL get the schema as the catalog argument. Oracle, and DB2 in Oracle
     * compatibility mode, accept a dotted name: on Oracle 'PKG.PROC' queries ('PKG', schema,
     * 'PROC'), while DB2 drops the prefix. name must be non-null on that path. Other vendors pass
     * the name unchanged.
     */
    public ResultSet findProcedureColumns(final Connection connection, final String schema, final String name) throws SQLException {
        ResultSet result = null;
        final DatabaseMetaData metaData = connection.getMetaData();
        
        if (this == MySQL || this == POSTGRE) {
        	result = metaData.getProcedureColumns(schema, null, name, null);
        } else if ((this == Oracle) || isOracleCompatible(connection)) {
            // If we're in Oracle emulation mode, the schema is part of the call so we have two
            // names.
            String catalog = null;
            String procName = null;
            
            // split takes a regex, so the dot is escaped; 'A.B.C' yields catalog 'A' and procedure
            // 'B', and 'C' is ignored.
            if (name.contains(".")) {
                String[] schemaAndName = name.split("\\.");
                catalog = schemaAndName[0];
                procName = schemaAndName[1];
            } else {
                procName = name;
            }

            if (this == Oracle) {
                result = metaData.getProcedureColumns(catalog, schema, procName, null); 
            } else {
                // Only DB2
                result = metaData.getProcedureColumns(null, schema, procName, null); 
            }
        } else {
            logger.log(Level.TRACE, "Looking up procedure columns for (null, " + schema + ", " + name + ", null)");
            result = metaData.getProcedureColumns(null, schema, name, null);
        }

        return result;
    }
    
    /**
     * MySQL and PostgreSQL take the schema as catalog here too.
     */
    public ResultSet findPrimaryKeys(final Connection connection, final String schema, final String name) throws SQLException {
        ResultSet result = null;
        final DatabaseMetaData metaData = connection.getMetaData();
        
        if (this == MySQL || this == POSTGRE) {
        	result = metaData.getPrimaryKeys(schema, null, name);
        } else {
            result = metaData.getPrimaryKeys(null, schema, name);
        }
        
        return result;
    }
    
    public ResultSet findUniqueKeys(final Connection connection, final String schema, final String name) throws SQLException {
        ResultSet result = null;
        final DatabaseMetaData metaData = connection.getMetaData();
        
        if (this == MySQL || this == POSTGRE) {
        	// unique=true limits the result to unique indexes, and approximate=false asks for
        	// exact statistics.
        	result = metaData.getIndexInfo(schema, null, name, true, false);
        } else {
        	result = metaData.getIndexInfo(null, schema, name, true, false);
        }

        return result;
    }
    
    /**
     * Returns column metadata in the layout of DatabaseMetaData.getColumns. Oracle, when the Java
     * version check passes, runs its own dictionary query instead of the driver's; MySQL and
     * PostgreSQL pass the schema as catalog; DB2 passes '%' as the column pattern and the rest
     * pass null.
     */
    public ResultSet findColumns(final Connection connection, final String schema, final String name) throws SQLException {
        ResultSet result = null;
        final DatabaseMetaData metaData = connection.getMetaData();
        
        // The second component of the Java version decides whether Oracle columns are queried directly
        String version = System.getProperty("java.version");
        int minor_version = 0;
        if (version != null) {
            String[] bits = version.split("\\.");
            if (bits.length > 1) {
                // Only the second dotted part is read: '1.8.0_292' gives 8 and enables the Oracle
                // query, while '11.0.2' gives 0 and '17' has no second part, both leaving the
                // driver's getColumns in use.
                minor_version = Integer.parseInt(bits[1]);
            }
        }

        if (this == MySQL || this == POSTGRE) {
        	result = metaData.getColumns(schema, null, name, null);
        } else if ((this == Oracle) && (minor_version >= 7)) {
            // Query the Oracle data dictionary directly for the column metadata
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append("NULL AS TABLE_CAT, ");
            sb.append("cols.OWNER AS TABLE_SCHEM, ");
            sb.append("cols.TABLE_NAME AS TABLE_NAME, ");
            sb.append("cols.COLUMN_NAME AS COLUMN_NAME, ");
            // DATA_TYPE: the two instr values add up to 1 for a plain timestamp such as
            // 'TIMESTAMP(6)', giving 93, java.sql.Types.TIMESTAMP; a sum of 0 sends the type to
            // the INTERVAL test and then the name table, and a larger sum, a time-zone timestamp,
            // is settled by the LOCAL test.
            sb.append("DECODE(instr(cols.DATA_TYPE, 'TIMESTAMP') + instr(cols.DATA_TYPE, 'TIME ZONE'), ");
            sb.append("  1, 93, ");
            sb.append("  0, DECODE(instr(cols.DATA_TYPE, 'INTERVAL'), ");
            sb.append("     1, (DECODE(instr(cols.DATA_TYPE, 'YEAR'), 0, -104, -103)), ");
            // Plain Oracle type names map to type codes; the standard ones follow java.sql.Types,
            // e.g. VARCHAR2 to 12 (VARCHAR), NUMBER to 3 (DECIMAL), BLOB to 2004, CLOB to 2005,
            // and any unlisted name gets 1111 (OTHER).
            sb.append("     DECODE(cols.DATA_TYPE, ");
            sb.append("        'NCHAR', -15, ");
            sb.append("        'BFILE', -13, ");
            sb.append("        'NVARCHAR', -9, ");
            sb.append("        'NVARCHAR2', -9, ");
            sb.append("        'ROWID', -8, ");
            sb.append("        'UROWID', -8, ");
            sb.append("        'LONG RAW', -4, ");
            sb.append("        'RAW', -3, ");
            sb.append("        'LONG', -1, ");
            sb.append("        'CHAR', 1, ");
            sb.append("        'NUMBER', 3, ");
            sb.append("        'FLOAT', 6, ");
            sb.append("        'VARCHAR', 12, ");
            sb.append("        'VARCHAR2', 12, ");
            sb.append("        'DATE', 93, ");
            sb.append("        'BINARY_FLOAT', 100, ");
            sb.append("        'BINARY_DOUBLE', 101, ");
            sb.append("        'BLOB', 2004, ");
            sb.append("        'CLOB', 2005, ");
            sb.append("        'XMLTYPE', 2009, ");
            sb.append("        'SQLXML', 2009, ");
            sb.append("        'NCLOB', 2011, ");
            sb.append("        1111)");
            sb.append("  ),");
            sb.append("  DECODE(instr(cols.DATA_TYPE, 'LOCAL'), ");
            sb.append("  0, -101, -102)");
            sb.append(") AS DATA_TYPE, ");
            sb.append("cols.DATA_TYPE AS TYPE_NAME, ");
            // COLUMN_SIZE is DATA_PRECISION when set; otherwise character types report
            // CHAR_LENGTH, NUMBER reports 0 or 38 depending on whether a scale is set, and
            // anything else DATA_LENGTH.
            sb.append("DECODE(cols.DATA_PRECISION, ");
            sb.append("  NULL, DECODE(cols.DATA_TYPE, ");
            sb.append("     'NUMBER', DECODE(cols.DATA_SCALE, NULL, 0, 38), ");
            sb.append("     'CHAR', cols.CHAR_LENGTH, ");
            sb.append("     'NCHAR', cols.CHAR_LENGTH, ");
            sb.append("     'NVARCHAR', cols.CHAR_LENGTH, ");
            sb.append("     'NVARCHAR2', cols.CHAR_LENGTH, ");
            sb.append("     'VARCHAR', cols.CHAR_LENGTH, ");
            sb.append("     'VARCHAR2', cols.CHAR_LENGTH, ");
            sb.append("     'NUMBER', 0, ");
            sb.append("     cols.DATA_LENGTH ");
            sb.append("  ), cols.DATA_PRECISION) AS COLUMN_SIZE, ");
            sb.append("0 AS BUFFER_LENGTH, ");
            // DECIMAL_DIGITS: a NUMBER without a scale reports -127; every other type reports
            // DATA_SCALE as stored.
            sb.append("DECODE (cols.DATA_TYPE, 'NUMBER', DECODE(cols.DATA_SCALE, ");
            sb.append("  NULL, -127, cols.DATA_SCALE");
            sb.append("  ), cols.DATA_SCALE) AS DECIMAL_DIGITS, ");
            sb.append("10 AS NUM_PREC_RADIX, ");
            // NULLABLE uses the DatabaseMetaData codes: 1 (columnNullable) for 'Y', 0
            // (columnNoNulls) for 'N', 2 (columnNullableUnknown) otherwise; IS_NULLABLE gives the
            // matching text.
            sb.append("DECODE(cols.NULLABLE, 'Y', 1, 'N', 0, 2) AS NULLABLE, ");
            sb.append("NULL AS REMARKS, ");
            sb.append("cols.DATA_DEFAULT AS COLUMN_DEF, ");
            sb.append("0 AS SQL_DATA_TYPE, ");
            sb.append("0 AS SQL_DATETIME_SUB, ");
            sb.append("cols.DATA_LENGTH AS CHAR_OCTET_LENGTH, ");
            sb.append("cols.COLUMN_ID AS ORDINAL_POSITION, ");
            sb.append("DECODE(cols.NULLABLE, 'Y', 'YES', 'N', 'NO', '') AS IS_NULLABLE, ");
            sb.append("NULL AS SCOPE_CATLOG, ");
            sb.append("NULL AS SCOPE_SCHEMA, ");
            sb.append("NULL AS SCOPE_TABLE, ");
            sb.append("NULL AS SOURCE_DATA_TYPE, ");
            sb.append("'NO' AS IS_AUTOINCREMENT ");
            sb.append("FROM ALL_TAB_COLUMNS cols ");
            // Schema and table are bound as given, so they must match the names as the dictionary
            // stores them; ALL_TAB_COLUMNS only lists tables the session can access.
            sb.append("WHERE cols.OWNER = ? AND cols.TABLE_NAME = ? ORDER BY ORDINAL_POSITION");
            
            // The statement is not closed here, because closing it would close the returned
            // ResultSet; it closes itself once the caller closes the result set.
            PreparedStatement select = connection.prepareStatement(sb.toString());
            select.setString(1, schema);
            select.setString(2, name);
            result = select.executeQuery();
            select.closeOnCompletion();
        } else {
            if( this == DB2 ) {    
            	// DB2 is given an explicit match-all column name pattern
                result = metaData.getColumns(null, schema, name, "%");
            }
            else {
                result = metaData.getColumns(null, schema, name, null);
            }
        }
        
        return result;
    }
    
    //Will return an oracle.sql.ARRAY object
    public Object rewriteVarraySchema (final Object col, final String schema, final Connection con) {
    	// Rebuilds an Oracle array under a type name qualified with the given schema: the type
    	// name comes from getVarrayTypeName, the elements are read through getArray and copied
    	// into a new String array, and a new ArrayDescriptor and array are made on con, all by
    	// reflection. Elements must be strings, as the getArray result is cast to String[]. Any
    	// failure is logged and null returned.
    	Object typeArray = null;
        try {
			String typeName = schema + "." + getVarrayTypeName(col);
			
			String[] array = null;
			// oracleArray is null when the driver was absent at class load; the reflective call
			// then throws and the outer catch leaves the result null.
			String[] outerArray = (String[]) oracleArray.getMethod("getArray").invoke(col);
			if(outerArray.getClass().isArray()){
					List <String> list = new ArrayList<String>();
		            for(int i=0; i<outerArray.length; ++i){
		                list.add(outerArray[i]); }
		            array = list.toArray(new String[list.size()]);
			}
            try {
            	Class<?> descriptorClass = Class.forName("oracle.sql.ArrayDescriptor");
				Constructor<?> descriptor = descriptorClass.getConstructor(String.class, Connection.class);
				Object descriptorObj = descriptor.newInstance(typeName, con);
				
				Constructor<?> array2 = oracleArray.getConstructor(descriptorClass, Connection.class, Object.class );
				// The copied elements go to the constructor's Object parameter as a String array.
				typeArray = array2.newInstance(descriptorObj, con, array);
				
            } catch (Exception e) {
                logger.log(Level.ERROR, e, "Could not find Oracle Array/ArrayDescriptor.");
            } 
		} catch (Exception e) {
		    logger.log(Level.ERROR, e, "An error occurred when trying to use oracle.sql.* types. Types cannot be found");
		}
        return typeArray;
    }
    
    /**
     * Reads the type name from the array's dump text: 'name = ' is removed, then the text between
     * the first dot and the first newline is kept, trimmed, so a dump starting 'name =
     * APP.NUMLIST\n' yields 'NUMLIST'. If dump fails the text stays empty, substring throws, and
     * '' is returned; with no newline the text comes back with only the prefix removed.
     */
    public String getVarrayTypeName(final Object col) {
        String colString = "";
		try {
			colString = (String) oracleArray.getMethod("dump").invoke(col);
		} catch (Exception e) {
            logger.log(Level.ERROR, e, "Could not find method 'dump'");
		}
	    colString = colString.replace("name = ", "");
	    int index = colString.indexOf(".");
		int ofSetIndex = colString.indexOf("\n");
		try{
		    colString = colString.substring(index+1, ofSetIndex).trim();
		}catch (StringIndexOutOfBoundsException es){
            logger.log(Level.ERROR, es, "Type name could not be identified from column data.");
		}
        return colString;
    }
    
    /**
     * Normalises a JDBC URL so equivalent spellings compare equal: the whole URL is lower-cased,
     * including database name and properties, and all whitespace is removed. Null and empty URLs
     * come back as given.
     */
    static public String getCanonicalConnectionURL(final String origUrl) {
        // Check for a null or empty url.
        if ((origUrl == null) || (origUrl.length() == 0)) {
            return origUrl;
        }

        // Make sure it's not mixed case and strip white space.
        String url = origUrl.toLowerCase().replaceAll("\\s", "");
        
        if (url.startsWith("jdbc:db2://")) {
            // Remember that jdbc:db2://... defaults to port 446
            int indexOffset = 11;
            int firstSlashIndex = url.indexOf('/', indexOffset);
            int colonIndex = url.indexOf(":", indexOffset);
            int colonAfterHostNameIndex = -1;
            if (firstSlashIndex != -1) {
                colonAfterHostNameIndex = url.indexOf(":", firstSlashIndex);
                // We have what looks like a valid URL
                StringBuilder cannonicalURL = new StringBuilder();

                // Build up a valid URL
                cannonicalURL.append("jdbc:db2://");  // <========================== jdbc:db2://
                cannonicalURL.append(url.substring(indexOffset, firstSlashIndex));  // <= hostname
                // The default port is added only when no colon appears between the prefix and the
                // first slash.
                if ((colonIndex == -1) || (colonIndex > firstSlashIndex)) {
                    cannonicalURL.append(":").append("446");   // <===================== :446
                }
                cannonicalURL.append("/"); // <===================================== /
                // Without a colon after the slash, everything after it is kept as the database
                // name.
                if (colonAfterHostNameIndex == -1) {
                    cannonicalURL.append(url.substring(firstSlashIndex + 1));
                } else {
                	// So only take up to the first : of the database name.
                    cannonicalURL.append(url.substring(firstSlashIndex + 1, colonAfterHostNameIndex));  // <= database name
                }
                
                return cannonicalURL.toString();
            }
        } else if (url.startsWith("jdbc:jtds:sqlserver://") || url.startsWith("jdbc:sqlserver://")) {
            // MSSQL Server allows multiple forms of the same URL. Strip whitespace
            // Split based on ';'
            // Hopefully they're in the same order
            String[] bits = url.split(";");
            StringBuilder result = new StringBuilder();
            for (String bit : bits) {
                if (bit.trim().length() > 0) {
                    result.append(bit.trim()).append(";");
                }
            }
            return result.substring(0, result.length() - 1);
        }
        // A DB2 URL with no slash after the host, and any other vendor's URL, is returned only
        // lower-cased and whitespace-stripped.
        return url;
    }

    /**
     * Reports whether names from this vendor must be upper-cased before they are used on Derby,
     * because SQL Server and MySQL keep the case given, and PostgreSQL folds unquoted names to lower
     * case, while Derby folds them to upper case.
     */
    public boolean upperCaseOnDerby() {
        switch (this) {
        case MSSQLServer:
        case MSSQLServerJTDS:
            // Derby treats unquoted names as uppercase, so names from these vendors
            // are uppercased when used on Derby. Only names are affected, not string literals.
            return true;
        case MySQL:
        case POSTGRE:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * Answers only for DB2, and false on z/OS. The first call for a URL runs the compatibility
     * query and caches the answer in oracleCompatibility; later calls read the cache, which
     * setOracleCompatibility may already have filled. A failure reading the URL is logged and
     * gives false.
     */
    public boolean isOracleCompatible(Connection connection) {
        if (this == DB2) {
    		try {
                String url = connection.getMetaData().getURL();
                
                if (isOnZOS(connection, url)) {
                	return false;
                }
                
                if (oracleCompatibility == null) {
                    oracleCompatibility = new HashMap<String, Boolean>();
                }
                if (oracleCompatibility.get(url) == null) {
                    boolean compatibility = queryForOracleCompatibility(connection);
                    oracleCompatibility.put(url, compatibility);
                }
                return oracleCompatibility.get(url);
            } catch (SQLException e) {
                logger.log(Level.WARNING, e, "Unable to get connection url");
            }
    	}
    	return false;
    }
    
    /**
     * Removes identifier delimiters outside string literals: SQL Server's double quotes and
     * brackets, or MySQL's backticks; other vendors return the text unchanged. Example on SQL
     * Server: SELECT [Name] FROM "T" WHERE c = 'it''s [x]' becomes SELECT Name FROM T WHERE c =
     * 'it''s [x]'.
     */
    public String removeQuotesForDerby(final String sqlStatement) {
        switch (this) {
        case MSSQLServer:
        case MSSQLServerJTDS:
            return removeSQLServerQuotes(sqlStatement);
        case MySQL:
            return removeMySQLQuotes(sqlStatement);
        case POSTGRE:
        case H2:
        case Default:
        default:
            return sqlStatement;
        }
    }

    /**
     * Queries the DB2 compatibility vector to see whether the database runs in
     * Oracle compatibility mode.
     * @param connection The connection to query with.
     * @return <code>true</code> if the vector is ORA, or if the query failed.
     */
    private boolean queryForOracleCompatibility(final Connection connection) {
        if (this == DB2) {
            Statement query = null;
            try {
            	query = connection.createStatement();
            	// Reads the DB2_COMPATIBILITY_VECTOR registry variable with uncommitted read; the
            	// result set is not closed separately, because closing the statement in the
            	// finally block also closes it.
            	ResultSet res = query.executeQuery("SELECT REG_VAR_VALUE FROM TABLE(REG_LIST_VARIABLES()) WHERE REG_VAR_NAME = 'DB2_COMPATIBILITY_VECTOR' WITH UR");
            	if (res!=null && res.next()) {
                    String vector = res.getString("REG_VAR_VALUE");
                    // True only when vector is non-null and, trimmed, equals ORA ignoring case; no
                    // row at all gives false below.
                    return !(vector == null || !vector.trim().equalsIgnoreCase("ORA"));
            	}
            } catch (SQLException e) {
            	 logger.log(Level.WARNING, "Unable to query DB2 compatibility vector");
            	 // A query failure counts as compatible, and both callers cache that answer for
            	 // the URL.
            	 return true;
            } finally {
                try {
                	if (query != null) {
                		query.close();
                	}
                }
                catch (SQLException e) {
                    logger.log(Level.WARNING, e, "Unable to close statement");
                }
            }
        }
        return false;
    }
    
    /**
     * Check and cache whether the DB2 database behind this connection runs in
     * Oracle compatibility mode.
     * @param connection The connection to use to check with.
     */
    private void setOracleCompatibility(final Connection connection) {
        // Fills the DB2 cache when getVendorSupport detects DB2, so later isOracleCompatible calls
        // for the same URL need no query; z/OS URLs are skipped, and a URL already cached is not
        // queried again.
        if (this == DB2) {
            try {
                if (oracleCompatibility == null) {
                    oracleCompatibility = new HashMap<> ();
                }
                String url = connection.getMetaData().getURL();
                if (!isOnZOS(connection, url) && oracleCompatibility.get(url) == null) {
                    boolean result = queryForOracleCompatibility(connection);
                    oracleCompatibility.put(url, result);
                }
            } catch (SQLException e) {
                logger.log(Level.WARNING, e, "Unable to get connection url");
            }
        }
    }

    /**
     * Copies the statement, dropping backticks around identifiers and passing single-quoted
     * literals through whole, so a backtick inside a literal survives.
     */
    private String removeMySQLQuotes(final String statement) {
        StringBuilder newStrBld = new StringBuilder(statement.length());

        CharacterIterator iter = new StringCharacterIterator(statement);
        char nChar = iter.first();
        while (nChar != CharacterIterator.DONE) {
            switch (nChar) {
                case '\'' :
                    consumeStringLiteral(newStrBld, iter);
                    break;
                case '`' :
                    consumeIdentifier(newStrBld, iter, '`');
                    break;
                default :
                    newStrBld.append(nChar);
            }
            nChar = iter.next();
        }

        return newStrBld.toString();
    }
    
    /**
     * Same scan for SQL Server: a double quote is closed by the next double quote and an opening
     * bracket by the next closing bracket, and only the delimiters are dropped.
     */
    private String removeSQLServerQuotes(final String statement) {
        StringBuilder newStrBld = new StringBuilder(statement.length());

        CharacterIterator iter = new StringCharacterIterator(statement);
        char nChar = iter.first();
        while (nChar != CharacterIterator.DONE) {
            switch (nChar) {
                case '\'' :
                    consumeStringLiteral(newStrBld, iter);
                    break;
                case '"' :
                    consumeIdentifier(newStrBld, iter, '"');
                    break;
                case '[' :
                    consumeIdentifier(newStrBld, iter, ']');
                    break;
                default :
                    newStrBld.append(nChar);
            }
            nChar = iter.next();
        }

        return newStrBld.toString();
    }

    /**
     * Starts with the iterator on the opening delimiter, appends everything up to the terminator
     * and leaves the iterator on it, so the caller's next() moves past it. An unterminated
     * identifier runs to the end, where next() keeps returning DONE.
     */
    private void consumeIdentifier(final StringBuilder out, final CharacterIterator iter,  final char terminator) {
        char nChar = iter.next();
        while (nChar != CharacterIterator.DONE && nChar != terminator) {
            out.append(nChar);
            nChar = iter.next();
        }
    }
    
    /**
     * Starts on the opening quote and copies the literal with both quotes. A doubled quote is an
     * escaped quote and copied as two; otherwise the quote ends the literal. Example: 'it''s' is
     * copied whole and scanning resumes after its last quote.
     */
    private void consumeStringLiteral(final StringBuilder out, final CharacterIterator iter) {
        out.append('\'');
        char nChar = iter.next();
        while (nChar != CharacterIterator.DONE) {
            out.append(nChar);
            if (nChar == '\'') {
                char nChar2 = iter.next();
                switch (nChar2) {
                    case '\'' :
                        out.append('\'');
                        break;
                    case CharacterIterator.DONE :
                        return;
                    default :
                        // Stepping back leaves the iterator on the closing quote, so the caller's
                        // next() reads the character after it again.
                        iter.previous();
                        return;
                }
            }
            nChar = iter.next();
        }
    }
   /**
    * Strip redundant nested double quotes around the String, keeping the outermost pair.
    * @param qualifiedName The name to strip.
    * @return The trimmed name with at most one pair of surrounding double quotes.
    */    
    private String removeExtraQuotes(final String qualifiedName){
        String dbTypeName = null;
        if (qualifiedName == null) return qualifiedName;
    	
        String strWithoutDblQuote = qualifiedName.trim();
        dbTypeName = strWithoutDblQuote;
        Matcher m;
        // Each pass records the string before peeling one pair, so the loop returns the last
        // string that still had a pair: '""abc""' peels to '"abc"' and then 'abc', and '"abc"' is
        // returned. A name without surrounding quotes comes back trimmed.
        while ((m = STRIP_DOUBLEQUOTES_PATTERN.matcher(strWithoutDblQuote)).matches()) {
        	dbTypeName = strWithoutDblQuote;
        	strWithoutDblQuote = m.group(1);
        }
           
        return dbTypeName;
    }
}
