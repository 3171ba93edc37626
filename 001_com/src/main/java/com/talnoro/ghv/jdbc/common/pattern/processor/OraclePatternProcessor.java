/*
 * Recognises Oracle-only SELECT shapes with case-insensitive regular expressions and turns a full
 * match into a SQLProcessor.ProcessedQuery built on the parent's originalSQL. Join parsing defers
 * to the parent first, and only when that returns null tries these shapes in order: JOIN ...
 * USING, the parent's CrossJoinSQLParser, a partitioned outer join with ON, and a partitioned
 * outer join with USING. Hierarchical CONNECT BY and UNPIVOT queries go through
 * getVendorSpecificProcessedQuery, which splits the table reference into schema, table and
 * catalog. The patterns are compiled once in the static initializer and shared by all instances.
 */
package com.talnoro.ghv.jdbc.common.pattern.processor;

import com.talnoro.ghv.jdbc.common.SQLProcessor;
import com.talnoro.ghv.jdbc.common.VendorSupport;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OraclePatternProcessor extends GenericPatternProcessor {

	static final Pattern OracleJoinUsingSQLParser;
	static final Pattern OraclePartitionedOuterJoinSQLParser;
	static final Pattern OraclePartitionedOuterJoinUsingSQLParser;
	static final Pattern HierarchicalQueryParser;
	static final Pattern UnpivotQueryParser;

	/**
	 * Keywords are joined by (?:\s+), so any run of spaces, tabs or line breaks is accepted; case
	 * is handled by the (?i) prefix of each full pattern.
	 */
	static final String START_WITH = "START(?:\\s+)WITH";
	static final String CONNECT_BY = "CONNECT(?:\\s+)BY";
	static final String USING = "USING";
	static final String UNPIVOT = "UNPIVOT";
	static final String PARTITION_BY = "PARTITION(?:\\s+)BY";

	/**
	 * These are the join keywords allowed after PARTITION BY; unlike the join list in the static
	 * block, they include no FULL joins.
	 */
	static final String PARTITIONED_JOIN_TYPE =
		"(?:" +
		"LEFT(?:\\s+)OUTER(?:\\s+)JOIN|LEFT(?:\\s+)JOIN|" +
		"RIGHT(?:\\s+)OUTER(?:\\s+)JOIN|RIGHT(?:\\s+)JOIN|" +
		"INNER(?:\\s+)JOIN|" +
		"JOIN" +
		")";

	/**
	 * The START WITH part is greedy, so in "START WITH mgr IS NULL CONNECT BY PRIOR id = mgr" it
	 * backtracks to the last CONNECT BY.
	 */
	static final String HIERARCHICAL_QUERY_CLAUSE = "(?:" + START_WITH + "(?:\\s+)(?:.)*)?" + CONNECT_BY + "(?:\\s+)(?:.)*";
	/**
	 * The only capture is the column list inside USING ( ... ), which may not contain ORDER BY,
	 * WHERE or GROUP BY; after ")" must come one of those keywords or the end of input, so "USING
	 * (id, dept) WHERE x = 1" captures "id, dept".
	 */
	static final String JOIN_USING_CLAUSE ="(?:" + USING + "(?:\\s*)" + "\\(" + "((?:(?!" + "ORDER(?:\\s+)BY|WHERE|GROUP(?:\\s+)BY" + ").)+)" + "\\)" + "(?:\\s*)?" + "(?=" + "ORDER(?:\\s+)BY|WHERE|GROUP(?:\\s+)BY" + "|$))";
	/**
	 * The UNPIVOT text stops before the first ORDER BY, WHERE or GROUP BY; HAVING and ON do not
	 * stop it.
	 */
	static final String UNPIVOT_CLAUSE = "(?:" + UNPIVOT + "(?:(?!" + "ORDER(?:\\s+)BY|WHERE|GROUP(?:\\s+)BY" + ").)+)";

	public OraclePatternProcessor(VendorSupport vendor, String originalSQL) {
        super(vendor, originalSQL);
    }

	@Override
	public SQLProcessor.ProcessedQuery getJoinSQLProcessedQuery(String sql) {
		SQLProcessor.ProcessedQuery processedQuery = super.getJoinSQLProcessedQuery(sql);
		if (processedQuery != null){
			return processedQuery;
		}

		// Group 1 runs from the first table through the USING list, group 2 is the USING column
		// list, and group 3 is the trailing WHERE, ORDER BY, GROUP BY or HAVING text, which may be
		// empty.
		Matcher matcher = OracleJoinUsingSQLParser.matcher(sql);
		if (matcher.matches()){
				final String joinTable = matcher.group(1).trim();

				// parse comma delimited join columns
				String[] joinColumns = matcher.group(2).trim().split("(?:\\s*)" + "," + "(?:\\s*)");
				// The split removes whitespace around each comma, so "a , b,c" gives a, b and c;
				// the HashSet drops repeated names and does not keep their order.
				Set<String> joinCloumnsSet = new HashSet<String>();
				Collections.addAll(joinCloumnsSet, joinColumns);

				// join criteria
				String condition = matcher.group(3).trim();
				// A missing trailing clause becomes null rather than an empty string, as in every
				// branch below.
				condition = (condition.length() == 0) ? null : condition;

			return new SQLProcessor.ProcessedQuery(originalSQL, joinTable, condition, true, joinCloumnsSet, null, false);
		}

		// Group 1 of the parent's pattern is used as the join text and group 2 as the trailing
		// condition.
		final Matcher crossJoinMatch = CrossJoinSQLParser.matcher(sql);
		if (crossJoinMatch.matches()) {
			final String joinTable = crossJoinMatch.group(1).trim();

			String condition = crossJoinMatch.group(2).trim();
			condition = (condition.length() == 0) ? null : condition;

			return new SQLProcessor.ProcessedQuery(originalSQL, joinTable, condition);
		}

		// Group 1 covers the first table, PARTITION BY, the join and its ON text, and group 2 is
		// the trailing clause, so no column set is built.
		matcher = OraclePartitionedOuterJoinSQLParser.matcher(sql);
		if (matcher.matches()){
			final String joinTable = matcher.group(1).trim();

			String condition = matcher.group(2).trim();
			condition = (condition.length() == 0) ? null : condition;

			return new SQLProcessor.ProcessedQuery(originalSQL,	joinTable, condition);
		}

		// The groups are numbered as in the first USING branch.
		matcher = OraclePartitionedOuterJoinUsingSQLParser.matcher(sql);
		if (matcher.matches()){
			final String joinTable = matcher.group(1).trim();

			// parse comma delimited join columns
			String[] joinColumns = matcher.group(2).trim().split("(?:\\s*)" + "," + "(?:\\s*)");
			Set<String> joinCloumnsSet = new HashSet<String>();
			Collections.addAll(joinCloumnsSet, joinColumns);

			// join criteria
			String condition = matcher.group(3).trim();
			condition = (condition.length() == 0) ? null : condition;

			return new SQLProcessor.ProcessedQuery(originalSQL, joinTable, condition, true, joinCloumnsSet, null, false);
		}

		return null;
	}

	@Override
	public SQLProcessor.ProcessedQuery getVendorSpecificProcessedQuery(String sql) {
		// Group 1 is the single table reference after FROM; group 2 is either an optional trailing
		// WHERE, ORDER BY, GROUP BY, HAVING or ON clause, or the CONNECT BY text.
		Matcher matcher = HierarchicalQueryParser.matcher(sql);
		if (matcher.matches()) {
			String tableName = matcher.group(1);
			String hierarchicalQueryClause = matcher.group(2);

			String schema = null;
			String catalog = null;

			String tableOrView = tableName;
			// When the parent's TableNameSplitter matches, groups 1 and 2 go through
			// vendor.handleName as schema and table and group 3 is kept as catalog; otherwise the
			// whole reference is the table, with schema and catalog null.
			Matcher tableNameParser = TableNameSplitter.matcher(tableName);
			if (tableNameParser.matches()) {
				schema = vendor.handleName(tableNameParser.group(1));
				tableOrView = vendor.handleName(tableNameParser.group(2));
				catalog = tableNameParser.group(3);
			}

			return new SQLProcessor.ProcessedQuery(originalSQL, schema, tableOrView, catalog, hierarchicalQueryClause);
		}

		// Group 2 here holds the UNPIVOT clause itself with the optional trailing WHERE, ORDER BY,
		// GROUP BY, HAVING or ON text.
		matcher = UnpivotQueryParser.matcher(sql);
		if (matcher.matches()) {
			String tableName = matcher.group(1);
			String unpivotClause = matcher.group(2);

			String schema = null;
			String catalog = null;

			String tableOrView = tableName;
			Matcher tableNameParser = TableNameSplitter.matcher(tableName);
			if (tableNameParser.matches()) {
				schema = vendor.handleName(tableNameParser.group(1));
				tableOrView = vendor.handleName(tableNameParser.group(2));
				catalog = tableNameParser.group(3);
			}

			return new SQLProcessor.ProcessedQuery(originalSQL, schema, tableOrView, catalog, unpivotClause);
		}

		return null;
	}

	static {
		// Each table reference is an optional quoted or bare schema prefix ending in a dot, then a
		// name, then an optional alias that is either quoted or a bare word not starting with a
		// join keyword, so in "emp LEFT JOIN dept" LEFT is not taken as an alias.
		StringBuilder joinSQLParser = new StringBuilder();
		joinSQLParser.append("(?i)");
		joinSQLParser.append("(?:\\s*)(?:SELECT)(?:\\s+).*?(?:\\s+)(?:FROM)(?:\\s+)");
		joinSQLParser.append("(");
		joinSQLParser.append("(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?(?:\\s*)\\.)?(?:\\s*)(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?)(?:(?:\\s+)(?:(?:(?:[\"'`])[^.,\\s]+?(?:[\"'`]))|(?!LEFT|RIGHT|FULL|OUTTER|INNER|CROSS|JOIN)[^.,\\s]+?))?");
		joinSQLParser.append("(?:\\s+)");
		joinSQLParser.append("(?:LEFT(?:\\s+)OUTER(?:\\s+)JOIN|LEFT(?:\\s+)JOIN|RIGHT(?:\\s+)OUTER(?:\\s+)JOIN|RIGHT(?:\\s+)JOIN|INNER(?:\\s+)JOIN|JOIN|FULL(?:\\s+)OUTER(?:\\s+)JOIN|FULL(?:\\s+)JOIN)");
		joinSQLParser.append("(?:\\s*)");
		joinSQLParser.append("(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?(?:\\s*)\\.)?(?:\\s*)(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?)(?:(?:\\s+)(?:(?:(?:[\"'`])[^.,\\s]+?(?:[\"'`]))|(?!LEFT|RIGHT|FULL|OUTTER|INNER|CROSS|JOIN)[^.,\\s]+?))?");
		joinSQLParser.append("(?:\\s+)");
		joinSQLParser.append(JOIN_USING_CLAUSE);
		joinSQLParser.append("(?:\\s*)");
		joinSQLParser.append(")");
		joinSQLParser.append("(");
		// The trailing group repeats with *, so it may be empty, and its .+ takes the rest of the
		// statement: "WHERE x = 1 ORDER BY y" is a single capture.
		joinSQLParser.append("(?:(?:WHERE|ORDER(?:\\s+)BY|GROUP(?:\\s+)BY|HAVING)(?:\\s*).+)*");
		joinSQLParser.append(")");

		OracleJoinUsingSQLParser = Pattern.compile(joinSQLParser.toString());

		joinSQLParser = new StringBuilder();
		joinSQLParser.append("(?i)");
		joinSQLParser.append("(?:\\s*)(?:SELECT)(?:\\s+).*?(?:\\s*)(?:FROM)(?:\\s+)");
		joinSQLParser.append("(");
		joinSQLParser.append("(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?(?:\\s*)\\.)?(?:\\s*)(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?)(?:(?:\\s+)(?:(?:(?:[\"'`])[^.,\\s]+?(?:[\"'`]))|(?!LEFT|RIGHT|FULL|OUTTER|INNER|CROSS|JOIN)[^.,\\s]+?))?");
		joinSQLParser.append("(?:\\s+)");
		joinSQLParser.append(PARTITION_BY);
		joinSQLParser.append("(?:\\s+)");
		// Takes in the partition expression; because it is greedy, it backtracks to the last join
		// keyword that still lets the rest match.
		joinSQLParser.append("(?:.)*");
		joinSQLParser.append(PARTITIONED_JOIN_TYPE);
		joinSQLParser.append("(?:\\s*)");
		joinSQLParser.append("(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?(?:\\s*)\\.)?(?:\\s*)(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?)(?:(?:\\s+)(?:(?:(?:[\"'`])[^.,\\s]+?(?:[\"'`]))|(?!LEFT|RIGHT|FULL|OUTTER|INNER|CROSS|JOIN)[^.,\\s]+?))?");
		joinSQLParser.append("(?:\\s*)");
		// The lazy ON text stops at the first ORDER BY, WHERE or GROUP BY, or at the end, so those
		// clauses fall into group 2.
		joinSQLParser.append("(?:ON(?:\\s*)(?:.+?(?=ORDER(?:\\s+)BY|WHERE|GROUP(?:\\s+)BY|$)))");
		joinSQLParser.append("(?:\\s*)");
		joinSQLParser.append(")");
		joinSQLParser.append("(");
		joinSQLParser.append("(?:(?:WHERE|ORDER(?:\\s+)BY|GROUP(?:\\s+)BY|HAVING)(?:\\s*).+)*");
		joinSQLParser.append(")");

		OraclePartitionedOuterJoinSQLParser = Pattern.compile(joinSQLParser.toString());

		joinSQLParser = new StringBuilder();
		joinSQLParser.append("(?i)");
		joinSQLParser.append("(?:\\s*)(?:SELECT)(?:\\s+).*?(?:\\s*)(?:FROM)(?:\\s+)");
		joinSQLParser.append("(");
		joinSQLParser.append("(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?(?:\\s*)\\.)?(?:\\s*)(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?)(?:(?:\\s+)(?:(?:(?:[\"'`])[^.,\\s]+?(?:[\"'`]))|(?!LEFT|RIGHT|FULL|OUTTER|INNER|CROSS|JOIN)[^.,\\s]+?))?");
		joinSQLParser.append("(?:\\s+)");
		joinSQLParser.append(PARTITION_BY);
		joinSQLParser.append("(?:\\s+)");
		joinSQLParser.append("(?:.)*");
		joinSQLParser.append(PARTITIONED_JOIN_TYPE);
		joinSQLParser.append("(?:\\s*)");
		joinSQLParser.append("(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?(?:\\s*)\\.)?(?:\\s*)(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?)(?:(?:\\s+)(?:(?:(?:[\"'`])[^.,\\s]+?(?:[\"'`]))|(?!LEFT|RIGHT|FULL|OUTTER|INNER|CROSS|JOIN)[^.,\\s]+?))?");
		joinSQLParser.append("(?:\\s*)");
		joinSQLParser.append(JOIN_USING_CLAUSE);
		joinSQLParser.append("(?:\\s*)");
		joinSQLParser.append(")");
		joinSQLParser.append("(");
		joinSQLParser.append("(?:(?:WHERE|ORDER(?:\\s+)BY|GROUP(?:\\s+)BY|HAVING)(?:\\s*).+)*");
		joinSQLParser.append(")");

		OraclePartitionedOuterJoinUsingSQLParser = Pattern.compile(joinSQLParser.toString());

		StringBuilder sql = new StringBuilder();
		sql.append("(?i)" + "(?:\\s*)(?:SELECT)(?:\\s+).*?" + "(?:\\s*)");
		sql.append("(?:FROM)" + "(?:\\s+)");
		sql.append("(" + "(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?(?:\\s*)\\.)?(?:\\s*)(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?)(?:(?:\\s+)(?:(?:(?:[\"'`])[^.,\\s]+?(?:[\"'`]))|(?!LEFT|RIGHT|FULL|OUTTER|INNER|CROSS|JOIN)[^.,\\s]+?))?" + ")" + "(?:\\s+)"); // Table Reference
		// The first alternative is a trailing clause that must end in whitespace, or nothing;
		// because matches() needs the whole input, "... FROM emp CONNECT BY PRIOR id = mgr" falls
		// through to the CONNECT BY alternative.
		sql.append("(" + "(?:(?:(?:(?:WHERE|ORDER(?:\\s+)BY|GROUP(?:\\s+)BY|HAVING|ON)(?:\\s*).+)(?:\\s+))?)" + "|" + "(?:" + HIERARCHICAL_QUERY_CLAUSE + ")" + ")");

		HierarchicalQueryParser = Pattern.compile(sql.toString());

		sql = new StringBuilder();
		sql.append("(?i)" + "(?:\\s*)(?:SELECT)(?:\\s+).*?" + "(?:\\s*)");
		sql.append("(?:FROM)" + "(?:\\s+)");
		sql.append("(" + "(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?(?:\\s*)\\.)?(?:\\s*)(?:(?:[\"'`])?[^.,\\s]+?(?:[\"'`])?)(?:(?:\\s+)(?:(?:(?:[\"'`])[^.,\\s]+?(?:[\"'`]))|(?!LEFT|RIGHT|FULL|OUTTER|INNER|CROSS|JOIN)[^.,\\s]+?))?" + ")" + "(?:\\s+)"); // Table Reference
		// Group 2 starts at UNPIVOT, and the optional whitespace-separated trailing clause is
		// nested inside it as group 3.
		sql.append("(" + UNPIVOT_CLAUSE + "(?:" + "(?:\\s+)" + "(" + "(?:(?:WHERE|ORDER(?:\\s+)BY|GROUP(?:\\s+)BY|HAVING|ON)(?:\\s*).+)" + "))?)");

		UnpivotQueryParser = Pattern.compile(sql.toString());
	};
}
