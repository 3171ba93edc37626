/*
 * Translates a CREATE TABLE statement from a source dialect into one the target accepts, and
 * records columns that need special handling in a side table of the virtual database. parse strips
 * the first GENERATED ... AS IDENTITY column with a regex, putting a random token where its name
 * was. It then parses the rest with JSqlParser and visits the tree; only the CreateTable visit
 * does work, filling createTableSQL, tableName and columnTypeMap. The column name and a BY DEFAULT
 * form of the clause are then written back into createTableSQL.
 * saveSpecialTableAndColumnTypeToVirtDB stores columnTypeMap using tableName, and
 * querySpecialColumnType reads a row back, so saving needs a prior CREATE TABLE parse or both
 * setters.
 */
package com.talnoro.ghv.jdbc.common;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.AllComparisonExpression;
import net.sf.jsqlparser.expression.AnyComparisonExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.InverseExpression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseAnd;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseOr;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseXor;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.ItemsListVisitor;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.Matches;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.replace.Replace;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItemVisitor;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItemVisitor;
import net.sf.jsqlparser.statement.select.SelectVisitor;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.Union;
import net.sf.jsqlparser.statement.truncate.Truncate;
import net.sf.jsqlparser.statement.update.Update;

/**
 * This class provide a way to parse sql statement and deal with the statement specifically.
 * Currently it supports following features:
 * 1 parse create table statement and build a create table statement for the target database,
 *   available through getCreateTableSQL.
 */
