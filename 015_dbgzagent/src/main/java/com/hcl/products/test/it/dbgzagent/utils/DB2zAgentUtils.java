package com.hcl.products.test.it.dbgzagent.utils;

import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.Proxy.JDBCActivity.Mode;
import com.hcl.products.test.it.dbgzagent.AgentFilter;
import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseKeyImpl;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.ProfileReq;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.SqlParserUtils;
import com.ibm.systemz.common.editor.execsql.ast.SQLStatement;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;
import javax.sql.rowset.serial.SerialException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.hsqldb.jdbc.JDBCNClob;
import org.hsqldb.jdbc.JDBCSQLXML;

/**
 * Utilities for DB2zAgent.
 *
 */

public class DB2zAgentUtils {

	private static final String SQLERRML = "SQLERRML"; //$NON-NLS-1$
	private static final String SQLERRMC = "SQLERRMC"; //$NON-NLS-1$
	private static final String SQLSTATE = "SQLSTATE"; //$NON-NLS-1$
	private static final String SQLCODE = "SQLCODE"; //$NON-NLS-1$
	private static final Logger log = LoggerFactory.getLogger(DB2zAgentUtils.class);
	public static final String UNICODE_ESCAPE_HEADER = "\\x"; //$NON-NLS-1$
	public static final String UNICODE_ESCAPE_JAVA_HEADER = "\\u00"; //$NON-NLS-1$
	public static final String STRING_DELIMITER = "\'"; //$NON-NLS-1$
	public static final String BLANK_SPACE = " "; //$NON-NLS-1$
	public static final String EMPTY_STRING = ""; //$NON-NLS-1$
	public static final String DOUBLE_QUOTE = "\""; //$NON-NLS-1$
	public static final String SINGLE_QUOTE = "\'"; //$NON-NLS-1$

	private static final Pattern MULTI_DOT_HOSTVAR = Pattern.compile("\\:([^\\.\\s]+[\\s]*\\.){2,}[\\S]+"); //$NON-NLS-1$
	private static final Pattern MULTI_DOT_TRANSFORMED_HOSTVAR = Pattern.compile("\\:([^#\\s]+[\\s]*#){1,}[^\\.\\s]+[\\s]*\\.[\\S]+"); //$NON-NLS-1$
	private static final Pattern DELIMITED_STRING_WITH_BLANKS = Pattern.compile("(^\\s+\\\')|(\\\'\\s+$)"); //$NON-NLS-1$

	private static final char MULTI_DOT_REPLACEMENT_CHAR = '#';

	final private static char[] hexArray = "0123456789ABCDEF".toCharArray(); //$NON-NLS-1$
	private static boolean isJunitMode = false;

	/**
	 * Reform sql statement which has the hostvariable names with multi dots so
	 * that the parser can parse it properly
	 *
	 * @param sql
	 * @param data
	 * @return
	 */
	public static String reformSQLStatementToFitParser(String sql, DapVariable[] data) {
		if (sql == null) {
			return null;
		}
		// Each match has all its dots replaced by '#' except the last one, for example ":a.b.c"
		// becomes ":a#b.c". The replacement keeps the length, so later match offsets into the
		// rebuilt sql stay valid even though the matcher still scans the original string.
		Matcher match = MULTI_DOT_HOSTVAR.matcher(sql);
		while (match.find()) {
			String matchStr = match.group();
			String withoutColonStr = matchStr.substring(1);
			DapVariable hostVar = null;
			// Looks for the variable named exactly as the match without its colon, so that it can
			// be renamed to the same '#' form as the sql text.
			for (DapVariable var : data) {
				if (withoutColonStr.equals(var.getName())) {
					hostVar = var;
					break;
				}
			}
			int start = match.start();
			int end = start + matchStr.length();
			// Finds the index of the last dot in the match. For ":a.b.c" this is 4.
			int lastDotPosition = -1;
			int dotPos = matchStr.indexOf('.');
			while (dotPos != -1) {
				lastDotPosition = dotPos;
				if (dotPos >= matchStr.length() - 1) {
					break;
				}
				dotPos = matchStr.indexOf('.', dotPos + 1);
			}
			matchStr = matchStr.replaceAll("\\."/* regular expression for the dot */, MULTI_DOT_REPLACEMENT_CHAR + ""); //$NON-NLS-1$ //$NON-NLS-2$
			// Puts the last dot back, so that only the final qualifier stays dot-separated, as the
			// parser expects.
			matchStr = matchStr.substring(0, lastDotPosition) + "." //$NON-NLS-1$
					+ matchStr.substring(lastDotPosition + 1);
			if (hostVar != null) {
				hostVar.setName(matchStr.substring(1));
			}
			sql = sql.substring(0, start) + matchStr + sql.substring(end);
		}
		// Also reforms names that matched no host variable in the sql. Names already in '#' form
		// have only one dot and no longer match, so a second pass leaves them unchanged.
		reformHostVarNames(data);
		return sql;
	}

	/**
	 * Reform hostvariable names to remove the dots replaced by
	 * MULTI_DOT_REPLACEMENT_CHAR firstly in sql statement and then the last
	 * character is the main hostvariable
	 *
	 * @param data
	 */
	public static void reformHostVarNames(DapVariable[] data) {
		for (DapVariable var : data) {
			String hostVarStr = var.getName();
			// The colon is added because the pattern requires one. A name needs at least two dots
			// to match, so "a.b" is left as it is.
			Matcher matchVar = MULTI_DOT_HOSTVAR.matcher(":" + hostVarStr); //$NON-NLS-1$
			if (!matchVar.matches()) {
				continue;
			}
			int lastDotPosition = -1;
			int dotPos = hostVarStr.indexOf('.');
			while (dotPos != -1) {
				lastDotPosition = dotPos;
				if (dotPos >= hostVarStr.length() - 1) {
					break;
				}
				dotPos = hostVarStr.indexOf('.', dotPos + 1);
			}
			hostVarStr = hostVarStr.replaceAll("\\."/* regular expression for the dot */, MULTI_DOT_REPLACEMENT_CHAR //$NON-NLS-1$
					+ ""); //$NON-NLS-1$
			hostVarStr = hostVarStr.substring(0, lastDotPosition) + "." //$NON-NLS-1$
					+ hostVarStr.substring(lastDotPosition + 1);
			var.setName(hostVarStr);

		}
	}

