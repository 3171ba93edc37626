package com.talnoro.ghv.jdbc.common;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Utility methods for dealing with user-defined data types (UDTs).
 */
public class UDTHelper {

  private static final Logger LOGGER = LoggerFactory.getLogger(UDTHelper.class.getName());

  private UDTHelper() {
  }

  /**
   * Return the source data type of the user-defined data type (UDT).
   * 
   * @param conn
   *          the Connection object.
   * @param udtSchema
   *          the schema that owns the UDT, if any. Can be null.
   * @param udtName
   *          the name of the UDT.
   * @param jdbcURLVnd
   *          the vendor of the database.
   * @param colDef
   *          the column definition that retains the opened statement and result sets
   *          until it is closed, or null to close them immediately.
   * @return the source data type, or null if none was found.
   * @throws IllegalArgumentException
   *           if conn or udtName are null.
   * @throws SQLException
   *           if an error occurs while retrieving the source data type.
   */
  public static String getUdtSourceName(Connection conn, String udtSchema, String udtName, String jdbcURLVnd,
      ColumnDefinition colDef) throws SQLException {
    // udtSchema may be null and is only echoed in the message; a null udtName would make every
    // catalog query meaningless.
    if (conn == null || udtName == null) {
      String message = "Illegal arguments: conn=" + conn
          + ", udtSchema=" + udtSchema + ", udtName=" + udtName;
      LOGGER.log(Level.ERROR, message);
      throw new IllegalArgumentException(message);
    }

    String result = null;
    // The vendor decides which catalog is queried; any vendor other than the DB2 and SQL Server
    // variants skips both branches and returns null.
    VendorSupport dbVendor = VendorSupport.getVendorSupport(conn);
    if (dbVendor.equals(VendorSupport.DB2)
        || dbVendor.equals(VendorSupport.DB2iSeries)) {
      // Both start null so the finally block can hand over or close whatever was actually opened,
      // even if createStatement fails.
      Statement stmt = null;
      ResultSet rs = null;
      try {
        stmt = conn.createStatement();
        if (udtSchema != null) {
          // METATYPE='T' restricts the lookup to user-defined types
          rs = stmt.executeQuery("select SOURCETYPE from SYSIBM.SYSDATATYPES where SCHEMA='"
              + escapeLiteral(udtSchema) + "' and NAME='" + escapeLiteral(udtName) + "' and METATYPE='T'");
        }
        else {
          rs = stmt.executeQuery("select SOURCETYPE from SYSIBM.SYSDATATYPES where NAME='"
              + escapeLiteral(udtName) + "' and METATYPE='T'");
        }
        // Only the first matching row is used; with no schema given, a name defined in several
        // schemas yields whichever row the catalog returns first.
        if (rs.next()) {
          result = rs.getString("SOURCETYPE");
        }
        // Ownership of rs passes either to colDef's list or to an immediate close; the later
        // queries reuse the same variable, so this handoff must happen before rs is overwritten.
        if (colDef != null) {
          // retain in list so that it can be closed when the
          // CallableStatement or PreparedStatement that depends on the connection is
          // closed.
          ColumnDefinition.resultSetMap.get(colDef).add(rs);
        }
        else {
          DbHelper.closeResultSet(rs);
        }
        // Normalises the catalog spelling so the CHAR check below and the "CHAR FOR BIT DATA"
        // mapping in getJavaSQLTypeCode both see "CHAR".
        if ("CHARACTER".equalsIgnoreCase(result)) {
          result = "CHAR";
        }
        boolean isBitData = false;
        if (("CHAR".equalsIgnoreCase(result))
            || ("VARCHAR".equalsIgnoreCase(result))) {
          // MIN_VALUE marks "no row found", so a missing CODEPAGE row is never mistaken for the
          // codepage 0 that means bit data.
          int codepag = Integer.MIN_VALUE;
          if (!dbVendor.isOnZOS(conn, jdbcURLVnd)) {
            if (udtSchema != null) {
              rs = stmt.executeQuery("select CODEPAGE from SYSIBM.SYSDATATYPES where SCHEMA='" + escapeLiteral(udtSchema)
                  + "' and NAME='" + escapeLiteral(udtName) + "' and METATYPE='T'");
            }
            else {
              rs = stmt.executeQuery("select CODEPAGE from SYSIBM.SYSDATATYPES where NAME='" + escapeLiteral(udtName)
                  + "' and METATYPE='T'");
            }
            if (rs.next()) {
              codepag = rs.getInt("CODEPAGE");
            }
            // A CHAR or VARCHAR source with codepage 0 is reported as bit data, for example
            // "VARCHAR" becomes "VARCHAR FOR BIT DATA".
            if (codepag == 0) {
              isBitData = true;
            }
          }
          else {
            // on z/OS, bit data is indicated by a SUBTYPE of 'B'
            if (udtSchema != null) {
              rs = stmt.executeQuery("select SUBTYPE from SYSIBM.SYSDATATYPES where SCHEMA='" + escapeLiteral(udtSchema)
                  + "' and NAME='" + escapeLiteral(udtName) + "' and METATYPE='T'");
            }
            else {
              rs = stmt.executeQuery("select SUBTYPE from SYSIBM.SYSDATATYPES where NAME='" + escapeLiteral(udtName)
                  + "' and METATYPE='T'");
            }
            if (rs.next()) {
              String subtype = rs.getString("SUBTYPE");
              if ((subtype != null) && (subtype.equalsIgnoreCase("B"))) {
                isBitData = true;
              }
            }
          }
          if (isBitData) {
            result = result + " FOR BIT DATA";
          }
        }
      }
      catch (SQLException e) {
        if ((e.getErrorCode() == -551)
           ) {
          LOGGER.log(Level.ERROR, e,
              "Insufficient authority to perform operation while retrieving the source data type of user-defined data type. SQLException: "
                  + e.getMessage());
        }
        else {
          LOGGER.log(Level.ERROR, e,
              "SQLException while retrieving the source data type of user-defined data type: "
                  + e.getMessage());
        }
        // Logged after either branch so every failure names the UDT; the exception is rethrown
        // unchanged after the finally block has released or retained the resources.
        LOGGER.log(Level.ERROR, e, "User-defined data type was " + DbHelper.createFullDbPath(udtSchema, udtName));
        throw e;
      }
      finally {
        // Only the last result set assigned to rs reaches this point, so one from an earlier query
        // is registered or closed here only if no later query replaced it.
        if (colDef != null) {
          // retain in list so that it can be closed when the
          // CallableStatement or PreparedStatement that depends on the connection is
          // closed.
          ColumnDefinition.resultSetMap.get(colDef).add(rs);
          ColumnDefinition.stmtMap.get(colDef).add(stmt);
        }
        else {
          DbHelper.closeResultSet(rs);
          DbHelper.closeStatement(stmt);
        }
      }
    }
    else if (dbVendor.equals(VendorSupport.MSSQLServer)
        || dbVendor.equals(VendorSupport.MSSQLServerJTDS)) {
      Statement stmt = null;
      ResultSet rs = null;
      try {
        stmt = conn.createStatement();
        // The SQL Server lookup ignores udtSchema and matches on name alone, restricted to
        // user-defined types.
        rs = stmt.executeQuery("select TYPE_NAME(system_type_id) as "
            + "udt_source_name from sys.types where name='" + escapeLiteral(udtName)
            + "' and is_user_defined=1");
        if (rs.next()) {
          result = rs.getString("udt_source_name");
        }
      }
      catch (SQLException e) {
        LOGGER.log(Level.ERROR, e,
            "SQLException while retrieving the source data type of user-defined data type "
                + udtName + ": " + e.getMessage());
        throw e;
      }
      finally {
        if (colDef != null) {
          // retain in list so that it can be closed when the
          // CallableStatement or PreparedStatement that depends on the connection is
          // closed.
          ColumnDefinition.resultSetMap.get(colDef).add(rs);
          ColumnDefinition.stmtMap.get(colDef).add(stmt);
        }
        else {
          DbHelper.closeResultSet(rs);
          DbHelper.closeStatement(stmt);
        }
      }
    }
    LOGGER.log(Level.DEBUG, "Returned from getUdtSourceName()=", result);
    return result;
  }

