/*
 * Maps each host-program variable type to a JDBC type code, a numeric host SQL type code, a fixed
 * length, COBOL declaration text and a Java type name. Each constant stores these values when it
 * is constructed. getSQLtypeByCobolType turns a host code plus a field length back into a
 * constant, and uses the length only to split the LOB and floating-point codes. Several constants
 * share a JDBC code, such as CHAR and GRAPHIC with 1, so the JDBC code alone does not identify a
 * constant.
 */
package com.hcl.products.test.it.dbgzagent.utils;

public enum SQLType4HostProgram {
	/**
	 * Arguments in order: JDBC type, host SQL type code, length in bytes or VARY_LENGTH,
	 * declaration text, Java type name.
	 */
	REAL(7, 480, 4,  DatabaseAgentConstants.REAL,float.class.getName()),
	DOUBLE(8, 480, 8,  DatabaseAgentConstants.DOUBLE,double.class.getName()),
	DECIMAL(3, 484, DatabaseAgentConstants.VARY_LENGTH,  DatabaseAgentConstants.DECIMAL, float.class.getName()),
	LEADING_SEPARATE(3, 504, DatabaseAgentConstants.VARY_LENGTH,  DatabaseAgentConstants.LEADING_SEPARATE, float.class.getName()),

	SMALLINT(5, 500, 2,  DatabaseAgentConstants.SMALLINT,short.class.getName()),
	INTEGER(4, 496, 4,  DatabaseAgentConstants.INTEGER,int.class.getName()),
	BIGINT(-5, 492, 8,  DatabaseAgentConstants.BIGINT,long.class.getName()),
	
	CHAR(1, 452, DatabaseAgentConstants.VARY_LENGTH,  DatabaseAgentConstants.CHAR, String.class.getName()),
	VARCHAR(12, 448, DatabaseAgentConstants.VARY_LENGTH,  DatabaseAgentConstants.VARCHAR, String.class.getName()),
	LONGVARCHAR(-1, 456, DatabaseAgentConstants.VARY_LENGTH,  DatabaseAgentConstants.LONGVARCHAR, String.class.getName()),
	GRAPHIC(1, 468, DatabaseAgentConstants.VARY_LENGTH,  DatabaseAgentConstants.GRAPHIC, String.class.getName()),
	VARGRAPHIC(12, 464, DatabaseAgentConstants.VARY_LENGTH,  DatabaseAgentConstants.VARGRAPHIC, String.class.getName()),
	LONGVARGRAPHIC(-16, 472, DatabaseAgentConstants.VARY_LENGTH,  DatabaseAgentConstants.LONGVARGRAPHIC, String.class.getName()),
	
	BINARY(-2, 912, DatabaseAgentConstants.VARY_LENGTH,  DatabaseAgentConstants.BINARY, byte[].class.getName()), // n for BINARY is restricted to the range from 1 to 255. 
	VARBINARY(-3, 908, DatabaseAgentConstants.VARY_LENGTH,  DatabaseAgentConstants.VARBINARY, byte[].class.getName()),
	
	BLOB(2004, 404, DatabaseAgentConstants.VARY_LENGTH, DatabaseAgentConstants.BLOB, byte[].class.getName()),
	CLOB(2005, 408, DatabaseAgentConstants.VARY_LENGTH, DatabaseAgentConstants.CLOB, byte[].class.getName()),
	DBCLOB(2005, 412, DatabaseAgentConstants.VARY_LENGTH, DatabaseAgentConstants.DBCLOB, byte[].class.getName()),
	
	/**
	 * These use the same host codes as BLOB, CLOB and DBCLOB. A length of 0 is what
	 * getSQLtypeByCobolType checks to choose these XML variants.
	 */
	XMLASBLOB(2009, 404, 0, DatabaseAgentConstants.XMLASBLOB, byte[].class.getName()),
	XMLASCLOB(2009, 408, 0, DatabaseAgentConstants.XMLASCLOB, byte[].class.getName()),
	XMLASDBCLOB(2009, 412, 0, DatabaseAgentConstants.XMLASDBCLOB, byte[].class.getName()),

