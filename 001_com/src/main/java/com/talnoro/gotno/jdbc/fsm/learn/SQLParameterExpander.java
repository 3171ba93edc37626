/*
 * Rebuilds a readable SQL string from a statement's text and the parameter-setting calls recorded
 * against it, replacing each '?' placeholder with a literal. The constructor sorts recorded setter
 * calls into a 1-based array: PreparedStatement setters by their integer index, and
 * CallableStatement setters by a parameter name resolved through the parsed procedure call and a
 * name-to-position map built from procedure column metadata. getExpandedSQL then fills
 * placeholders left to right, choosing an encoder by setter name and, for a few setters, by
 * argument type. The procedure maps sit in a static cache shared by all instances, guarded by
 * synchronizing on the map and emptied by resetAllLearnedState.
 */
package com.talnoro.gotno.jdbc.fsm.learn;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.ConnectionHandlerInterface;
import com.talnoro.ghv.jdbc.common.DriverConstants;
import com.talnoro.ghv.jdbc.common.Mode;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.ghv.jdbc.common.parser.ITableIdentifier4Vendor;
import com.talnoro.ghv.jdbc.common.parser.TableIdentifier4VendorFactory;
import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLParameterExpander {
    private static final Logger log = LoggerFactory.getLogger(SQLParameterExpander.class.getName());

    /**
     * Maps a setter method name to its encoder; getExpandedSQL uses rawEncoder for any name not
     * listed here, so setInt(1, 42) inlines 42 unquoted.
     */
    private static final Map<String, SQLParameterExpander.ParameterEncoder> parameterEncoders;


    private static final ParameterEncoder rawEncoder = new SQLParameterExpander.RawEncoder();
    private static final ParameterEncoder quotedEncoder = new SQLParameterExpander.QuotedEncoder();
    private static final ParameterEncoder nullEncoder = new SQLParameterExpander.NullEncoder();
    private static final ParameterEncoder noOpEncoder = new SQLParameterExpander.NoOpEncoder();
    private static final ParameterEncoder booleanEncoder = new SQLParameterExpander.BooleanEncoder();
    private static final ParameterEncoder hexEncoder = new SQLParameterExpander.HexEncoder();
    private static final ParameterEncoder dateEncoder = new SQLParameterExpander.DateEncoder();
    private static final ParameterEncoder timestampEncoder = new SQLParameterExpander.TimestampEncoder();
    private static final ParameterEncoder timeEncoder = new SQLParameterExpander.TimeEncoder();

    /**
     * Keyed by handler key, schema and procedure name, and shared across instances and threads, so
     * every read, insert and clear synchronizes on this map itself.
     */
    private static Map<String, ParameterMap> sqlParameterMaps;

    static {
        Map<String, ParameterEncoder> encoders = new HashMap<String, ParameterEncoder>();

        // setNull always yields NULL, whatever type code was passed.
        encoders.put("setNull", nullEncoder);
        // Date, time and timestamp setters need an entry here so that getExpandedSQL's type checks
        // run; with a matching java.sql value they switch to a vendor-aware encoder, otherwise the
        // value is quoted.
        encoders.put("setDate", quotedEncoder);
        encoders.put("setObject", quotedEncoder);
        encoders.put("setString", quotedEncoder);
        encoders.put("setNString", quotedEncoder);
        encoders.put("setTime", quotedEncoder);
        encoders.put("setTimestamp", quotedEncoder);
        encoders.put("setURL", quotedEncoder);
        // Non-null LOB values are not inlined; the encoder puts the '?' back.
        encoders.put("setClob", noOpEncoder);
        encoders.put("setBlob", noOpEncoder);
        encoders.put("setBytes", hexEncoder);

        parameterEncoders = Collections.unmodifiableMap(encoders);

        sqlParameterMaps = new HashMap<String, ParameterMap>();
    }

    private final String sql;
    private final ConnectionHandlerInterface handler;
    private final RecordedInvocation[] parameters;
    private String result;
    /**
     * Stays null when the handler is null or the vendor lookup throws; the date, time and
     * timestamp encoders then emit NULL.
     */
    private VendorSupport support;

    public SQLParameterExpander(String s, List<RecordedInvocation> p, ConnectionHandlerInterface h) {
        sql = s;
        handler = h;
        try {
            if( h != null ) {
                support = VendorSupport.getVendorSupport( h.getVirtualConnection() );
            }
        } catch( SQLException sx ) {
            String msg = "Caught exception when resolving the virtual database url";
            handler.emitNotification( DriverConstants.LOG_WARN_TYPE, msg, sx );
            log.log( Level.WARNING, sx, msg );
        }

        // The first pass only finds the highest 1-based position so the array can be sized; for
        // example setString(1, ...) and setInt(3, ...) give max 3 and a three-slot array whose
        // middle slot stays empty.
        int max = 0;
        Object firstArg;
        Method m;

        for( RecordedInvocation ri : p ) {
            m = ri.getMethod();
            if( PreparedStatement.class.equals( m.getDeclaringClass() ) && m.getName().startsWith("set") ) {
                firstArg = ri.getFirstArgument();
                // For PreparedStatement setters the first argument is the int index, boxed by the
                // recording.
                Integer index = (Integer)firstArg;
                if( index.intValue() > max ) {
                    max = index.intValue();
                }
            } else if( CallableStatement.class.equals( m.getDeclaringClass() ) && m.getName().startsWith("set") ) {
                // For CallableStatement setters the first argument is a parameter name; an
                // unresolved name yields -1 and never raises max.
                int index = lookupIndex( (String)ri.getFirstArgument() );
                if( index > max ) {
                    max = index;
                }
            }
        }

        // Slots with no recorded setter remain null, and getExpandedSQL leaves their placeholders
        // as '?'.
        parameters = new RecordedInvocation[ max ];
        for( RecordedInvocation ri : p ) {
            m = ri.getMethod();
            if( PreparedStatement.class.equals( m.getDeclaringClass() ) && m.getName().startsWith("set") ) {
                Integer index = (Integer)ri.getFirstArgument();
                // A later setter for the same index overwrites an earlier one, so the last value
                // set wins.
                parameters[ index.intValue() - 1] = ri;
            } else if( CallableStatement.class.equals( m.getDeclaringClass() ) && m.getName().startsWith("set") ) {
                int index = lookupIndex( (String)ri.getFirstArgument() );
                // Names that could not be resolved are dropped, leaving their placeholder
                // untouched.
                if( index != -1 ) {
                    parameters[ index - 1] = ri;
                }
            }
        }
    }

    /**
     * Resolves a parameter name to its 1-based placeholder position: parses the SQL for the
     * current mode's vendor, takes the called procedure, gets or builds its cached ParameterMap,
     * and adds one when a return value is expected, since that value takes the first position. A
     * null name, no procedure, an unknown name or any exception (which is logged and notified) all
     * give -1.
     */
    private int lookupIndex( String n ) {
        if( n == null ) {
            return -1;
        }

        // Map keys are stored upper-cased, so the lookup name must be too.
        n = n.toUpperCase();

        try {
            Mode mode = handler.getMode();
            Connection conn = null;
            if( mode == Mode.SIMULATE ) {
                conn = handler.getVirtualConnection();
            } else {
                conn = handler.getRealConnection();
            }
            VendorSupport support = VendorSupport.getVendorSupport(conn);
            
            ITableIdentifier4Vendor parser = TableIdentifier4VendorFactory.getTableIdentifier4Vendor(support);

            boolean doneParse = parser.parse(sql, handler);
            
            if (!doneParse && support.isOracleCompatible(conn) && parser.getSQLStatementType() == ITableIdentifier4Vendor.UNKNOWN ) {
                // Parsing with the matching vendor failed, so retry
                // with the Oracle parser.
                parser = TableIdentifier4VendorFactory.getTableIdentifier4Vendor(VendorSupport.Oracle);
                parser.parse(sql, handler);
            }
            CalledProcedure proc = parser.getReferencedStoredProcedure();

            if( proc == null ) {
                return -1;
            }

            // Parameter maps are cached per handler key and procedure
            String key = handler.getKey()+"."+proc.getSchema()+"."+proc.getName();
            ParameterMap pm = null;
            // The check and the insert share one lock so a key's map is built once; building runs
            // inside the lock, so a first lookup of a procedure holds up other lookups while
            // metadata is read.
            synchronized (sqlParameterMaps) {
                pm = sqlParameterMaps.get(key);
                
                if( pm == null ) {
                    pm = new ParameterMap(proc, handler, support);
                    sqlParameterMaps.put(key, pm);
                }
            }
            
            int idx = pm.getIndex( n );
            // Example: if the map gives P_ID position 1 and the call expects a return value, the
            // result is 2.
            if( proc.isReturnExpected() && idx != -1 ) {
                ++idx;
            }
            return idx;
        } catch( Exception ex ) {
            String msg = "Caught exception when discovering the parameter names of a stored procedure";
            handler.emitNotification( DriverConstants.LOG_WARN_TYPE, msg, ex );
            log.log(Level.WARNING, ex, msg);
        }

        return -1;
    }

    public String getExpandedSQL() {
        if( result == null ) {
            // Search start inside the growing buffer, moved past each handled placeholder.
            int lastIndex = 0;
            StringBuffer sb = new StringBuffer(sql);

            // Parameters pair with placeholders purely by order: the i-th slot replaces the i-th
            // '?' still found after the previous one.
            for( RecordedInvocation ri : parameters ) {
                lastIndex = sb.indexOf("?", lastIndex);
                if (lastIndex == -1) {
                    // no placeholder is left for this or any later parameter
                    break;
                }
                if (ri != null) {
                    String methodName = ri.getMethod().getName();
                    ParameterEncoder enc = rawEncoder;
                    if( parameterEncoders.containsKey( methodName ) ) {
                        enc = parameterEncoders.get( methodName );
                        // setObject with a Boolean is written as an unquoted TRUE or FALSE instead
                        // of a quoted string.
                        if( "setObject".equals( methodName ) && ri.getArgument( 1 ) instanceof Boolean ) {
                            enc = booleanEncoder;
                        } else if( "setDate".equals( methodName ) && ri.getArgument( 1 ) instanceof Date ) {
                            enc = dateEncoder;
                        } else if( "setTimestamp".equals( methodName ) && ri.getArgument( 1 ) instanceof Timestamp ) {
                            enc = timestampEncoder;
                        } else if( "setTime".equals( methodName ) && ri.getArgument( 1 ) instanceof Time ) {
                            enc = timeEncoder;
                        }
                    }
                    // Argument 1 is the value; argument 0 is the index or name.
                    String encoded = enc.encode( ri.getArgument( 1 ), support );
                    sb.replace(lastIndex, lastIndex + 1, encoded);
                    // Skip past the inserted value so a '?' inside it is not taken as a placeholder
                    lastIndex += encoded.length();
                } else {
                    // An empty slot keeps its '?' and moves past it so the next parameter targets
                    // the following placeholder.
                    ++lastIndex;
                }
            }

            // The expansion is cached, so it runs once per instance and later calls return the
            // same string.
            result = sb.toString();
        }

        return result;
    }

    /**
     * Forces every procedure's parameter map to be rebuilt from metadata on its next lookup.
     */
    public static void resetAllLearnedState() {
        // Drops all cached stored procedure parameter maps
        synchronized( sqlParameterMaps ) {
            sqlParameterMaps.clear();
        }
    }

    /**
     * Holds an upper-cased parameter name to 1-based position mapping for one procedure, filled
     * once at construction.
     */
    private static class ParameterMap {
        private final Map<String, Integer> map = new HashMap<String, Integer>();

        public ParameterMap( CalledProcedure proc, ConnectionHandlerInterface chi, VendorSupport v) {
            setupIndexForDatabase( proc, chi, v);
        }

        /**
         * Opens a connection for the current mode, reads the procedure's column metadata, numbers
         * parameters in row order and closes both the result set and the connection in the finally
         * block; if an SQLException interrupts reading, the map keeps the entries added so far.
         */
        private void setupIndexForDatabase( CalledProcedure proc, ConnectionHandlerInterface chi, VendorSupport v) {
            Connection conn = null;
            ResultSet rs = null;

            try {
                if( chi.getMode() == Mode.SIMULATE ) {
                    conn = chi.getVirtualConnectionForWorker();
                } else {
                    conn = chi.getRealConnectionForWorker();
                }
                rs = v.findProcedureColumns(conn, proc.getSchema(), proc.getName());

                int next = 1;
                String specificName = null;
                String lastName = null;
                while( rs.next() ) {
                    int cType = rs.getInt( "COLUMN_TYPE" );

                    // Only DB2 and DB2 for iSeries are checked for overloads; other vendors number
                    // all rows as one list.
                    if (v== VendorSupport.DB2|| v== VendorSupport.DB2iSeries ) {
                        // A change of specific name marks another overloaded version,
                        // so numbering restarts
                        try {
                            specificName = rs.getString( "SPECIFIC_NAME" );

                            if( lastName == null ) {
                                lastName = specificName;
                            } else if( !lastName.equals( specificName ) ) {
                                // Restarting at 1 lets a later overloaded version overwrite
                                // same-named entries, while names found only in earlier versions
                                // keep their earlier positions.
                                next = 1;
                                lastName = specificName;
                                String msg = "Stored procedure "+proc+" has more than one overloaded version.";
                                chi.emitNotification( DriverConstants.LOG_WARN_TYPE, msg );
                                log.log( Level.WARNING, msg );
                            }
                        } catch( SQLException ox ) {
                            // Not fatal
                            log.log( Level.DEBUG, ox, "The database did not return a specific name for a procedure" );
                        }
                    }

                    // In JDBC procedure column metadata, 1, 2 and 4 are IN, IN/OUT and OUT
                    // parameters; other kinds, such as result columns and return values, take no
                    // position.
                    switch( cType ) {
                        default:
                        break;
                        case  1:
                        case  2:
                        case  4:
                            String s = rs.getString( "COLUMN_NAME" );
                            if( s != null ) {
                                // A leading '@' is stripped here and in getIndex, so names match
                                // with or without it.
                                if( s.startsWith( "@" ) ) {
                                    s = s.substring( 1 );
                                }
                                s = s.toUpperCase(); // lookups use upper case names

                                // Example: rows @ID (IN) then NAME (OUT) give ID to 1 and NAME to
                                // 2.
                                map.put( s, next++ );
                            }
                        break;
                    }
                }
            } catch( SQLException ex ) {
                String msg = "Caught exception when discovering the parameter names of a stored procedure";
                chi.emitNotification( DriverConstants.LOG_WARN_TYPE, msg, ex );
                log.log(Level.WARNING, ex, msg);
            } finally {
                if( rs != null ) {
                    try {
                        rs.close();
                    } catch( SQLException ox ) {
                        log.log( Level.WARNING, ox, "Caught exception closing column meta data" );
                    }
                }
                // The connection is opened just for this build, so it is closed here along with
                // the result set.
                if( conn != null ) {
                    try {
                        conn.close();
                    } catch( SQLException ox ) {
                        log.log( Level.WARNING, ox, "Caught exception closing connection" );
                    }
                }
            }
        }

        /**
         * Expects an upper-cased, non-null name, which lookupIndex supplies; strips a leading '@'
         * and returns -1 for names the procedure does not have.
         */
        public int getIndex( String n ) {
            if( n.startsWith( "@" ) ) {
                n = n.substring( 1 );
            }
            Integer idx = map.get( n );

            if( idx == null ) {
                return -1;
            } else {
                return idx.intValue();
            }
        }
    }

    /**
     * Writes a java.sql.Time as a literal, wrapping it in TO_TIMESTAMP for Oracle and quoting it
     * for other vendors; a null value or unknown vendor gives NULL.
     */
    static class TimeEncoder implements ParameterEncoder {
        
        public String encode( Object arg, VendorSupport v) {
            if(arg==null || v==null)
                return "NULL";
            
            switch (v) {
            case Oracle:
                // Time's string form is hh:mm:ss, so 13:05:00 becomes TO_TIMESTAMP('13:05:00',
                // 'HH24:MI:SS.FF').
                return "TO_TIMESTAMP('"+String.valueOf(arg)+"', 'HH24:MI:SS.FF')";
            default:
                return "'"+String.valueOf(arg)+"'";
            }
            
        }
    }

    /**
     * Same scheme as TimeEncoder for java.sql.Timestamp, whose string form is date, time and
     * fractional seconds, matching the Oracle pattern below.
     */
    static class TimestampEncoder implements ParameterEncoder {
        
        public String encode( Object arg, VendorSupport v) {
            if(arg==null || v==null)
                return "NULL";
            
            switch (v) {
            case Oracle:
                return "TO_TIMESTAMP('"+String.valueOf(arg)+"', 'YYYY-MM-DD HH24:MI:SS.FF')";
            default:
                return "'"+String.valueOf(arg)+"'";
            }
            
        }
    }

    /**
     * Same scheme for java.sql.Date, whose string form is yyyy-mm-dd, matching the Oracle TO_DATE
     * pattern.
     */
    static class DateEncoder implements ParameterEncoder {
        
        public String encode( Object arg, VendorSupport v) {
            if(arg==null || v==null)
                return "NULL";
            
            switch (v) {
            case Oracle:
                return "TO_DATE('"+String.valueOf(arg)+"', 'YYYY-MM-DD')";
            default:
                return "'"+String.valueOf(arg)+"'";
            }
            
        }
    }

    /**
     * Putting back '?' is harmless in expansion because getExpandedSQL searches only after the
     * inserted text, so the next parameter does not claim it.
     */
    static class NoOpEncoder implements SQLParameterExpander.ParameterEncoder {
        public String encode( Object arg, VendorSupport v) {
            if( arg == null ) {
                return "NULL";
            } else {
                return "?";
            }
        }
    }

    static class NullEncoder implements SQLParameterExpander.ParameterEncoder {
        public String encode( Object arg, VendorSupport v) {
            return "NULL";
        }
    }

    /**
     * Boolean.TRUE becomes TRUE; a null argument would become NULL through "null".
     */
    static class BooleanEncoder implements SQLParameterExpander.ParameterEncoder {
        public String encode( Object arg, VendorSupport v) {
            return String.valueOf( arg ).toUpperCase();
        }
    }

    /**
     * Numbers and other values are inlined with their toString form, unquoted.
     */
    static class RawEncoder implements SQLParameterExpander.ParameterEncoder {
        public String encode( Object arg, VendorSupport v) {
            if( arg == null ) {
                return "NULL";
            } else {
                return String.valueOf( arg );
            }
        }
    }

    /**
     * Writes a byte array as a 0x-prefixed lowercase hex literal; for example bytes 10 and -1 give
     * 0x0aff, and an empty array gives just 0x.
     */
    static class HexEncoder implements SQLParameterExpander.ParameterEncoder {
        public String encode( Object obj, VendorSupport v) {
            if( obj == null ) {
                return "NULL";
            } else {
                byte[] data = (byte[])obj;
                char[] hexArray = "0123456789abcdef".toCharArray();
                // Two hex digits per byte plus two characters for the prefix.
                char[] hexChars = new char[ data.length * 2 + 2 ];
                int value = 0;

                hexChars[0] = '0';
                hexChars[1] = 'x';

                for( int j = 0; j < data.length; ++j ) {
                    // Masking with 255 turns a signed byte such as -1 into 255, so it splits into
                    // digits 15 and 15.
                    value = data[j] & 255;
                    hexChars[(j * 2 + 2)] = hexArray[value / 16];
                    hexChars[(j * 2 + 3)] = hexArray[value % 16];
                }

                return new String( hexChars );
            }
        }
    }

    /**
     * Single-quotes the value's string form and doubles any embedded quote, so it's becomes
     * 'it''s'.
     */
    static class QuotedEncoder implements SQLParameterExpander.ParameterEncoder {
        public String encode( Object arg, VendorSupport v) {
            if( arg == null ) {
                return "NULL";
            } else {
                StringBuffer buf = new StringBuffer();
                buf.append( "'" );
                buf.append( String.valueOf( arg ).replace( "'", "''" ) );
                buf.append( "'" );
                return buf.toString();
            }
        }
    }

    /**
     * Turns a setter's value into SQL literal text; the vendor may be null, and only the date and
     * time encoders use it.
     */
    interface ParameterEncoder {
        String encode( Object arg, VendorSupport v);
    }
}