public class SQLStatementHelper implements SelectVisitor, FromItemVisitor, 
ExpressionVisitor, ItemsListVisitor, StatementVisitor, SelectItemVisitor
	{
	
	/**
	 * Names here are stored as TYPE values in the side table; querySpecialColumnType upper-cases
	 * the stored text and calls valueOf, which throws IllegalArgumentException for any name not
	 * listed here.
	 */
	public static enum ColumnType
					{ROWID
					};
					
	/**
	 * Upper bound for the VARCHAR length written for GRAPHIC and VARGRAPHIC columns on the Derby
	 * target; larger declared lengths are clamped to it.
	 */
	private static final int MAX_LEN_VARCHAR_FOR_DERBY = 32672;

	/**
	 * Length used for GRAPHIC and VARGRAPHIC on Derby when the type has no single length argument
	 * or that length is zero or less.
	 */
	private static final int DEFAULT_VARCHAR_LENGTH = 4000;
						
	/**
	 * Name of the BIGINT column appended when an XML column moves from a DB2 or DB2iSeries source
	 * to a Derby target.
	 */
	private static final String EXTRA_DB2_COLUMN_FOR_XML = "DB2_GENERATED_DOCID_FOR_XML";
	
	/**
	 * Side table in the virtual database schema with TABLE_NAME, COLUMN_NAME and TYPE; created on
	 * demand by saveSpecialTableAndColumnTypeToVirtDB.
	 */
	public static final String COLUMN_TYPE_TABLE = "COM_IBM_TABLE_COLUMN_TYPE";
	
	/**
	 * Unqualified table name with spaces removed, set by the CreateTable visit or setTableName;
	 * every saved side-table row is keyed by it.
	 */
	private String tableName = null;
	
	/**
	 * Maps a column name to a ColumnType name. Created lazily when a ROWID column is mapped;
	 * nothing here clears it, so entries stay across later parse calls on the same instance.
	 */
	private Map<String, String> columnTypeMap;
	
	private final static Logger log = LoggerFactory.getLogger(TableIdentifier.class.getName());

	/**
	 * One parser manager reused by every parse call on this instance.
	 */
	private final CCJSqlParserManager parserManager = new CCJSqlParserManager();
	
	/**
	 * Consulted only to decide whether the extra XML document id column is added.
	 */
	private final VendorSupport sourceSupport;
	
	/**
	 * Decides each type mapping in the CreateTable visit and supplies findTable when saving the
	 * side table.
	 */
	private final VendorSupport targetSupport;
	
	/**
	 * Empty until a CREATE TABLE with column definitions is visited; a later parse of any other
	 * statement leaves the previous text in place.
	 */
	private String createTableSQL = "";
	
	/**
	 * Set only when removeGeneratedIdentity finds a match and not reset otherwise; the fresh token
	 * per parse keeps an older value from being written into a new statement.
	 */
	private String columnName = null;
	
	/**
	 * Holds the identity clause rewritten to BY DEFAULT, ready to be appended after the column
	 * type.
	 */
	private String generatedClause = null;
	
	public SQLStatementHelper(final VendorSupport sourceSupport, final VendorSupport targetSupport)
		{
		this.sourceSupport = sourceSupport;
		this.targetSupport = targetSupport;
		}
	
	/**
	 * Returns the parsed tree of the cleaned SQL, which holds the token instead of the identity
	 * column and lacks its clause, or null when sql is null or parsing fails; failures are logged
	 * at WARNING, not thrown.
	 */
	public Statement parse(String sql)
		{	
		Statement parsedStatement = null;	
		
		try
			{
			//remove generated clause and add it back later
			if (sql != null)
				{
				// Unique token that stands in for the identity column name while the SQL is parsed.
				String replaceTemplate = "RIT" + UUID.randomUUID().toString().replaceAll("-", "");
				// Stripping must come first so that both the parse tree and createTableSQL carry
				// the token; addGeneratedIdentityBack later finds that token to restore the name
				// and clause.
				sql = removeGeneratedIdentity(sql, replaceTemplate);

				// JSQLParserException from unsupported syntax is caught below; a
				// NumberFormatException from a non-numeric length in the CreateTable visit is not
				// caught in this method.
				parsedStatement = parserManager.parse(new StringReader(sql));

				if (parsedStatement != null)
					{
					// Populate this with an accept
					parsedStatement.accept(this);

					// Given the statement has been visited, the createTableSQL property will be populated
					// by said visit. Search this and replace the token string with the column name and
					// the generated clause.
					addGeneratedIdentityBack(this.columnName, replaceTemplate, this.generatedClause);
					}
				else
					{
					// Record the offending client SQL here for potential debugging.
					log.log(Level.WARNING, "Failed to parse cleaned SQL: " + sql);
					}
				}	
			}
		catch (JSQLParserException e)
			{
			// The logged text is the cleaned SQL, so it shows the token and lacks the identity
			// clause.
			log.log(Level.WARNING, "Failed to parse cleaned SQL: " + sql);
			}	
		
		return parsedStatement;
		}
	
	/**
	 * Looks up the stored TYPE for one table and column; returns null when the handler is null, no
	 * VendorSupport matches the connection, the side table is absent, no row matches, or an
	 * SQLException occurs.
	 */
	public static ColumnType querySpecialColumnType(
			final ConnectionHandlerInterface connectionHandler,
			final String tableName,
			final String columnName
			)
		{
		if (connectionHandler != null)
			{
			PreparedStatement st = null;
			
			ResultSet rs = null;
			
			try
				{
				// Being static, this method derives the vendor from the virtual connection rather
				// than from an instance's targetSupport.
				final VendorSupport vs = VendorSupport.getVendorSupport(connectionHandler.getVirtualConnection());
				
				if (vs != null)
					{
					rs = vs.findTable(connectionHandler.getVirtualConnection(), 
							connectionHandler.getVirtualDBSchema(), COLUMN_TYPE_TABLE);
					
					// A row from findTable means the side table exists; without that check the
					// SELECT below would run against a missing table.
					if (rs != null && rs.next())
						{
						//table exists, query now
						String queryStatement = "SELECT TYPE FROM "
								+ (connectionHandler.getVirtualDBSchema() != null ? connectionHandler
										.getVirtualDBSchema() + "." : "")
								+ COLUMN_TYPE_TABLE
								+ " WHERE TABLE_NAME = ? AND COLUMN_NAME = ?";
						
						// With schema VDB the statement reads SELECT TYPE FROM
						// VDB.COM_IBM_TABLE_COLUMN_TYPE WHERE TABLE_NAME = ? AND COLUMN_NAME = ?;
						// with a null schema the name is unqualified.
						st = connectionHandler.getVirtualConnection().prepareStatement(queryStatement);
						st.setString(1, tableName);
						st.setString(2, columnName);
						
						// execute returns true only when the statement produced a result set.
						if(st.execute())
							{
							rs = st.getResultSet();
							
							if (rs != null && rs.next())
								{
								// Only the first matching row is used, and upper-casing lets
								// stored text such as rowid map to ROWID.
								return ColumnType.valueOf(rs.getString("TYPE").toUpperCase());
								}
							}
						}
					}
				}
			catch (SQLException e)
				{
				// The error is logged and the method falls through to return null, so callers
				// cannot tell failure from no row.
				log.log(Level.ERROR, e.getMessage());
				}
			finally
				{
				// Both resources are closed here on every path; close failures are logged, not
				// rethrown.
				if (rs != null)
					{
					try
						{
						rs.close();
						}
					catch (SQLException e)
						{
						log.log(Level.ERROR, e.getMessage());
						}
					}
				
				if (st != null)
					{
					try
						{
						st.close();
						}
					catch (SQLException e)
						{
						log.log(Level.ERROR, e.getMessage());
						}
					}
				}
			}
		
		return null;
		}
	
	/**
	 * Does nothing unless the handler, tableName and a non-empty columnTypeMap are all present.
	 * Creates the side table when findTable returns no row, then inserts one row per map entry not
	 * already stored. An SQLException stops the remaining inserts and is logged.
	 */
	public void saveSpecialTableAndColumnTypeToVirtDB(
			final ConnectionHandlerInterface connectionHandler
			)
		{
		if (connectionHandler != null && tableName != null
				&& columnTypeMap != null && columnTypeMap.size() > 0)
			{
			boolean tableExists = false;
			
			ResultSet rs = null;
			
			java.sql.Statement st = null;
			
			PreparedStatement insertSt = null;
			
			// Schema prefix with trailing dot, or empty so the table name stays unqualified.
			final String vdbSchema = (connectionHandler.getVirtualDBSchema() != null ? connectionHandler
					.getVirtualDBSchema() + "." : "");
			
			try
				{
				// Unlike querySpecialColumnType, existence here is checked through targetSupport
				// given at construction.
				rs = this.targetSupport.findTable(connectionHandler
								.getVirtualConnection(),
						connectionHandler.getVirtualDBSchema(),
						COLUMN_TYPE_TABLE);

				if (rs != null && rs.next())
					{
					tableExists = true;
					}
				
				// The table has no key, so duplicate rows are avoided only by the lookup done
				// before each insert.
				if (!tableExists)
					{
					//create table for tracking special column type
					final String createStatement = "CREATE TABLE "
							+ vdbSchema
							+ COLUMN_TYPE_TABLE
							+ "(TABLE_NAME VARCHAR(255) NOT NULL, COLUMN_NAME VARCHAR(255) NOT NULL, TYPE VARCHAR(50) NOT NULL)";					

					st = connectionHandler.getVirtualConnection().createStatement();
					st.execute(createStatement);
					}
				
				//insert a row for each entry in column type map
				final String insertStatement = "INSERT INTO " + vdbSchema + COLUMN_TYPE_TABLE + " (TABLE_NAME, COLUMN_NAME, TYPE)"
						+ " VALUES(?, ?, ?)";
				
				for(Map.Entry<String, String> e : columnTypeMap.entrySet())
					{
					//check whether the row already exists
					if(querySpecialColumnType(connectionHandler, tableName, e.getKey()) == null)
						{
						// Prepared once on the first missing row and reused; stays null when every
						// row already exists.
						if (insertSt == null)
							{
							insertSt = connectionHandler.getVirtualConnection().prepareStatement(insertStatement);
							}

						// With tableName ORDERS and entry RID to ROWID, the inserted row is
						// (ORDERS, RID, ROWID).
						insertSt.setString(1, tableName);
						insertSt.setString(2, e.getKey());
						insertSt.setString(3, e.getValue());
						insertSt.execute();
						}
					}
				}
			catch (SQLException e)
				{
				log.log(Level.ERROR, e.getMessage());
				}
			finally
				{
				if (rs != null)
					{
					try
						{
						rs.close();
						}
					catch (SQLException e)
						{
						log.log(Level.ERROR, e.getMessage());
						}
					}
				
				if (st != null)
					{
					try
						{
						st.close();
						}
					catch (SQLException e)
						{
						log.log(Level.ERROR, e.getMessage());
						}
					}
				
				if (insertSt != null)
					{
					try
						{
						insertSt.close();
						}
					catch (SQLException e)
						{
						log.log(Level.ERROR, e.getMessage());
						}
					}
				}
			
			}
		}
	
	/**
	 * Lets a caller save column types for a table without parsing a CREATE TABLE first.
	 */
	public void setTableName(final String tableName)
		{
		this.tableName = tableName;
		}
	
	public void setColumnTypeMap(final Map<String, String> columnTypeMap)
		{
		this.columnTypeMap = columnTypeMap;
		}
	
	/**
	 * Only the first match is handled, since find runs once; a second identity column stays in the
	 * SQL unchanged.
	 */
	private String removeGeneratedIdentity(
	        final String sql,
	        final String replacementSymbol)
		{
		// Group 1 is a column name after an opening parenthesis or comma, followed by a type with
		// optional (n) or (n,m) and optional NOT NULL; group 2 is GENERATED ALWAYS or BY DEFAULT
		// AS IDENTITY with optional parenthesised START WITH and INCREMENT BY; group 3 is ALWAYS
		// or BY DEFAULT.
		String rVal = null;
		
		// Compile the token search pattern
		Pattern tokenSearchPattern = Pattern.compile(
		        "(?:[\\(\\,]\u007b1\u007d[\\s]*)([\\w]+)[\\s]+(?:[\\w]+[\\s]*(?:\\([\\s]*\\d+(?:[\\s]*[\\,]\u007b1\u007d[\\s]*[\\d+]){0,1}\\)){0,1})[\\s]*(?:(?:NOT[\\s]+NULL){0,1}[\\s]+){0,1}(GENERATED[\\s]+(ALWAYS|BY[\\s]+DEFAULT){1}[\\s]+AS[\\s]+IDENTITY[\\s]*(?:\\([\\s]*(?:START[\\s]+WITH[\\s]+\\d+|INCREMENT[\\s]+BY[\\s]+\\d+){0,1}([\\s]*[\\,]\u007b1\u007d[\\s]*(?:START[\\s]+WITH[\\s]+\\d+|INCREMENT[\\s]+BY[\\s]+\\d+){1}){0,1}[\\s]*\\)){0,1})"
		        , Pattern.CASE_INSENSITIVE
		        );
				
		// Prepare a matcher from the pattern
		Matcher tokenMatcher = tokenSearchPattern.matcher(sql);
		
		// Now perform a search over the SQL string
		if(tokenMatcher.find())
			{
			// Group 0 = the whole match
			// Group 1 = the column name
			if(tokenMatcher.group(1) != null)
				{
				// For CREATE TABLE T (ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH
				// 1), NAME VARCHAR(10)) the name is ID and the clause becomes GENERATED, then BY
				// DEFAULT, then AS IDENTITY (START WITH 1), with doubled spaces where the pieces
				// join.
				this.columnName = sql.substring(tokenMatcher.start(1), tokenMatcher.end(1));
				}
			
			// Group 2 = the whole GENERATED ... AS IDENTITY clause
			if(tokenMatcher.group(2) != null)
				{
				// Need to modify the group 2 value to remove the ALWAYS!
				this.generatedClause = 
				        sql.substring(tokenMatcher.start(2), tokenMatcher.start(3)) +
				        " BY DEFAULT " +
				        sql.substring(tokenMatcher.end(3), tokenMatcher.end(2));
				}
			
			// Rebuild the input SQL with the column name (group 1) replaced by the replacement
			// symbol and the generated clause (group 2) left out.
			rVal =
			        sql.substring(0, tokenMatcher.start(1)) +
			        replacementSymbol +
			        sql.substring(tokenMatcher.end(1), tokenMatcher.start(2)) +
			        sql.substring(tokenMatcher.end(2));
			}
		else
			{
			// No identity clause, keep the SQL as it is
			rVal = sql;
			}
		
		// For the example above the result is CREATE TABLE T (token INTEGER NOT NULL , NAME
		// VARCHAR(10)); type and NOT NULL stay, only the clause is cut.
		return rVal;
		}
	
	/**
	 * Looks in createTableSQL for the token after an opening parenthesis or comma, captures the
	 * following type text up to the next comma or closing parenthesis, and rewrites it as column
	 * name, type, clause. For (token INTEGER NOT NULL , NAME ...) this gives (ID INTEGER NOT NULL
	 * GENERATED  BY DEFAULT  AS IDENTITY (START WITH 1), NAME ...). Without the token the text is
	 * unchanged.
	 */
	private void addGeneratedIdentityBack(
	        final String columnName,
	        final String replacementTokenString,
	        final String identityClause)
		{
		//The GENERATED ... AS IDENTITY clause is removed before parsing; put the column name
		//and the clause back into the rebuilt CREATE TABLE statement
		if(createTableSQL != null)
			{
			Pattern replaceMatchPattern = Pattern.compile(
			        "([\\(\\,]\u007b1\u007d[\\s]*)(" + replacementTokenString + ")[\\s]+([\\w]+[\\s]*(?:[\\(][\\s]*[\\d]+(?:[\\s]*[\\,][\\s]*[\\d]+){0,1}[\\)]){0,1}[^\\,\\(\\)]*)([\\,\\)])"
			        , Pattern.CASE_INSENSITIVE);
			
			Matcher replaceMatcher = replaceMatchPattern.matcher(createTableSQL);
			
			while(replaceMatcher.find())
				{
				// Should match $1?[<Column Name>]$3[<Identity Clause>]$4.
				
				// Insert column name by operating on the original createTableSQL
				createTableSQL = replaceMatcher.replaceAll("$1" + columnName + " $3 " + identityClause + "$4");
				}
			}
		}

	/**
	 * Holds the restored identity column when parse matched one; otherwise the text as the
	 * CreateTable visit built it.
	 */
	public String getCreateTableSQL()
		{
		return createTableSQL;
		}
	
	/**
	 * Select item visits are empty; nothing outside the CreateTable visit changes this helper's
	 * state.
	 */
	public void visit(AllColumns allColumns)
		{
		}

	public void visit(AllTableColumns allTableColumns)
		{
		}

	public void visit(SelectExpressionItem selectExpressionItem)
		{
		}

	/**
	 * Parsing a SELECT, or any other non-CREATE TABLE statement, leaves createTableSQL, tableName
	 * and columnTypeMap as they were.
	 */
	public void visit(Select select)
		{
		}

	public void visit(Delete delete)
		{
		}

	public void visit(Update update)
		{
		}

	public void visit(Insert insert)
		{
		}

	public void visit(Replace replace)
		{
		}

	public void visit(Drop drop)
		{
		}

	public void visit(Truncate truncate)
		{
		}

	/**
	 * Writes CREATE TABLE, the table name as written, then each column mapped for targetSupport
	 * with its spec strings, any indexes, an optional XML document id column, and a closing
	 * parenthesis; createTableSQL is untouched when there are no column definitions.
	 */
	public void visit(CreateTable createTable)
		{
		if(createTable != null)
			{
			final StringBuffer newCreateStatement = new StringBuffer();
			
			final List columnDefinitions = createTable.getColumnDefinitions();
			
			if(columnDefinitions != null)
				{
				newCreateStatement.append("CREATE TABLE ");
				
				//get table name
				tableName = createTable.getTable().getWholeTableName()
						.replaceAll("\\ ", "");
				
				// Spaces are removed first and the last dot segment kept, so APP . ORDERS becomes
				// ORDERS; the emitted statement still uses the qualified name as written.
				if (tableName.indexOf(".") != -1)
					{
					final String[] temp = tableName.split("\\.");
					tableName = temp[temp.length - 1];
					}
				
				newCreateStatement.append(createTable.getTable().getWholeTableName());				
				
				newCreateStatement.append(" (");
				
				// Set only when an XML column reaches the generic branch; it decides the extra
				// column appended after the indexes.
				boolean includeXML = false;

				for (int i = 0; i < columnDefinitions.size(); i++)
					{
					final net.sf.jsqlparser.statement.create.table.ColumnDefinition columnDef = (net.sf.jsqlparser.statement.create.table.ColumnDefinition) columnDefinitions
							.get(i);

					// ROWID becomes CHAR(36) on Derby and DB2, and the column is recorded in
					// columnTypeMap so saveSpecialTableAndColumnTypeToVirtDB can persist it under
					// the ROWID name.
					if (columnDef.getColDataType().getDataType()
							.toUpperCase().equals("ROWID")
							&& (this.targetSupport == VendorSupport.Derby 
							|| this.targetSupport == VendorSupport.DB2))
						{
						newCreateStatement.append(columnDef.getColumnName());
						//ROWID is stored as CHAR(36)
						newCreateStatement.append(" CHAR(36) ");
						
						//special column type map
						if(columnTypeMap == null)
							{
							columnTypeMap = new HashMap<String, String>();
							}
						
						columnTypeMap.put(columnDef.getColumnName(), ColumnType.ROWID.toString());
						}
					else if (columnDef.getColDataType().getDataType()
							.toUpperCase().equals("BINARY")
							&& this.targetSupport == VendorSupport.Derby)
						{
						// With exactly one argument, BINARY(16) becomes CHAR(16) FOR BIT DATA;
						// otherwise the length stays 0 and CHAR(0) is written.
						int byteLen = 0;
						
						if(columnDef.getColDataType().getArgumentsStringList() != null
								&& columnDef.getColDataType().getArgumentsStringList().size() == 1)
							{
							byteLen = Integer.parseInt((String) columnDef.getColDataType().getArgumentsStringList().get(0));
							}
						
						newCreateStatement.append(columnDef.getColumnName());
						newCreateStatement.append(" CHAR(" + byteLen + ")" + " FOR BIT DATA ");
						}
					else if (columnDef.getColDataType().getDataType()
							.toUpperCase().equals("VARBINARY")
							&& this.targetSupport == VendorSupport.Derby)
						{
						// Same rule as BINARY: VARBINARY(100) becomes VARCHAR(100) FOR BIT DATA,
						// and no single argument gives VARCHAR(0).
						int byteLen = 0;
						
						if(columnDef.getColDataType().getArgumentsStringList() != null
								&& columnDef.getColDataType().getArgumentsStringList().size() == 1)
							{
							byteLen = Integer.parseInt((String) columnDef.getColDataType().getArgumentsStringList().get(0));
							}
						
						newCreateStatement.append(columnDef.getColumnName());
						newCreateStatement.append(" VARCHAR(" + byteLen + ")" + " FOR BIT DATA ");
						}
					else if ((columnDef.getColDataType().getDataType()
							.toUpperCase().equals("GRAPHIC") || columnDef.getColDataType().getDataType()
							.toUpperCase().equals("VARGRAPHIC")) && this.targetSupport == VendorSupport.Derby)
						{
						//DB2 GRAPHIC and VARGRAPHIC is mapped to Derby VARCHAR, length required 
						int varCharLen = 0;
						
						if(columnDef.getColDataType().getArgumentsStringList() != null
								&& columnDef.getColDataType().getArgumentsStringList().size() == 1)
							{
							varCharLen = Integer.parseInt((String) columnDef.getColDataType().getArgumentsStringList().get(0));
							}
						
						// VARGRAPHIC(40000) clamps to 32672, GRAPHIC with no argument becomes
						// 4000, and GRAPHIC(10) becomes VARCHAR(10).
						if(varCharLen <= 0)
							{
							varCharLen = DEFAULT_VARCHAR_LENGTH;
							}
						
						if (varCharLen > MAX_LEN_VARCHAR_FOR_DERBY)
							{
							varCharLen = MAX_LEN_VARCHAR_FOR_DERBY;
							}
						
						newCreateStatement.append(columnDef.getColumnName());
						newCreateStatement.append(" VARCHAR(" + varCharLen + ")" + " ");
						}
					else if ((columnDef.getColDataType().getDataType()
							.toUpperCase().equals("DBCLOB") && this.targetSupport == VendorSupport.Derby))
						{
						//DB2 DBCLOB is mapped to Derby CLOB
						int clobLen = 0;
						
						// Without a single length argument the column is written as CLOB(0).
						if(columnDef.getColDataType().getArgumentsStringList() != null
								&& columnDef.getColDataType().getArgumentsStringList().size() == 1)
							{
							clobLen = Integer.parseInt((String) columnDef.getColDataType().getArgumentsStringList().get(0));
							}
						
						newCreateStatement.append(columnDef.getColumnName());
						newCreateStatement.append(" CLOB(" + clobLen + ") ");
						}
					//DECFLOAT is mapped to DOUBLE on non-DB2 targets
					else if (columnDef.getColDataType().getDataType()
							.toUpperCase().equals("DECFLOAT") && this.targetSupport != VendorSupport.DB2)
						{
						// Applies to every target other than DB2; any precision arguments are
						// dropped.
						newCreateStatement.append(columnDef.getColumnName());
						newCreateStatement.append(" DOUBLE ");
						}
					else
						{
						// The type is emitted through the parsed data type's text, so names and
						// arguments pass through as parsed.
						if(columnDef.getColDataType().getDataType()
								.toUpperCase().equals("XML"))
							{
							includeXML = true;
							}
						
						newCreateStatement.append(columnDef.getColumnName() + " "
								+ columnDef.getColDataType() + " ");
						}

					// Spec strings such as NOT NULL follow every branch, joined by spaces without
					// commas or parentheses, so the identity regex can still reach the comma or
					// parenthesis after them.
					newCreateStatement
							.append(columnDef.getColumnSpecStrings() != null ? PlainSelect
									.getStringList(
											columnDef.getColumnSpecStrings(),
											false, false)
									: "");

					// Commas go only between columns; the list always ends in a comma or closing
					// parenthesis, which addGeneratedIdentityBack relies on.
					if (i != columnDefinitions.size() - 1)
						{
						newCreateStatement.append(", ");
						}
					}
				
				// Table-level index and constraint definitions follow the columns as one
				// comma-separated list.
				if (createTable.getIndexes() != null
						&& createTable.getIndexes().size() > 0)
					{
					newCreateStatement.append(", ");
					newCreateStatement.append(PlainSelect.getStringList(createTable
							.getIndexes()));
					}

				// All three conditions must hold; any other source or target keeps only the
				// declared columns.
				if (includeXML
						&& (this.sourceSupport == VendorSupport.DB2 || this.sourceSupport == VendorSupport.DB2iSeries)
						&& this.targetSupport == VendorSupport.Derby)
					{
					//if source DB includes XML column then an extra BIGINT column 
					//DB2_GENERATED_DOCID_FOR_XML is added
					newCreateStatement.append(", " + EXTRA_DB2_COLUMN_FOR_XML + " " + "BIGINT ");
					}

				// Closes the column list; the trailing space becomes part of createTableSQL.
				newCreateStatement.append(") ");
				
				createTableSQL = newCreateStatement.toString();
				}	
			}
		}

	/**
	 * Expression and item-list visits are empty; the CreateTable visit reads column definitions
	 * directly instead of walking expressions.
	 */
	public void visit(ExpressionList expressionList)
		{
		}

	public void visit(NullValue nullValue)
		{
		}

	public void visit(Function function)
		{
		}

	public void visit(InverseExpression inverseExpression)
		{
		}

	public void visit(JdbcParameter jdbcParameter)
		{
		}

	public void visit(DoubleValue doubleValue)
		{
		}

	public void visit(LongValue longValue)
		{
		}

	public void visit(DateValue dateValue)
		{
		}

	public void visit(TimeValue timeValue)
		{
		}

	public void visit(TimestampValue timestampValue)
		{
		}

	public void visit(Parenthesis parenthesis)
		{
		}

	public void visit(StringValue stringValue)
		{
		}

	public void visit(Addition addition)
		{
		}

	public void visit(Division division)
		{
		}

	public void visit(Multiplication multiplication)
		{
		}

	public void visit(Subtraction subtraction)
		{
		}

	public void visit(AndExpression andExpression)
		{
		}

	public void visit(OrExpression orExpression)
		{
		}

	public void visit(Between between)
		{
		}

	public void visit(EqualsTo equalsTo)
		{
		}

	public void visit(GreaterThan greaterThan)
		{
		}

	public void visit(GreaterThanEquals greaterThanEquals)
		{
		}

	public void visit(InExpression inExpression)
		{
		}

	public void visit(IsNullExpression isNullExpression)
		{
		}

	public void visit(LikeExpression likeExpression)
		{
		}

	public void visit(MinorThan minorThan)
		{
		}

	public void visit(MinorThanEquals minorThanEquals)
		{
		}

	public void visit(NotEqualsTo notEqualsTo)
		{
		}

	public void visit(Column tableColumn)
		{
		}

	public void visit(CaseExpression caseExpression)
		{
		}

	public void visit(WhenClause whenClause)
		{
		}

	public void visit(ExistsExpression existsExpression)
		{
		}

	public void visit(AllComparisonExpression allComparisonExpression)
		{
		}

	public void visit(AnyComparisonExpression anyComparisonExpression)
		{
		}

	/**
	 * The table name is read from the CreateTable node, so this visit is never needed for it.
	 */
	public void visit(Table tableName)
		{
		}

	public void visit(SubSelect subSelect)
		{
		}

	public void visit(SubJoin subjoin)
		{
		}

	public void visit(PlainSelect plainSelect)
		{
		}

	public void visit(Union union)
		{
		}

	public void visit(Concat concat)
		{
		}

	public void visit(Matches matches)
		{
		}

	public void visit(BitwiseAnd bitwiseAnd)
		{
		}

	public void visit(BitwiseOr bitwiseOr)
		{
		}

	public void visit(BitwiseXor bitwiseXor)
		{
		}
	}