	ROWID(-8, 904, 40, DatabaseAgentConstants.ROWID, String.class.getName()),        
	/**
	 * The two DECFLOAT constants differ only in host code, so the lookup returns DECFLOAT1 for 996
	 * and DECFLOAT2 for 997.
	 */
	DECFLOAT1(-100001, 996, DatabaseAgentConstants.VARY_LENGTH, DatabaseAgentConstants.DECFLOAT, double.class.getName()),        
	DECFLOAT2(-100001, 997, DatabaseAgentConstants.VARY_LENGTH, DatabaseAgentConstants.DECFLOAT, double.class.getName());        

	/**
	 * Returned by getSQLtypeByCobolType when no constant has the given host code.
	 */
	public static final SQLType4HostProgram DEFAULT = CHAR;
    private final int jdbcType;
    private final int sqlCode;
    private final String javaType;
    private final int sqlLen;
    private final String sqlTypeSyntax;
    private final String sqlType;

    private SQLType4HostProgram(int jdbcType, int sqlCode, int sqlLen, String sqlTypeSyntax,  String javaType) {
        this.jdbcType = jdbcType;
        this.sqlCode = sqlCode;
        this.sqlLen = sqlLen ;
		this.sqlTypeSyntax = sqlTypeSyntax;
		this.javaType = javaType;
		// Stores the constant's own name, so toString and getSqlTypeDesc both return, for example,
		// "VARCHAR".
		this.sqlType = this.name();
    }

    /**
     * Gets the jdbc type code get from java.sql.Types or javax.resource.cci.Types.
     * @return int
     *
     */
    public int getJdbcType()  {
        return jdbcType;
    }

    /**
     * @Description Get This type's actual sql var for host programs
     */
    public int getCobolType()  {
        return sqlCode;
    }

    public int getSqlLen() {
		return sqlLen;
	}
    
    /**
     * Gets the type syntax for sql in host programs
     */
    public String getCobolTypeDesc(){
    	return sqlTypeSyntax;
    }
    
    public String getSqlTypeDesc(){
    	return sqlType;
    }
    
    @Override
    public String toString() {
    	return this.sqlType;
    }

	public String toJavaType() {
		return javaType;
	}

	/**
	 * Resolves the type from the host program's sql var type and field length.
	 *
	 * @param varSQLType - the sql var type of the host variable
	 * @param fldLength - the length of the field
	 * @return the matching type, or DEFAULT if none matches
	 */
	public static SQLType4HostProgram getSQLtypeByCobolType(int varSQLType, int fldLength) {
		// Codes 404, 408 and 412 return their XML variant only when the length is 0, and the LOB
		// type otherwise. Code 480 returns DOUBLE for length 8 and REAL for any other length, so
		// 480 with length 6 gives REAL. Each of these branches returns, so these codes never reach
		// the loop below.
		switch (varSQLType) {
		case 404:
			switch (fldLength) {
			case -1:
				return BLOB;
			case 2147483647:
				return BLOB;
			case 0:
				return XMLASBLOB;
			default:
				return BLOB;
			}
		case 408:
			switch (fldLength) {
			case -1:
				return CLOB;
			case 2147483647:
				return CLOB;
			case 0:
				return XMLASCLOB;
			default:
				return CLOB;
			}
		case 412:
			switch (fldLength) {
			case -1:
				return DBCLOB;
			case 2147483647:
				return DBCLOB;
			case 0:
				return XMLASDBCLOB;
			default:
				return DBCLOB;
			}
		case 480:
			switch (fldLength) {
			case 4:
				return REAL;
			case 8:
				return DOUBLE;
			default:
				return REAL;
			}
		}
		
		// Any other code is matched on host code alone, in declaration order, and the length is
		// ignored: 448 with any length gives VARCHAR, and 484 gives DECIMAL.
		for(SQLType4HostProgram type : SQLType4HostProgram.values()){
			if(type.sqlCode == varSQLType)
				return type;
		}
		// An unknown code, such as 999, falls back to CHAR.
		return DEFAULT;
		
	}
}
