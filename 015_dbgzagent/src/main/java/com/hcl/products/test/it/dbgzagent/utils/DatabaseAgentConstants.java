/*
 * Holds descriptive COBOL and SQL declaration text for each host-variable type, plus two length
 * markers. SQLType4HostProgram passes each string to one of its constants as that constant's
 * syntax description, which getCobolTypeDesc returns. It also uses VARY_LENGTH as the stored
 * length of types whose size comes from the declaration. No shown code parses these strings, so
 * placeholders such as i, d and n stay literal text.
 */
package com.hcl.products.test.it.dbgzagent.utils;

/**
 * @Description: List default values of Database agent related attributes
 */
public class DatabaseAgentConstants {
	public static final String REAL = ("COMP-1");
	public static final String DOUBLE = ("COMP-2");
	public static final String DECIMAL = ("S9(i)V9(d) COMP-3 or S9(i)V9(d) PACKED-DECIMAL");
	public static final String LEADING_SEPARATE = ("S9(i)V9(d) DISPLAY or NATIONAL SIGN LEADING SEPARATE");
	public static final String SMALLINT = ("S9(4) COMP-4, S9(4) COMP-5, S9(4) COMP, or S9(4) BINARY");
	public static final String INTEGER = ("S9(9) COMP-4, S9(9) COMP-5, S9(9) COMP, or S9(9) BINARY");
	public static final String BIGINT = ("S9(18) COMP-4, S9(18) COMP-5, S9(18) COMP, or S9(18) BINARY");
	public static final String CHAR = ("Fixed-length character data");
	public static final String VARCHAR = ("Varying-length character, data 1<=n<=255");
	public static final String LONGVARCHAR = ("Varying-length character, data n>255");
	public static final String GRAPHIC = ("Fixed-length graphic data");
	public static final String VARGRAPHIC = ("Varying-length graphic data, 1<=n<=127");
	public static final String LONGVARGRAPHIC = ("Varying-length graphic data, n>127");
	public static final String BINARY = ("SQL TYPE is BINARY(n), 1<=n<=255");
	public static final String VARBINARY = ("SQL TYPE is VARBINARY(n), 1<=n<=32704");
	public static final String BLOB = ("USAGE IS SQL TYPE IS BLOB(n), 1<=n<=2147483647");
	public static final String CLOB = ("USAGE IS SQL TYPE IS CLOB(n), 1<=n<=2147483647");
	public static final String DBCLOB = ("USAGE IS SQL TYPE IS DBCLOB(n), 1<=n<=10737418233");
	public static final String XMLASBLOB = ("SQL TYPE IS XML AS BLOB(n)");
	public static final String XMLASCLOB = ("SQL TYPE IS XML AS CLOB(n)");
	public static final String XMLASDBCLOB = ("SQL TYPE IS XML AS DBCLOB(n)");
	public static final String ROWID = ("SQL TYPE IS ROWID");
	public static final String DECFLOAT = ("SQL TYPE IS DECFLAOT(n), n=16,32");
	
	/**
	 * Negative, so it never matches a real byte length. For the LOB codes, getSQLtypeByCobolType
	 * treats a field length of -1 the same as Integer.MAX_VALUE, which is the value of
	 * VARY_LENGTH_31BIT.
	 */
	public static final int VARY_LENGTH = -1;
	public static final int VARY_LENGTH_31BIT = Integer.MAX_VALUE;
}
