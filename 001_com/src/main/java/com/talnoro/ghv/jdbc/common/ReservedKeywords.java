/*
 * Holds one unmodifiable set of upper-case reserved words per vendor, each built once at class
 * loading by words() as the SQL-92 list plus that vendor's own words. Lookups are case-sensitive
 * HashSet checks, so a name must be upper-cased before contains is asked. The sets are written
 * only during class initialisation and only read afterwards.
 */
package com.talnoro.ghv.jdbc.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Words each vendor reserves, which must be quoted when used as names. Upper case.
 */
public final class ReservedKeywords {

    /** The SQL-92 reserved words, reserved by every vendor here. */
    private static final String[] SQL92 = { "ABSOLUTE", "ACTION", "ADD", "ALL", "ALLOCATE", "ALTER", "AND", "ANY", "ARE",
            "AS", "ASC", "ASSERTION", "AT", "AUTHORIZATION", "AVG", "BEGIN", "BETWEEN", "BIT", "BIT_LENGTH", "BOTH", "BY",
            "CASCADE", "CASCADED", "CASE", "CAST", "CATALOG", "CHAR", "CHARACTER", "CHARACTER_LENGTH", "CHAR_LENGTH",
            "CHECK", "CLOSE", "COALESCE", "COLLATE", "COLLATION", "COLUMN", "COMMIT", "CONNECT", "CONNECTION",
            "CONSTRAINT", "CONSTRAINTS", "CONTINUE", "CONVERT", "CORRESPONDING", "COUNT", "CREATE", "CROSS", "CURRENT",
            "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURRENT_USER", "CURSOR", "DATE", "DAY", "DEALLOCATE",
            "DEC", "DECIMAL", "DECLARE", "DEFAULT", "DEFERRABLE", "DEFERRED", "DELETE", "DESC", "DESCRIBE", "DESCRIPTOR",
            "DIAGNOSTICS", "DISCONNECT", "DISTINCT", "DOMAIN", "DOUBLE", "DROP", "ELSE", "END", "END-EXEC", "ESCAPE",
            "EXCEPT", "EXCEPTION", "EXEC", "EXECUTE", "EXISTS", "EXTERNAL", "EXTRACT", "FALSE", "FETCH", "FIRST", "FLOAT",
            "FOR", "FOREIGN", "FOUND", "FROM", "FULL", "GET", "GLOBAL", "GO", "GOTO", "GRANT", "GROUP", "HAVING", "HOUR",
            "IDENTITY", "IMMEDIATE", "IN", "INDICATOR", "INITIALLY", "INNER", "INPUT", "INSENSITIVE", "INSERT", "INT",
            "INTEGER", "INTERSECT", "INTERVAL", "INTO", "IS", "ISOLATION", "JOIN", "KEY", "LANGUAGE", "LAST", "LEADING",
            "LEFT", "LEVEL", "LIKE", "LOCAL", "LOWER", "MATCH", "MAX", "MIN", "MINUTE", "MODULE", "MONTH", "NAMES",
            "NATIONAL", "NATURAL", "NCHAR", "NEXT", "NO", "NOT", "NULL", "NULLIF", "NUMERIC", "OCTET_LENGTH", "OF", "ON",
            "ONLY", "OPEN", "OPTION", "OR", "ORDER", "OUTER", "OUTPUT", "OVERLAPS", "PAD", "PARTIAL", "POSITION",
            "PRECISION", "PREPARE", "PRESERVE", "PRIMARY", "PRIOR", "PRIVILEGES", "PROCEDURE", "PUBLIC", "READ", "REAL",
            "REFERENCES", "RELATIVE", "RESTRICT", "REVOKE", "RIGHT", "ROLLBACK", "ROWS", "SCHEMA", "SCROLL", "SECOND",
            "SECTION", "SELECT", "SESSION", "SESSION_USER", "SET", "SIZE", "SMALLINT", "SOME", "SPACE", "SQL", "SQLCODE",
            "SQLERROR", "SQLSTATE", "SUBSTRING", "SUM", "SYSTEM_USER", "TABLE", "TEMPORARY", "THEN", "TIME", "TIMESTAMP",
            "TIMEZONE_HOUR", "TIMEZONE_MINUTE", "TO", "TRAILING", "TRANSACTION", "TRANSLATE", "TRANSLATION", "TRIM",
            "TRUE", "UNION", "UNIQUE", "UNKNOWN", "UPDATE", "UPPER", "USAGE", "USER", "USING", "VALUE", "VALUES",
            "VARCHAR", "VARYING", "VIEW", "WHEN", "WHENEVER", "WHERE", "WITH", "WORK", "WRITE", "YEAR", "ZONE" };

    /**
     * Static initialisers run in declaration order, so SQL92 above is already filled when this
     * first words call reads it; placing SQL92 below these sets would hand Arrays.asList a null
     * array.
     */
    public static final Set<String> DERBY_Reserved_Keywords = words("BIGINT", "BOOLEAN", "CALL", "CURRENT_ROLE",
            "FUNCTION", "GETCURRENTCONNECTION", "INOUT", "LTRIM", "NONE", "NVARCHAR", "ROW_NUMBER", "RTRIM", "SUBSTR",
            "XML", "XMLEXISTS", "XMLPARSE", "XMLQUERY", "XMLSERIALIZE");