	/**
	 * Parse SQL to get the correspondent object
	 *
	 * @param sql
	 * @return
	 */
	public static SQLStatement parseSQL(String sql) {
		if (sql == null) {
			return null;
		}
		// The string handed to the parser always ends in a blank. A parse failure is logged at
		// debug level and null is returned.
		if (!sql.endsWith(BLANK_SPACE)) {
			sql += BLANK_SPACE;
		}
		SQLStatement cmd = null;
		try {
			cmd = SqlParserUtils.parse(sql);
		} catch (Exception e) {
			log.log(Level.DEBUG, e, e.getMessage());
		}
		return cmd;
	}

	/**
	 * Get the backend run JOB userName
	 *
	 * @param schemaId
	 * @param con
	 * @return
	 */
	public static String getBackendRunJobUserName(String schemaId, Connection con) {
		if ((schemaId == null) || (con == null)) {
			return null;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		String retVal = null;
		try {
			// HEX() produces uppercase hex, so schemaId must be given in that form to match. The
			// result is null when there is no row or when the query fails.
			ps = con.prepareStatement("SELECT QUALIFIER FROM SYSIBM.SYSPACKAGE WHERE HEX(CONTOKEN) = ?"); //$NON-NLS-1$
			ps.setString(1, schemaId);
			if (ps.execute()) {
				rs = ps.getResultSet();
				if ((rs != null) && (rs.next())) {
					retVal = rs.getString(1);
				}
			}
		} catch (SQLException e) {
			log.log(Level.ERROR, e, e.getMessage());
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					log.log(Level.ERROR, e, e.getMessage());
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					log.log(Level.ERROR, e, e.getMessage());
				}
			}
		}
		return retVal;
	}

	/**
	 * Get available controller list that have the learn mode for its Mode in
	 * its database activity.
	 *
	 * @return
	 */
	public static List<DatabaseController> getAvilableControllersInLearnNode(List<DatabaseController> controllerList) {
		List<DatabaseController> retVal = new ArrayList<DatabaseController>();
		if ((controllerList == null) || (controllerList.size() == 0)) {
			return retVal;
		}
		for (DatabaseController ctrl : controllerList) {
			if (Mode.LEARN == ctrl.getActivity().getMode()) {
				retVal.add(ctrl);
			}
		}
		return retVal;
	}

	/**
	 * Get the first controller found in the controller that is suitable for
	 * Simulation mode
	 *
	 * @return
	 */
	public static DatabaseController getFirstAvilableControllerInSimulationNode(List<DatabaseController> controllerList) {
		if ((controllerList == null) || (controllerList.size() == 0)) {
			return null;
		}
		for (DatabaseController ctrl : controllerList) {
			if (Mode.SIMULATE == ctrl.getActivity().getMode()) {
				return ctrl;
			}
		}
		return null;
	}

	/**
	 * Get DatabaseController by ritId if there is.
	 *
	 * @param ritId
	 * @param controllerList
	 * @return
	 */
	public static DatabaseController getControllerByRITId(String ritId, List<DatabaseController> controllerList) {
		if ((ritId == null) || (controllerList == null) || (controllerList.size() == 0)) {
			return null;
		}
		for (DatabaseController controller : controllerList) {
			if (ritId.equals(controller.getRitID())) {
				return controller;
			}
		}
		return null;
	}

	/**
	 * Get SQLCode from variable
	 *
	 * @param variables
	 * @return a code between Integer.MIN_VALUE and Integer.MAX_VALUE
	 */
	public static Integer getSQLCode(DapVariable[] variables) {
		for (DapVariable var : variables) {
			if (var.getName().equals("SQLCA")) { //$NON-NLS-1$
				DapVariable[] children = var.getChildren();
				if (children != null) {
					for (DapVariable dapVariable : children) {
						if (dapVariable.getName().equals(SQLCODE)) {
							// Throws NumberFormatException if the SQLCODE value is not an integer.
							// Returns null when no SQLCA with an SQLCODE child exists.
							return new Integer(dapVariable.getValue());
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Get unicode java string from unicode escaped string
	 *
	 * @param escapedString
	 * @return
	 */
	public static String getUnescapedString(String escapedString) {
		if ((escapedString == null) || !escapedString.contains(UNICODE_ESCAPE_HEADER)) {
			return escapedString;
		} else {
			return StringEscapeUtils.unescapeJava(escapedString.replace(UNICODE_ESCAPE_HEADER, UNICODE_ESCAPE_JAVA_HEADER));
		}
	}

	/**
	 * Return the sql statement such those :host.var with multi dots are back to
	 * original though which were transformed to fit the parser for example
	 * :host.var -> :host#var It is protected to use because there are some
	 * cases that client can not accept the parseable sql statement as that
	 * which should be transformed back to original(!)
	 *
	 * @param sql
	 * @return
	 */
	public static String getUnReformedSQLstatement(String sql) {
		if (sql == null) {
			return null;
		}
		// This reverses reformSQLStatementToFitParser: every '#' inside a matched host variable
		// becomes a dot again, so ":a#b.c" becomes ":a.b.c". The length is unchanged, so the
		// offsets stay valid.
		Matcher match = MULTI_DOT_TRANSFORMED_HOSTVAR.matcher(sql);
		while (match.find()) {
			String matchStr = match.group();
			int start = match.start();
			int end = start + matchStr.length();
			matchStr = matchStr.replaceAll(MULTI_DOT_REPLACEMENT_CHAR + "", "."); //$NON-NLS-1$//$NON-NLS-2$
			sql = sql.substring(0, start) + matchStr + sql.substring(end);
		}
		return sql;
	}

	/**
	 * Set SQLCODE and SQLSTATE based on SQLException
	 *
	 * @param sqle
	 * @param variables
	 */
	public static void setSQLCode(SQLException sqle, DapVariable[] variables) {
		int sqlcode = getSQLCode(sqle);
		setSQLCode(sqlcode, sqle.getSQLState(), variables);
	}

	/**
	 * Initialize SQLCA
	 *
	 * @param varMap
	 */
	public static void initializeSQLCA(Map<String, DapVariable> varMap) {
		// This call passes the SQLCODE variable itself, so it only writes anything if that
		// variable is named SQLCA. The lines below set SQLCODE and SQLSTATE directly.
		setSQLCode(SQLCode.SUCCESSFUL.getValue(), SQLCode.SUCCESSFUL.getState(), varMap.get(SQLCODE));
		varMap.get(SQLCODE).setValue(String.valueOf(SQLCode.SUCCESSFUL.getValue()));
		varMap.get(SQLCODE).setUpdated(true);
		varMap.get(SQLSTATE).setValue(String.valueOf(SQLCode.SUCCESSFUL.getState()));
		varMap.get(SQLSTATE).setUpdated(true);
		setSQLERRM(BLANK_SPACE, varMap);
	}

	/**
	 * Set SQLCODE and SQLSTATE based on SQLCode
	 *
	 * @param sqlcode
	 * @param variables
	 */
	public static void setSQLCode(SQLCode sqlcode, DapVariable[] variables) {
		setSQLCode(sqlcode.getValue(), sqlcode.getState(), variables);
	}

	/**
	 * Set SQLCODE and SQLSTATE based on SQLCode and assigned SQLState
	 *
	 * @param sqlCode
	 * @param sqlState
	 * @param variables
	 */
	public static void setSQLCode(SQLCode sqlCode, String sqlState, DapVariable[] variables) {
		setSQLCode(sqlCode.getValue(), sqlState, variables);
	}

	/**
	 * Set SQLCODE and SQLSTATE on the first SQLCA variable found
	 */
	private static void setSQLCode(int code, String state, DapVariable[] variables) {
		for (DapVariable var : variables) {
			if (setSQLCode(code, state, var)) {
				return;
			}
		}
	}

	/**
	 * @return if the value is set
	 */
	public static boolean setSQLCode(int sqlcode, String state, DapVariable var) {

		// Returns true for any variable named SQLCA, even when it has no children or setting a
		// child fails. The caller therefore stops at the first SQLCA whether or not any value was
		// written.
		if (var.getName().equals("SQLCA")) { //$NON-NLS-1$
			try {
				DapVariable[] children = var.getChildren();
				if (children != null) {
					for (DapVariable dapVariable : children) {
						if (dapVariable.getName().equals(SQLCODE)) {
							dapVariable.setValue(String.valueOf(sqlcode));
							dapVariable.setUpdated(true);
						} else if (dapVariable.getName().equals(SQLSTATE)) {
							dapVariable.setValue(state);
							dapVariable.setUpdated(true);
						}
					}
					return true;
				}
			} catch (Exception ex) {
				log.log(Level.ERROR, ex, ex.getMessage());
			}
			return true;
		}
		return false;
	}

	/**
	 * Set a String value on SQLERRML and SQLERRMC
	 *
	 * @param string
	 * @param varMap
	 *            , containing the SQLERRML and SQLERRMC keys with their
	 *            corresponding DAP variables
	 */
	public static void setSQLERRM(String string, Map<String, DapVariable> varMap) {
		// SQLERRMC is always right-padded with blanks to 70 characters, and SQLERRML is set to
		// that fixed length of 70.
		varMap.get(SQLERRMC).setValue(StringUtils.rightPad(string, 70));
		varMap.get(SQLERRMC).setUpdated(true);
		varMap.get(SQLERRML).setValue("70"); //$NON-NLS-1$
		varMap.get(SQLERRML).setUpdated(true);
	}

	/**
	 * Set dap variable value to prepared statement
	 *
	 * @param ps
	 * @param idx
	 * @param var
	 */
	public static void setTypedValueToPreparedStatement(PreparedStatement ps, int idx, DapVariable var) {
		setTypedValueToPreparedStatement(ps, idx, var, null);
	}

	/**
	 * Set dap variable value to prepared statement
	 *
	 * @param ps
	 * @param idx
	 * @param var
	 */
	public static void setTypedValueToPreparedStatement(PreparedStatement ps, int idx, DapVariable var, VendorSupport information) {
		if ((ps == null) || (idx < 1) || (var == null)) {
			return;
		}
		// Throws NumberFormatException, outside the try, if the variable type is not an integer.
		SQLType4HostProgram type = SQLType4HostProgram.getSQLtypeByCobolType(Integer.parseInt(var.getType()), var.getLength());
		try {
			// A null-marked variable is bound as SQL NULL of the mapped JDBC type before its value
			// is parsed.
			if (NullValue.isOfNullValue(var)) {
				ps.setNull(idx, type.getJdbcType());
				return;
			}
			try {
				switch (type.getJdbcType()) {
				case Types.BLOB:
					Blob blob = new SerialBlob(DB2zAgentUtils.getBytesFromHexString(var.getValue()));
					ps.setBlob(idx, blob);
					break;
				case Types.CLOB:
					// CLOB values arrive as hex of CP037-encoded bytes and are decoded with that
					// charset.
					Clob clob = new SerialClob(getCharArrayFromString(new String(DB2zAgentUtils.getBytesFromHexString(var
							.getValue()), "CP037"))); //$NON-NLS-1$
					ps.setClob(idx, clob);
					break;
				case Types.NCLOB:
					// NCLOB bytes are decoded with the platform default charset.
					NClob nclob = new JDBCNClob(new String(DB2zAgentUtils.getBytesFromHexString(var.getValue())));
					ps.setNClob(idx, nclob);
					break;
				case java.sql.Types.SMALLINT:
					ps.setShort(idx, Short.parseShort(var.getValue()));
					break;
				case java.sql.Types.INTEGER:
					ps.setInt(idx, Integer.parseInt(var.getValue()));
					break;
				case java.sql.Types.BIGINT:
					ps.setLong(idx, Long.parseLong(var.getValue()));
					break;
				case Types.DECIMAL:
				// This type code takes the same path as DECIMAL. The value is parsed directly
				// into a BigDecimal.
				case -100001: // driver-specific type handled like DECIMAL
					ps.setBigDecimal(idx, new BigDecimal(var.getValue().trim()));
					break;
				case java.sql.Types.REAL:
					ps.setFloat(idx, Float.parseFloat(var.getValue()));
					break;
				case java.sql.Types.DOUBLE:
					ps.setDouble(idx, Double.parseDouble(var.getValue()));
					break;
				case java.sql.Types.CHAR:
				case java.sql.Types.VARCHAR:
				case java.sql.Types.LONGVARCHAR:
					ps.setString(idx, getNoneDeliminatedStringValue(getUnescapedString(var.getValue())));
					break;
				case Types.BINARY:
					ps.setBytes(idx, DB2zAgentUtils.getBytesFromHexString(var.getValue()));
					break;
				case Types.NCHAR:
				case Types.NVARCHAR:
				case Types.LONGNVARCHAR:
					ps.setNString(idx, getNoneDeliminatedStringValue(getUnescapedString(var.getValue())));
					break;
				case Types.SQLXML:
					setSQLXMLValue(ps, idx, var.getValue(), information, type);
					break;
				default:
					ps.setString(idx, getNoneDeliminatedStringValue(getUnescapedString(var.getValue())));
				}
			} catch (NumberFormatException nfe) {
				// ignore
				// Will return directly
			}
		} catch (Exception e) {
			log.log(Level.ERROR, e, e.getMessage());
		}
	}

	/**
	 * Create the recorded invocation that sets the dap variable value on a
	 * prepared statement
	 *
	 * @param idx
	 * @param var
	 */
	public static RecordedInvocation setTypedValueToReflectedPreparedStatement(int idx, DapVariable var) throws SQLException {
		return setTypedValueToReflectedPreparedStatement(idx, var, null);
	}

	/**
	 * Create the recorded invocation that sets the dap variable value on a
	 * prepared statement
	 *
	 * @param idx
	 * @param var
	 * @param information
	 */
	public static RecordedInvocation setTypedValueToReflectedPreparedStatement(int idx, DapVariable var,
			VendorSupport information) throws SQLException {
		if ((idx < 1) || (var == null)) {
			return null;
		}
		SQLType4HostProgram type = SQLType4HostProgram.getSQLtypeByCobolType(Integer.parseInt(var.getType()), var.getLength());
		if (NullValue.isOfNullValue(var)) {
			// A null-marked variable is recorded as setNull with the mapped JDBC type.
			return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setNull_int_int, new Object[] { idx, type.getJdbcType() });
		}
		try {
			switch (type.getJdbcType()) {
			case Types.BLOB:
				try {
					Blob blob = new SerialBlob(DB2zAgentUtils.getBytesFromHexString(var.getValue()));
					return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setBlob, new Object[] { idx, blob });
				} catch (SerialException e) {
					log.log(Level.ERROR, e, e.getMessage());
					return null;
				}
			case Types.CLOB:
				try {
					Clob clob = new SerialClob(getCharArrayFromString(new String(
							DB2zAgentUtils.getBytesFromHexString(var.getValue()), "CP037"))); //$NON-NLS-1$
					return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setClob, new Object[] { idx, clob });
				} catch (SerialException e) {
					log.log(Level.ERROR, e, e.getMessage());
					return null;
				} catch (UnsupportedEncodingException e) {
					log.log(Level.ERROR, e, e.getMessage());
					return null;
				}
			case Types.NCLOB:
				try {
					NClob nclob = new JDBCNClob(new String(DB2zAgentUtils.getBytesFromHexString(var.getValue())));
					return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setObject_int_Object_int, new Object[] { idx, nclob,
							Types.NCLOB });
				} catch (SerialException e) {
					log.log(Level.ERROR, e, e.getMessage());
					return null;
				}
			case java.sql.Types.SMALLINT:
				return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setShort_int_short, new Object[] { idx,
						Short.parseShort(var.getValue()) });
			case java.sql.Types.INTEGER:
				return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setInt, new Object[] { idx,
						Integer.parseInt(var.getValue()) });
			case java.sql.Types.BIGINT:
				return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setLong, new Object[] { idx,
						Long.parseLong(var.getValue()) });
			case Types.DECIMAL:
			case -100001: // driver-specific type handled like DECIMAL
				return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setBigDecimal, new Object[] { idx,
						new BigDecimal(var.getValue().trim()) });
			case java.sql.Types.REAL:
				return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setFloat, new Object[] { idx,
						Float.parseFloat(var.getValue()) });
			case java.sql.Types.DOUBLE:
				return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setDouble, new Object[] { idx,
						Double.parseDouble(var.getValue()) });
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:
			case java.sql.Types.LONGVARCHAR:
				return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setString_int_String, new Object[] { idx,
						getNoneDeliminatedStringValue(getUnescapedString(var.getValue())) });
			case Types.BINARY:
				return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setBytes, new Object[] { idx,
						DB2zAgentUtils.getBytesFromHexString(var.getValue()) });
			case Types.NCHAR:
				return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setObject_int_Object_int, new Object[] { idx,
						getNoneDeliminatedStringValue(var.getValue()), Types.NCHAR });
			case Types.NVARCHAR:
				return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setObject_int_Object_int, new Object[] { idx,
						getNoneDeliminatedStringValue(var.getValue()), Types.NVARCHAR });
			case Types.LONGNVARCHAR:
				return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setObject_int_Object_int, new Object[] { idx,
						getNoneDeliminatedStringValue(getUnescapedString(var.getValue())), Types.LONGNVARCHAR });
			case Types.SQLXML:
				// For DB2 the hex bytes are passed as an SQLXML stream. Other vendors get a Clob
				// decoded as CP037, or as UTF-8 for XMLASBLOB.
				if ((information != null) && (information == VendorSupport.DB2)) {
					Source source = new StreamSource(new ByteArrayInputStream(
							DB2zAgentUtils.getBytesFromHexString(var.getValue())));
					SQLXML xmlObj = new JDBCSQLXML(source);
					return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setObject_int_Object_int, new Object[] { idx,
							xmlObj, Types.SQLXML });
				} else {
					try {
						String charSet = "CP037"; //$NON-NLS-1$
						if (type == SQLType4HostProgram.XMLASBLOB) {
							charSet = "UTF-8"; //$NON-NLS-1$
						}
						Clob xmlAsClob = new SerialClob(getCharArrayFromString(new String(
								DB2zAgentUtils.getBytesFromHexString(var.getValue()), charSet)));
						return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setClob, new Object[] { idx, xmlAsClob });
					} catch (UnsupportedEncodingException e) {
						log.log(Level.ERROR, e, e.getMessage());
						return null;
					}
				}
			default:
				return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setString_int_String, new Object[] { idx,
						getNoneDeliminatedStringValue(getUnescapedString(var.getValue())) });
			}
		} catch (NumberFormatException nfe) {
			// ignore
			// Will return directly
			return new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.setNull_int_int, new Object[] { idx, type.getJdbcType() });
		}
	}

	/**
	 * Precondition: hex string of even length
	 *
	 * @param s
	 * @return
	 */
	public static byte[] getBytesFromHexString(String s) {
		// Both null and empty input give null, not an empty array.
		if ((s == null) || s.equals(EMPTY_STRING)) {
			return null;
		}
		// Uppercasing lets lowercase hex digits work with charToByte. Each pair of characters
		// becomes one byte, for example "0a1F" gives {0x0A, 0x1F}. With an odd length the last
		// character is ignored.
		s = s.toUpperCase();
		int len = s.length() / 2;
		char[] data = s.toCharArray();
		byte[] d = new byte[len];
		for (int i = 0; i < len; i++) {
			int pos = i * 2;
			d[i] = (byte) ((charToByte(data[pos]) << 4) | charToByte(data[pos + 1]));
		}
		return d;
	}

	private static char[] getCharArrayFromString(String s) {
		if (s == null) {
			return null;
		}
		char[] retVal = new char[s.length()];
		for (int i = 0; i < s.length(); i++) {
			retVal[i] = s.charAt(i);
		}
		return retVal;
	}

	/**
	 * @param delimitatedString
	 * @return return the String value without being delimited by "''"e.g:
	 *         return abc if 'abc' is input
	 */
	public static String getNoneDeliminatedStringValue(String delimitatedString) {
		if (delimitatedString == null) {
			return null;
		}
		// The string is trimmed only when blanks surround a quote, so " 'abc' " becomes "abc"
		// while "  abc" keeps its blanks. Exactly one pair of enclosing quotes is removed.
		Matcher match = DELIMITED_STRING_WITH_BLANKS.matcher(delimitatedString);
		if (match.find()) {
			delimitatedString = delimitatedString.trim();
		}
		if (delimitatedString.startsWith(STRING_DELIMITER) && delimitatedString.endsWith(STRING_DELIMITER)) {
			return delimitatedString.substring(1, delimitatedString.length() - 1);
		}
		return delimitatedString;
	}

	/**
	 * Set dap variable value as XML to prepared statement
	 *
	 * @param ps
	 * @param idx
	 * @param value
	 */
	public static void setSQLXMLValue(PreparedStatement ps, int idx, String value, VendorSupport information,
			SQLType4HostProgram type) throws SQLException, SerialException {
		if ((information != null) && (information == VendorSupport.DB2)) {
			Source source = new StreamSource(new ByteArrayInputStream(DB2zAgentUtils.getBytesFromHexString(value)));
			SQLXML xmlObj = new JDBCSQLXML(source);
			ps.setSQLXML(idx, xmlObj);
		} else {
			// Other database vendors use clob as the mapping support of
			// SQLXML
			try {
				String charSet = "CP037"; //$NON-NLS-1$
				if (type == SQLType4HostProgram.XMLASBLOB) {
					charSet = "UTF-8"; //$NON-NLS-1$
				}
				Clob xmlAsClob = new SerialClob(getCharArrayFromString(new String(
						DB2zAgentUtils.getBytesFromHexString(value), charSet)));
				ps.setClob(idx, xmlAsClob);
			} catch (UnsupportedEncodingException e) {
				log.log(Level.ERROR, e, e.getMessage());
			}
		}

	}

	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c); //$NON-NLS-1$
	}

	/**
	 *
	 * Get SQL Code from SQLException.
	 *
	 * @param sqle
	 * @return
	 */
	public static int getSQLCode(SQLException sqle) {
		// The error code can be -1 instead of the real SQL code; in that
		// case (and for error code 30000 in JUnit mode) derive the code
		// from the SQLState.
		if (sqle == null) {
			// A null exception maps to 0.
			return 0;
		} else {
			int errCode;
			// Error code -1, and error code 30000 in JUnit mode, are not used as the SQL code. The
			// code is looked up from the SQLState instead, and is -1 when no SQLCode matches.
			if ((sqle.getErrorCode() == -1) || (isJunitMode && sqle.getErrorCode() == 30000)) {
				SQLCode sc = SQLCode.getSQLCodeBySQLState(sqle.getSQLState());
				// -1 if no SQLCode matches the SQLState
				errCode = sc == null ? -1 : sc.getValue();
			} else {
				errCode = sqle.getErrorCode();
			}
			return errCode;
		}
	}

	/**
	 * Set isJunitMode to true if it is in JUNIT mode, by default this value is
	 * false;
	 *
	 * @param isJUNIT
	 */
	public static void setJunitMode(boolean isJUNIT) {
		isJunitMode = isJUNIT;
	}

	/**
	 * Return the HostVar Name without reforming
	 *
	 * @param hostVariable
	 * @return
	 */
	public static String getUnReformedHostVarName(String hostVariable) {
		if (hostVariable.indexOf(MULTI_DOT_REPLACEMENT_CHAR) != -1) {
			return hostVariable.replaceAll(MULTI_DOT_REPLACEMENT_CHAR + "", "."); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			return hostVariable;
		}
	}

	public static String getHexStringFromBytes(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			// The mask stops negative bytes from sign-extending. For example (byte)0xFF becomes
			// 255, which is written as "FF", so {0x0A, (byte)0xFF} gives "0AFF".
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[(j * 2) + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	public static boolean isNumeric(String s) {
		if ((s == null) || s.equals(EMPTY_STRING)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			int chr = s.charAt(i);
			// Only ASCII '0' to '9' are accepted, so "-1", "1.5" and "" all give false.
			if ((chr < 48) || (chr > 57)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Check if there is Hybrid Controller Modes in the controller list
	 *
	 * @param controllerList
	 * @return
	 */
	public static boolean hasHybridControllerModes(List<DatabaseController> controllerList) {
		// A list that is null or has fewer than two controllers can never be hybrid.
		if (((controllerList != null) && (controllerList.size() < 2)) || (controllerList == null)) {
			return false;
		}
		// Returns true as soon as any controller's mode differs from the mode of the first one.
		Mode baseMode = controllerList.get(0).getActivity().getMode();

		for (int i = 1; i < controllerList.size(); i++) {
			if (controllerList.get(i).getActivity().getMode() != baseMode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prepare the warning message when use learning mode in hybrid recording but
	 * Learn mode is only aimed at those controllers with Simulation & Learn mode
	 *
	 */
	public static void logWarningMessageForHybridControllerModes(Logger log, String protocolString,
			List<DatabaseController> controllerList) {
		List<DatabaseController> learnningModeControllerList = DB2zAgentUtils
				.getAvilableControllersInLearnNode(controllerList);
		List<String> ritIDList4Controllers = new ArrayList<String>();
		for (DatabaseController controller : learnningModeControllerList) {
			ritIDList4Controllers.add(controller.getRitID());
		}
		log.log(Level.WARNING, MessageFormat.format(GHMessages.DB2zAgentUtils_0, protocolString, ritIDList4Controllers.toString()));
	}

	/**
	 *
	 * @param doubleQuotedString
	 * @return Replace double quote with single quote in the string
	 */
	public static String replaceDoubleQuoteWithSingleQuote(String doubleQuotedString) {
		String retVal = null;
		// replaceAll treats the first argument as a regex, and a double quote has no special
		// meaning there.
		retVal = doubleQuotedString.replaceAll(DOUBLE_QUOTE, SINGLE_QUOTE);
		return retVal;
	}

	/**
	 *
	 * @param text
	 * @return
	 */
	public static boolean isSurroundedWithSingleQuotes(String text) {
		if (text == null) {
			return false;
		} else {
			text = text.trim();
		}
		if (text.startsWith("\'") && text.endsWith("\'")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	/**
	 *
	 * @param text
	 * @return
	 */
	public static boolean isSurroundedWithDoubleQuotes(String text) {
		if (text == null) {
			return false;
		} else {
			text = text.trim();
		}
		if (text.startsWith("\"") && text.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;

	}

	/**
	 * Set SQLCA.SQLERRD(3)
	 * @param vars
	 * @param errd3Value
	 * @throws Exception
	 */
	public static void setSQLERRD3(DapVariable[] vars, int errd3Value) throws Exception {
		for (DapVariable dapVariable : vars) {
			if (dapVariable.getName().equals("SQLCA")) { //$NON-NLS-1$
				DapVariable[] children = dapVariable.getChildren();
				if (children != null) {
					for (DapVariable errdVar : children) {
						if (errdVar.getName().equals("SQLERRD")) { //$NON-NLS-1$
							DapVariable[] errds = errdVar.getChildren();
							if (errds != null) {
								// Every SQLERRD(3) under every SQLCA is updated, not just the
								// first one.
								for (DapVariable errd : errds) {
									if (errd.getName().equals("SQLERRD(3)")) { //$NON-NLS-1$
										errd.setValue(String.valueOf(errd3Value));
										errd.setUpdated(true);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Get SQLCA.SQLERRD(3)
	 * @param vars
	 * @return
	 */
	public static int getSQLERRD3(DapVariable[] vars) {
		for (DapVariable dapVariable : vars) {
			if (dapVariable.getName().equals("SQLCA")) { //$NON-NLS-1$
				DapVariable[] children = dapVariable.getChildren();
				if (children != null) {
					for (DapVariable errdVar : children) {
						if (errdVar.getName().equals("SQLERRD")) { //$NON-NLS-1$
							DapVariable[] errds = errdVar.getChildren();
							if (errds != null) {
								for (DapVariable errd : errds) {
									// A value that cannot be parsed is logged and the search
									// continues. The result is 0 when nothing usable is found.
									if (errd.getName().equals("SQLERRD(3)")) { //$NON-NLS-1$
										try {
											return Integer.parseInt(errd.getValue());
										} catch (NumberFormatException nfe) {
											log.log(Level.DEBUG, nfe, nfe.getMessage());
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Register Out Parameters to the reflect CallableStatement by reflect mode
	 *
	 * @param idx
	 * @param outVariable
	 */
	public static RecordedInvocation registerOutParameterToReflectedCallableStatement(int idx, DapVariable outVariable) {
		if ((idx < 1) || (outVariable == null)) {
			return null;
		}
		SQLType4HostProgram outParamType = SQLType4HostProgram.getSQLtypeByCobolType(Integer.parseInt(outVariable.getType()),
				outVariable.getLength());
		// No out parameter is registered for a variable without a value. The type is still parsed
		// first, so a non-integer type throws even in that case.
		if (outVariable.getValue() == null) {
			return null;
		}
		// Returns null from getMethod if the lookup fails, and that null is then recorded.
		Method method = getMethod(CallableStatement.class, "registerOutParameter", int.class, int.class); //$NON-NLS-1$
		return new RecordedInvocation(method, new Object[] { idx, outParamType.getJdbcType() });
	}

	/**
	 * Get method by reflect mode
	 *
	 * @param theClass
	 * @param name
	 * @param arguments
	 * @return
	 */
	public static final Method getMethod(Class<?> theClass, String name, Class<?>... arguments) {
		try {
			return theClass.getMethod(name, arguments);
		} catch (Exception e) {
			log.log(Level.ERROR, e, e.getMessage());
		}
		return null;
	}

	/**
	 * Register Out Parameters
	 *
	 * @param cs
	 * @param idx
	 * @param outVariable
	 */
	public static void registerOutParameterToCallableStatement(CallableStatement cs, int idx, DapVariable outVariable)
			throws SQLException {
		if ((cs == null) || (idx < 1) || (outVariable == null)) {
			return;
		}
		SQLType4HostProgram outParamType = SQLType4HostProgram.getSQLtypeByCobolType(Integer.parseInt(outVariable.getType()),
				outVariable.getLength());
		// A variable without a value is not registered as an out parameter. A non-integer type
		// throws before this check.
		if (outVariable.getValue() == null) {
			return;
		}
		cs.registerOutParameter(idx, outParamType.getJdbcType());
	}

	/**
	 * Trim the string with parentheses such as: ((abc)) to return abc if there is not parentheses, just return itself
	 */
	public static String trimParentheses(String srtwithParentheses) {
		if (srtwithParentheses == null) {
			return null;
		}
		srtwithParentheses = srtwithParentheses.trim();
		// Strips matching outer parentheses and blanks repeatedly, so " ((abc)) " gives "abc".
		while (srtwithParentheses.startsWith("(") && srtwithParentheses.endsWith(")")) { //$NON-NLS-1$//$NON-NLS-2$
			srtwithParentheses = srtwithParentheses.substring(1, srtwithParentheses.length() - 1).trim();
		}
		return srtwithParentheses;
	}

	/**
	 * Precondition: 1. non null string value 2. if type is not in {BLOB,
	 * GRAPHIC,VARGRAPHIC,DBCLOB} set it as String
	 *
	 * @param strValue
	 * @param type
	 * @return
	 */
	public static Object getJDBCDataObjectByStringValue(String strValue, String type) throws SerialException, SQLException {
		if (strValue == null) {
			return null;
		}
		if ("BLOB".equalsIgnoreCase(type)) { //$NON-NLS-1$
			// BLOB bytes come from the platform default charset. GRAPHIC and VARGRAPHIC values
			// lose their enclosing quotes, and every other type is returned unchanged.
			return new javax.sql.rowset.serial.SerialBlob(strValue.getBytes());
		} else if ("DBCLOB".equalsIgnoreCase(type)) { //$NON-NLS-1$
			return new JDBCNClob(strValue);
		} else if ("GRAPHIC".equalsIgnoreCase(type)) { //$NON-NLS-1$
			return getNoneDeliminatedStringValue(strValue);
		} else if ("VARGRAPHIC".equalsIgnoreCase(type)) { //$NON-NLS-1$
			return getNoneDeliminatedStringValue(strValue);
		}
		return strValue;
	}

	public static int searchOccurrence(String from, String key) {
		int occur = 0, num = 0, temp = 0;
		// Counts matches that do not overlap, for example "aaaa" with key "aa" gives 2.
		while (from.length() - temp >= key.length()) {
			num = from.indexOf(key, temp);
			if (num == -1) {
				// No more occurrence
				// exit the while
				temp = from.length();
			} else {
				temp = num + key.length();
				occur++;
			}
		}
		return occur;
	}

	/**
	 * Get non-blank locating string value
	 * @param withBlankString
	 * @return
	 */
	public static String getNoBlankStringValue(String withBlankString) {
		// Only space characters are removed. Tabs and other whitespace stay.
		return withBlankString.replaceAll(BLANK_SPACE, EMPTY_STRING);
	}

	/**
	 * Client should know the correct variable name instead of the reformed variable name with multiple #
	 * @param hostVars
	 */
	public static void restoreHostVarNames(DapVariable[] hostVars) {
		for (DapVariable var : hostVars) {
			if (var.getName().indexOf(MULTI_DOT_REPLACEMENT_CHAR) != -1) {
				// Every '#' becomes a dot, so a name that contained '#' to begin with is changed
				// as well.
				var.setName(var.getName().replaceAll(MULTI_DOT_REPLACEMENT_CHAR + "", ".")); //$NON-NLS-1$//$NON-NLS-2$
			}
		}
	}

	/**
	 * Restore internal nullvalue into 'null' word for client
	 * @param hostVars
	 */
	public static void restoreNullValueForDebuggerVariables(DapVariable[] hostVars) throws Exception {
		for (DapVariable var : hostVars) {
			// Only variables marked with the internal null value are cleared. The other values are
			// left untouched.
			if (NullValue.isOfNullValue(var)) {
				NullValue.clearNullValue(var);
			}
		}
	}

	/**
	 * Did we have controller list and also have a controller in Learn mode?
	 *
	 * @param controllerList
	 * @return
	 */
	public static boolean hasControllerInLearnMode(List<DatabaseController> controllerList) {
		if ((controllerList == null) || (controllerList.size() == 0)) {
			return false;
		}
		for (DatabaseController ctrl : controllerList) {
			if (Mode.LEARN == ctrl.getActivity().getMode()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Set {@link Mode} on DatabaseController activity
	 * @param controller
	 * @param mode
	 */
	public static void setActivityModeOnController(DatabaseController controller, Mode mode) {
		Proxy.JDBCActivity.Builder builder = controller.getActivity().toBuilder();
		builder.setMode(mode);
		// The activity is rebuilt with the new mode and replaced, rather than changed in place.
		controller.setActivity(builder.build());
	}

	/**
	 * Create Recorder instance from controller instance
	 *
	 * @param connectionHandler
	 * @param controller
	 * @return
	 */
	public static DatabaseRecorder createRecorderFromController(DB2ConnectionHandler connectionHandler,
			DatabaseController controller) {
		Proxy.JDBCActivity activity = controller.getActivity();
		return new DatabaseRecorder(controller.getDatabaseURL(), activity.getRealUsername(), activity.getRealPassword(),
				activity.getId(), activity.getRecordingURL(), controller.getAgentFilter(), controller.getRitID());

	}

	/**
	 * Create a cloned Map instance of parameter controllermap
	 *
	 * @param controllerMap
	 * @return
	 */
	public static Map<DatabaseKeyImpl, Map<String, DatabaseController>> cloneControllerMap(
			Map<DatabaseKeyImpl, Map<String, DatabaseController>> controllerMap) {
		// Only the inner maps are copied. The controllers themselves are shared with the source
		// map.
		Map<DatabaseKeyImpl, Map<String, DatabaseController>> retVal = new ConcurrentHashMap<DatabaseKeyImpl, Map<String, DatabaseController>>();
		for (Entry<DatabaseKeyImpl, Map<String, DatabaseController>> entry : controllerMap.entrySet()) {
			retVal.put(entry.getKey(), new HashMap<String, DatabaseController>(entry.getValue()));
		}
		return retVal;
	}

	/**
	 * Create a cloned Map instance of parameter recorderMap
	 *
	 * @param recorderMap
	 * @return
	 */
	public static Map<DatabaseKeyImpl, Map<String, List<DatabaseRecorder>>> cloneRecorderMap(
			Map<DatabaseKeyImpl, Map<String, List<DatabaseRecorder>>> recorderMap) {
		Map<DatabaseKeyImpl, Map<String, List<DatabaseRecorder>>> retVal = new ConcurrentHashMap<DatabaseKeyImpl, Map<String, List<DatabaseRecorder>>>();
		for (Entry<DatabaseKeyImpl, Map<String, List<DatabaseRecorder>>> entry : recorderMap.entrySet()) {
			Map<String, List<DatabaseRecorder>> subValue = new HashMap<String, List<DatabaseRecorder>>();
			for (Entry<String, List<DatabaseRecorder>> subEntry : entry.getValue().entrySet()) {
				// The recorder lists are copied, but the recorders in them are shared.
				subValue.put(subEntry.getKey(), new ArrayList<DatabaseRecorder>(subEntry.getValue()));
			}
			retVal.put(entry.getKey(), subValue);
		}
		return retVal;
	}

	/**
	 * Get the profile requests that exist in controllerMapA but not in controllerMapB
	 *
	 * @param profileReqs
	 * @param controllerMapA
	 * @param controllerMapB
	 */
	public static void getRecorderReqsFromANotInB(List<ProfileReq> profileReqs,
			Map<DatabaseKeyImpl, Map<String, List<DatabaseRecorder>>> controllerMapA,
			Map<DatabaseKeyImpl, Map<String, List<DatabaseRecorder>>> controllerMapB) {
		getFromANotInB(profileReqs, controllerMapA, controllerMapB, new ValueHandler<List<DatabaseRecorder>>() {
			@Override
			public void createProfileReq(List<ProfileReq> profileReqs, List<DatabaseRecorder> value) {
				// A null recorder list adds no requests.
				if ((value == null)) {
					return;
				}
				for (DatabaseRecorder rec : value) {
					profileReqs.add(new ProfileReq(rec.getActivityId(), rec.getAgentFilter(), rec.getRecordingURL()));
				}
			}
		});

	}

	/**
	 * Get the profile requests that exist in controllerMapA but not in controllerMapB
	 *
	 * @param profileReqs
	 * @param controllerMapA
	 * @param controllerMapB
	 */
	public static void getControllerReqsFromANotInB(List<ProfileReq> profileReqs,
			Map<DatabaseKeyImpl, Map<String, DatabaseController>> controllerMapA,
			Map<DatabaseKeyImpl, Map<String, DatabaseController>> controllerMapB) {
		getFromANotInB(profileReqs, controllerMapA, controllerMapB, new ValueHandler<DatabaseController>() {
			@Override
			public void createProfileReq(List<ProfileReq> profileReqs, DatabaseController value) {
				AgentFilter filter = value.getAgentFilter();
				profileReqs.add(new ProfileReq(value.getActivity().getId(), filter, value.getActivity().getRecordingURL()));
			}
		});
	}

	/**
	 * It is used for internal generic
	 *
	 * @param <V>
	 * @param profileReqs
	 * @param controllerMapA
	 * @param controllerMapB
	 * @param handler
	 */
	private static <V> void getFromANotInB(List<ProfileReq> profileReqs, Map<DatabaseKeyImpl, Map<String, V>> controllerMapA,
			Map<DatabaseKeyImpl, Map<String, V>> controllerMapB, ValueHandler<V> handler) {
		for (DatabaseKeyImpl keyA : controllerMapA.keySet()) {
			// A database key that is missing from B makes every entry under it a request.
			if (!controllerMapB.containsKey(keyA)) {
				// if the whole databasekey was not there, add all the
				// items
				Map<String, V> controllerSubMapA = controllerMapA.get(keyA);
				for (V ctrl : controllerSubMapA.values()) {
					handler.createProfileReq(profileReqs, ctrl);
				}
				continue;
			}
			Map<String, V> controllerSubMapA = controllerMapA.get(keyA);
			Map<String, V> controllerSubMapB = controllerMapB.get(keyA);
			for (String keyAs : controllerSubMapA.keySet()) {
				// Entries are compared by key only, so a changed controller under the same key
				// produces no request.
				if (controllerSubMapB.containsKey(keyAs)) {
					// We have these controllers in the map,
					// assume there were not any changes to
					// controller settings.
					continue;
				}
				handler.createProfileReq(profileReqs, controllerSubMapA.get(keyAs));
			}
		}
	}

	/**
	 * There are may be follow-up sql statement with like below: select name into :withoutcurrentof from cobol2 where
	 * current of cur_proj_csr
	 * This kind of statement will be converted into: select name into :withoutcurrentof from cobol2
	 * @param sql
	 * return sql statement
	 */
	public static String removeCurrentOfWhereClause(String sql) {
		// Only sql containing "current of" between whitespace, in any case, is cut.
		if ((sql == null) || (sql!= null && !sql.matches("(?i).+\\scurrent\\s+of\\s.+"))) { //$NON-NLS-1$
			return sql != null ? sql : null;
		}
		// Everything from the first "WHERE", in any case, onwards is dropped.
		int end = sql.toUpperCase().indexOf("WHERE"); //$NON-NLS-1$
		if (end > -1) {
			return sql.substring(0, end);
		}
		return sql;
	}

	/**
	 * Internal handler for handling convert key/value to profilereq
	 *
	 * @param <V>
	 */
	private interface ValueHandler<V> {
		void createProfileReq(List<ProfileReq> profileReqs, V value);
	}
}