  /**
   * Escape single quotes so the value can be embedded in an SQL string literal.
   */
  private static String escapeLiteral(String value) {
    // Doubling each quote keeps the value inside the literal, for example O'Neil becomes O''Neil.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Find the Java.sql.Types field whose name matches a given
   * String and return its value.
   * 
   * @param typeName
   *          the name of the field whose value is required.
   * @return the value of the java.sql.Types field, or Integer.MIN_VALUE
   *         if no field matches.
   * @throws IllegalAccessException
   *           if the matching field cannot be accessed.
   */
  public static int getJavaSQLTypeCode(String typeName) throws IllegalAccessException {
    if (typeName == null) {
      String message = "Illegal argument: str=" + typeName;
      LOGGER.log(Level.ERROR, message);
      throw new IllegalArgumentException(message);
    }
    // handle special case.
    if (typeName.equalsIgnoreCase("CHAR FOR BIT DATA")) {
      typeName = "BINARY";
    }
    else if (typeName.equalsIgnoreCase("VARCHAR FOR BIT DATA")) {
      typeName = "VARBINARY";
    }
    else if (typeName.equalsIgnoreCase("VARRAY")) {
      typeName = "ARRAY";
    }

    // MIN_VALUE is the not-found sentinel; it is not the value of any java.sql.Types constant
    // tested here.
    int result = Integer.MIN_VALUE;
    Field[] fields = Types.class.getFields();
    final int size = fields.length;
    for (int i = 0; i < size; i++) {
      Field f = fields[i];
      // Matching is exact and case sensitive against the constant names, so "varchar" finds
      // nothing even though the special cases above ignore case.
      if (f.getName().equals(typeName)) {
        try {
          result = (Integer) f.get(null);
        }
        catch (IllegalArgumentException e) {
          LOGGER.log(Level.ERROR, e,
              "IllegalArgumentException while getting Java SQL type code of "
                  + typeName + ": " + e.getMessage());
          throw e;
        }
        catch (IllegalAccessException e) {
          LOGGER.log(Level.ERROR, e,
              "IllegalAccessException while getting Java SQL type code of "
                  + typeName + ": " + e.getMessage());
          throw e;
        }
      }
    }
    if (result == Integer.MIN_VALUE) {
      LOGGER.log(Level.WARNING, "No Java SQL type code found for " + typeName);
    }
    LOGGER.log(Level.DEBUG, "Returned from getJavaSQLTypeCode()=", result);

    return result;
  }
}