    /**
     * The sets differ word by word: CALL is reserved in the Derby, DB2 and MySQL sets but not in
     * the SQL Server or Oracle ones, so whether a name needs quoting depends on which vendor's set
     * is asked.
     */
    public static final Set<String> DB2_Reserved_Keywords = words("ALIAS", "CALL", "CLUSTER", "COLLECTION", "COMMENT",
            "CONCAT", "CONTAINS", "DATA", "DATABASE", "DAYS", "FENCED", "GENERATED", "HOLD", "HOURS", "INOUT", "LABEL",
            "LOCK", "LOCKSIZE", "MICROSECOND", "MICROSECONDS", "MINUTES", "MONTHS", "NEXTVAL", "NULLS", "PACKAGE",
            "PARTITION", "PATH", "PLAN", "PREVVAL", "RELEASE", "RESULT", "RETURN", "RETURNS", "ROUTINE", "ROW",
            "ROWSET", "RRN", "RUN", "SAVEPOINT", "SECONDS", "SECURITY", "SEQUENCE", "SPECIFIC", "STATIC", "STOGROUP",
            "SYNONYM", "SYSTEM", "TABLESPACE", "TRIGGER", "TYPE", "UNDO", "UNTIL", "VARIABLE", "VARIANT", "VOLATILE",
            "WHILE", "YEARS");

    /**
     * contains("TOP") is true here and false in the Oracle set; contains("top") is false in every
     * set, since all entries are upper case.
     */
    public static final Set<String> MS_SQL_Reserved_Keywords = words("BACKUP", "BREAK", "BROWSE", "BULK", "CHECKPOINT",
            "CLUSTERED", "COMPUTE", "CONTAINS", "CONTAINSTABLE", "DATABASE", "DBCC", "DENY", "DISK", "DISTRIBUTED",
            "DUMP", "ERRLVL", "EXIT", "FILE", "FILLFACTOR", "FREETEXT", "FREETEXTTABLE", "FUNCTION", "HOLDLOCK",
            "IDENTITY_INSERT", "IDENTITYCOL", "IF", "INDEX", "KILL", "LINENO", "LOAD", "MERGE", "NOCHECK",
            "NONCLUSTERED", "OFF", "OFFSETS", "OPENDATASOURCE", "OPENQUERY", "OPENROWSET", "OPENXML", "OVER", "PERCENT",
            "PIVOT", "PLAN", "PRINT", "PROC", "RAISERROR", "READTEXT", "RECONFIGURE", "REPLICATION", "RESTORE",
            "RETURN", "REVERT", "ROWCOUNT", "ROWGUIDCOL", "RULE", "SAVE", "SETUSER", "SHUTDOWN", "STATISTICS",
            "TABLESAMPLE", "TEXTSIZE", "TOP", "TRAN", "TRIGGER", "TRUNCATE", "TSEQUAL", "UNPIVOT", "UPDATETEXT", "USE",
            "WAITFOR", "WHILE", "WRITETEXT");

    /**
     * Of these sets only this one holds NUMBER, VALIDATE and VARCHAR2, so columns with those names
     * count as reserved only for Oracle.
     */
    public static final Set<String> ORACLE_Reserved_Keywords = words("ACCESS", "AUDIT", "CLUSTER", "COMMENT", "COMPRESS",
            "EXCLUSIVE", "FILE", "IDENTIFIED", "INCREMENT", "INDEX", "INITIAL", "LOCK", "LONG", "MAXEXTENTS", "MINUS",
            "MLSLABEL", "MODE", "MODIFY", "NOAUDIT", "NOCOMPRESS", "NOWAIT", "NUMBER", "OFFLINE", "ONLINE", "PCTFREE",
            "RAW", "RENAME", "RESOURCE", "ROW", "ROWID", "ROWNUM", "SHARE", "START", "SUCCESSFUL", "SYNONYM", "SYSDATE",
            "TRIGGER", "UID", "VALIDATE", "VARCHAR2");

    /**
     * LIMIT is in this set only, so a column named LIMIT is quoted for MySQL and left bare for the
     * other vendors.
     */
    public static final Set<String> MY_SQL_Reserved_Keywords = words("ACCESSIBLE", "ANALYZE", "BIGINT", "BINARY",
            "BLOB", "CALL", "CHANGE", "DATABASE", "DATABASES", "DELAYED", "DISTINCTROW", "DIV", "DUAL", "ENCLOSED",
            "ESCAPED", "EXIT", "EXPLAIN", "FORCE", "FULLTEXT", "HIGH_PRIORITY", "IF", "IGNORE", "INDEX", "INFILE",
            "KEYS", "KILL", "LIMIT", "LINES", "LOAD", "LOCK", "LONG", "LOOP", "MOD", "OPTIMIZE", "OPTIONALLY",
            "OUTFILE", "PURGE", "RANGE", "REGEXP", "RENAME", "REPEAT", "REPLACE", "REQUIRE", "RLIKE", "SCHEMAS",
            "SEPARATOR", "SHOW", "SPATIAL", "SSL", "STARTING", "STRAIGHT_JOIN", "TERMINATED", "TINYINT", "UNLOCK",
            "UNSIGNED", "WHILE", "XOR", "ZEROFILL");

    /**
     * No instances; the class only holds the static sets.
     */
    private ReservedKeywords() {
    }

    /**
     * Each call makes a fresh HashSet, so every vendor set owns its entries and the SQL92 array is
     * never handed out.
     */
    private static Set<String> words(String... vendorWords) {
        // Copying SQL92 first gives every vendor set the whole common list, so a standard word
        // such as SELECT or END-EXEC is reserved for all five vendors.
        Set<String> words = new HashSet<>(Arrays.asList(SQL92));
        // A word found both in SQL92 and in the vendor list is kept once.
        words.addAll(Arrays.asList(vendorWords));
        // The unmodifiable wrapper makes add or remove on these public sets throw
        // UnsupportedOperationException, so no caller can change what another lookup sees.
        return Collections.unmodifiableSet(words);
    }
}
