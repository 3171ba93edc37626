/*
 * Parses SQL Server statements of the form table JOIN table ON ... and records the character
 * offset of each joined table within the matched FROM-to-ON text. preClean runs the parent's
 * cleaning and then drops one SELECT ALL qualifier. getJoinSQLProcessedQuery matches the whole
 * statement, seeds a map with the two tables around the first join keyword, and lets
 * setJoinTableIndices add tables from further joins found inside the ON text.
 */
package com.talnoro.ghv.jdbc.common.pattern.processor;

import com.talnoro.ghv.jdbc.common.SQLProcessor;
import com.talnoro.ghv.jdbc.common.VendorSupport;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLServerPatternProcessor extends GenericPatternProcessor {
	/**
	 * Removes ALL and its leading whitespace only right after select, unless it is followed by
	 * FROM, AS or a comma; "SELECT ALL name FROM t" becomes "SELECT name FROM t".
	 */
	private static final Pattern MSSQL_SELECT_ALL_PATTERN = Pattern.compile("(?<=\\bselect)\\s+(all)(?!\\s*(from\\b|as\\b|,))", Pattern.CASE_INSENSITIVE);

	private static final Pattern MSSQL_JoinSQLParser;

	public SQLServerPatternProcessor(VendorSupport vendor, String originalSQL) {
        super(vendor, originalSQL);
    }

    @Override
	public String preClean(String originalSQL) {
		String sql = super.preClean(originalSQL);
		Matcher m = MSSQL_SELECT_ALL_PATTERN.matcher(sql);
		// Only the earliest match is removed.
		return m.replaceFirst("");
	}

	@Override
	public SQLProcessor.ProcessedQuery getJoinSQLProcessedQuery(String sql) {
		// Group 1 is the text from the first table through the ON clause, groups 2 and 3 are the
		// tables on either side of the first join keyword, group 4 is the ON clause and group 5 is
		// the trailing clause.
		Matcher matcher = MSSQL_JoinSQLParser.matcher(sql);
		if (matcher.matches()){
			final String joinTable = matcher.group(1).trim();

			Map<Integer, String> joinTables = new HashMap<Integer, String>();
			// indexOf returns the first occurrence, so two tables with identical text share a key
			// and the second put replaces the first.
			joinTables.put(joinTable.indexOf(matcher.group(2)), matcher.group(2));
			joinTables.put(joinTable.indexOf(matcher.group(3)), matcher.group(3));

			String condition = matcher.group(5).trim();
			condition = (condition.length() == 0) ? null : condition;

			// The ON clause stops only at ORDER BY, WHERE, GROUP BY or the end, so later joins
			// stay inside it; its offset in group 1 converts the helper's positions.
			String onClause = matcher.group(4).trim();
			int jointIndex = joinTable.indexOf(onClause);
			Map<Integer, String> joinedTables = setJoinTableIndices(joinTables, onClause, jointIndex);
			return new SQLProcessor.ProcessedQuery(originalSQL, joinTable, condition, joinedTables);

		}

		return null;
	}

	/**
	 * Example ON clauses: "ON ord.pid = po.ProductId" or
	 * "ON ord.pid = po.ProductId LEFT JOIN ab.orders ord ON ord.Id = c.CustomerId "
	 *
	 * There are two regular expressions used here :
	 *
	 * The first one will
	 *  1. Match main ON clauses
	 *  2. capture inner joins
	 *
	 * The second one will
	 *  1. capture all joins should be ignored ex. (LEFT|RIGHT|INNER) OUTTER JOIN   [table]
	 *  2. capture tables should be remained/ retrieved
	 *
	 * @return map of [tables indexes, table name]
	 */
	private Map<Integer, String> setJoinTableIndices(Map<Integer, String> joinedTables, String text, int offset) {
		if (joinedTables == null) {
			joinedTables = new HashMap<Integer, String>();
		}

		String jt = "(?:LEFT(?:\\s+)OUTER(?:\\s+)JOIN|LEFT(?:\\s+)JOIN|RIGHT(?:\\s+)OUTER(?:\\s+)JOIN|RIGHT(?:\\s+)JOIN|INNER(?:\\s+)JOIN|JOIN|FULL(?:\\s+)OUTER(?:\\s+)JOIN|FULL(?:\\s+)JOIN)";
		// Skips the first ON condition and captures everything from the next join keyword on; for
		// "ON ord.pid = po.ProductId LEFT JOIN ab.orders ord ON ord.Id = c.CustomerId" group 1
		// starts at LEFT.
		String firstRegex = "(?i)(?:ON(?:\\s*).+?(?=(?:" + jt + ")))(?:\\s*)((" + jt + ").+)";

		Pattern ptr = Pattern.compile(firstRegex);

		Matcher matcher = ptr.matcher(text);


		if(matcher.find()){
			String joinsMatcher = matcher.group(1);
			int index = offset + text.indexOf(joinsMatcher);

			// Each find consumes a join keyword and captures the table reference with its alias,
			// and its lazy ON text ends before the next join keyword, so successive finds walk the
			// joins in order; the example above yields "ab.orders ord".
			String secondRegex = "(?i)(?:" +
					"(?:" + jt + ")" +
					")(?:\\s*)" +
					"((?:" +
						"(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?(?:\\s*)\\.)?" +
						"(?:\\s*)(?:" +
						"(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?" +
						")(?:(?:\\s+)(?:(?:(?:[\"'`])[^.,\\s]+?(?:[\"'`]))|(?!" + "LEFT|RIGHT|FULL|OUTTER|INNER|CROSS|JOIN" + ")[^.,\\s]+?))?" +
					")" +
					"(?:\\s*)ON(?:\\s*).+?" +
					"(?=(?:" + jt + ")|$)";

			matcher = Pattern.compile(secondRegex).matcher(joinsMatcher);
			while(matcher.find())
			{
				String matchedStr = matcher.group(1);
				int iIndex = index + joinsMatcher.indexOf(matchedStr);
				joinedTables.put(iIndex, matchedStr);
			}
		}

		return joinedTables;
	}

	static {
		StringBuilder joinSQLParser = new StringBuilder();
		joinSQLParser.append("(?i)");
		joinSQLParser.append("(?:\\s*)(?:SELECT)(?:\\s+).*?(?:\\s+)(?:FROM)(?:\\s+)");
		joinSQLParser.append("(");
		joinSQLParser.append("(");
		joinSQLParser.append("(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?(?:\\s*)\\.)?(?:\\s*)(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?)(?:(?:\\s+)(?:(?:(?:[\"'`])[^.,\\s]+?(?:[\"'`]))|(?!LEFT|RIGHT|FULL|OUTTER|INNER|CROSS|JOIN)[^.,\\s]+?))?");
		joinSQLParser.append(")");
		joinSQLParser.append("(?:\\s+)");
		joinSQLParser.append("(?:LEFT(?:\\s+)OUTER(?:\\s+)JOIN|LEFT(?:\\s+)JOIN|RIGHT(?:\\s+)OUTER(?:\\s+)JOIN|RIGHT(?:\\s+)JOIN|INNER(?:\\s+)JOIN|JOIN|FULL(?:\\s+)OUTER(?:\\s+)JOIN|FULL(?:\\s+)JOIN)");
		joinSQLParser.append("(?:\\s*)");
		joinSQLParser.append("(");
		joinSQLParser.append("(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?(?:\\s*)\\.)?(?:\\s*)(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?)(?:(?:\\s+)(?:(?:(?:[\"'`])[^.,\\s]+?(?:[\"'`]))|(?!LEFT|RIGHT|FULL|OUTTER|INNER|CROSS|JOIN)[^.,\\s]+?))?");
		joinSQLParser.append(")");
		joinSQLParser.append("(?:\\s+)");
		joinSQLParser.append("(");
		joinSQLParser.append("(?:ON(?:\\s*)(?:.+?(?=ORDER(?:\\s+)BY|WHERE|GROUP(?:\\s+)BY|$)))");
		joinSQLParser.append(")");
		joinSQLParser.append("(?:\\s*)");
		joinSQLParser.append(")");
		joinSQLParser.append("(");
		joinSQLParser.append("(?:(?:WHERE|ORDER(?:\\s+)BY|GROUP(?:\\s+)BY|HAVING)(?:\\s*).+)*");
		joinSQLParser.append(")");

		MSSQL_JoinSQLParser = Pattern.compile(joinSQLParser.toString());
	}
}
