/*
 * Copies the rows returned by a processed query against the real database into the matching table
 * of the virtual database. The constructor derives the virtual table name once. copy then pairs a
 * JDBCRowSource reading from the real connection, given the handler's maximum row count, with a
 * CopyRowSink writing to the virtual connection. Insert failures handled by CopyRowSink are
 * reported as warnings, unless reportExcepton recognises the virtual database vendor's
 * duplicate-row error.
 */
package com.talnoro.gotno.jdbc.fsm.learn;

import com.talnoro.ghv.jdbc.common.ConnectionHandlerInterface;
import com.talnoro.ghv.jdbc.common.DriverConstants;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.JDBCRowSink;
import com.talnoro.ghv.jdbc.common.JDBCRowSource;
import com.talnoro.ghv.jdbc.common.SQLProcessor;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;

public class CopyRowsTask
{
    private static final Logger                 logger            = LoggerFactory.getLogger(CopyRowsTask.class.getName());

   private final SQLProcessor.ProcessedQuery query;
   private final IdentifiedTable table;
   private final String schema;
   protected final String tableName_real;
   protected final String tableName_virt;
   private final JDBCReport report;
   private final VendorSupport support_real;
   private final VendorSupport support_virt;

   public CopyRowsTask(  SQLProcessor.ProcessedQuery query
                       , IdentifiedTable table
                       , String schema
                       , JDBCReport report
                       , VendorSupport support_real
                       , VendorSupport support_virt
                       ) throws SQLException
   {
      this.query = query;
      this.table = table;
      this.schema = schema;
      this.report = report;
      this.support_real = support_real;
      this.support_virt = support_virt;
      this.tableName_real = table.getName();
      // The real name is upper-cased only when the virtual side is Derby and the real vendor asks
      // for it, and is then quoted if the virtual vendor needs it. For example, "orders" becomes
      // "ORDERS" before quoting.
      this.tableName_virt = support_virt.quoteIfNeeded(support_virt == VendorSupport.Derby && support_real.upperCaseOnDerby()
         ? tableName_real.toUpperCase() : tableName_real);
   }

   public void copy(Connection real, Connection virt, ConnectionHandlerInterface handler)
   throws Exception
   {
      // The row limit is read from the handler on each copy, not fixed at construction.
      int limit = handler.getMaxRowCount();

      JDBCRowSource rowSource = new JDBCRowSource(real, query, table, limit, true);

      // Recomputes the condition used for tableName_virt and hands it to the sink.
      boolean mustUpperCase =
         support_virt == VendorSupport.Derby &&
         support_real.upperCaseOnDerby();

      CopyRowSink rowSink = new CopyRowSink(handler, virt, tableName_virt, schema, mustUpperCase);

      rowSink.consume(rowSource);
   }

   /**
    * An inner class, so it can reach the task's report and reportExcepton.
    */
   private class CopyRowSink extends JDBCRowSink
   {
      private final ConnectionHandlerInterface handler;

      public CopyRowSink(  ConnectionHandlerInterface handler
                         , Connection virt
                         , String tableName_virt
                         , String schema
                         , boolean mustUpperCase
                         )
      {
         super(virt, tableName_virt, schema, CopyRowsTask.this.report, mustUpperCase);
         this.handler = handler;
      }

      @Override
      protected void handleSQLExceptionOnInsert(SQLException ex)
      {
         // Every insert failure is logged at debug level. Only failures not recognised as
         // duplicates are sent as warnings, together with the insert SQL.
         CopyRowsTask.logger.log(Level.DEBUG, ex, "Exception inserting row");

         if (reportExcepton(ex))
         {
            handler.emitNotification(  DriverConstants.LOG_WARN_TYPE
                                     , "Failed to insert row into virtual table"
                                     , ex
                                     , getInsertSQL()
                                     );
         }
      }
   }

   /**
    ** Attempt to identify certain JDBC Exceptions that reflect an attempt to
    ** insert a row which already appeared.
    **
    ** We must clearly err on the side of caution, and assume a problem rather
    ** than assuming no significant problem.
    */

   private boolean reportExcepton(SQLException ex)
   {
      // Defaults to reporting, so a vendor not listed below, or an error that does not match its
      // pattern, is reported.
      boolean result = true;

      String exClass = ex.getClass().getName();
      String exMessage = ex.getMessage();
      String sqlState = ex.getSQLState();

      logger.log(Level.DEBUG, "Trying to identify message %s in exception class %s", exMessage, exClass);

      // Each case checks the SQL state, the message text or the exception class name against a
      // fixed pattern. A match is treated as a row that was already present, and the error is
      // suppressed. MSSQLServer, MySQL and H2 also require the exception class to come from the
      // named driver package, so a matching message from another class is still reported.
      switch(support_virt)
      {
         case Derby :
            if ("23505".equals(sqlState))
            {
               result = false;
            }
            break;

         case DB2 :
         case DB2iSeries :
            if (exMessage.contains("SQLCODE=-803"))
            {
               result = false;
            }
            break;

         case Oracle :
            if (exMessage.contains("ORA-00001"))
            {
               result = false;
            }
            break;

         case MSSQLServer :
            if (exClass.startsWith("com.microsoft.sqlserver.jdbc") &&
                exMessage.contains("Violation of PRIMARY KEY constraint"))
            {
               result = false;
            }
            break;

         case MSSQLServerJTDS :
            if (exMessage.contains("Cannot insert duplicate key in object"))
            {
               result = false;
            }
            break;

         case MySQL :
            if (exClass.startsWith("com.mysql.jdbc") &&exMessage.contains("Duplicate entry"))
            {
               result = false;
            }
            break;

         case H2 :
            if (exClass.startsWith("org.h2.jdbc") &&
                exMessage.contains("Unique index or primary key violation"))
            {
               result = false;
            }
            break;

         default :
            break;
      }

      logger.log(Level.DEBUG, "Result %s", result);
      return result;
   }
}
