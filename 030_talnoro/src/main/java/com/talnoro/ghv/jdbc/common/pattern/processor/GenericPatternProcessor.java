/*
 * Turns SQL text into a ProcessedQuery by matching it against case-insensitive regular expressions
 * that a static initializer assembles from small string fragments. preClean strips comments and
 * flattens line breaks to spaces. Each get…ProcessedQuery method then runs one pattern against the
 * whole string and returns null when it does not match. The vendor and originalSQL fields are set
 * once in the constructor and shared by all parse methods. Every result carries originalSQL, not
 * the text that was matched.
 */
package com.talnoro.ghv.jdbc.common.pattern.processor;

import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.ghv.jdbc.common.SQLProcessor.ProcessedQuery;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instance methods depend on the vendor and originalSQL fields. The patterns and removeComments
 * are static and shared by all instances.
 */
public class GenericPatternProcessor {
    private static final Logger logger = LoggerFactory.getLogger( GenericPatternProcessor.class );
    /**
     * Block-comment and line-comment markers used by removeComments. NEW_LINE is the text that
     * closes a line comment.
     */
    private static final String SLASH_STAR = "/*";
    private static final String STAR_SLASH = "*/";
    private static final String DOUBLE_HYPHEN = "--";
    private static final String NEW_LINE = "\n";

    /**
     * The {@link VendorSupport} object to be used to process names.
     */
    protected VendorSupport vendor;

    /**
     * The SQL that needs to be characterized.
     */
    protected String originalSQL;

    /**
     * Regular expression pattern to use for simple SQL strings
     */
    static final Pattern SQLParser;

    /**
     * Regular expression pattern to use for SQL strings selecting from a comma-separated list of tables
     */
    static final Pattern ReadOnlySQLParser;

    /**
     * Regular expression pattern to be used to parse join SQL that contains an "on" clause
     */
    static final Pattern JoinSQLParser;

    /**
     * Regular expression pattern to be used to parse cross join SQL
     */
    static final Pattern CrossJoinSQLParser;


    /**
     * Regular expression pattern to be used to split a the schema, name, and alias from a qualified table name.
     */
    static final Pattern TableNameSplitter;


    /**
     * Regular expression pattern to be used to remove trailing clauses.
     */
    static final Pattern TrailingClauseCleaner;

    /**
     * Regular expression pattern used to check whether a string is quoted.
     */
    static final Pattern Quoted;


    // Create our basic building blocks.
    protected static final String KEY_WORD = "LEFT|RIGHT|FULL|OUTTER|INNER|CROSS|JOIN";
    /**
     * Placed first in a pattern, this inline flag makes the whole expression case-insensitive,
     * including keywords inside lookaheads.
     */
    protected static final String CASE_INSENSITIVE = "(?i)";
    protected static final String EMPTY_STRING = "";
    /**
     * Fragments are non-capturing so that group numbers in the parsers count only the explicit "("
     * … ")" captures added in the static block.
     */
    protected static final String WS = "(?:\\s+)";
    protected static final String OPTWS = "(?:\\s*)";
    /**
     * Accepts a double quote, single quote or backtick. OPTQUOTE is applied to each side
     * independently, so an opening and closing quote need not match.
     */
    protected static final String QUOTE = "(?:[\"\'`])";
    protected static final String OPTQUOTE = QUOTE + "?";
    /**
     * A comma with any spacing around it, for example "a , b" or "a,b".
     */
    protected static final String COMMA = "(?:" + OPTWS + "," + OPTWS + ")";
    protected static final String SELECT = "(?:SELECT)";
    /**
     * An alias is either a quoted token or a bare token. A bare token cannot begin with a join
     * keyword, so in "a JOIN b" the JOIN is not read as a's alias; any token that merely starts
     * with such a word is also rejected.
     */
    protected static final String ALIAS = "(?:(?:" + QUOTE + "[^.,\\s]+?" + QUOTE + ")|(?!" + KEY_WORD + ")[^.,\\s]+?)";
    protected static final String COLUMNS = ".*?";
    protected static final String FROM = "(?:FROM)";
    /**
     * Schema prefix: an optionally quoted name without dots, commas or spaces, then optional
     * spaces and a dot.
     */
    protected static final String SCHEMA = "(?:" + OPTQUOTE + "[^.,\\s]+?" + OPTQUOTE + OPTWS + "\\.)";
    protected static final String TABLE_NAME = "(?:" + OPTQUOTE + "[^.,\\s]+?" + OPTQUOTE + ")";
    /**
     * For example "dbo.orders", "dbo . orders" or just "orders".
     */
    protected static final String QNAME = SCHEMA + "?" + OPTWS + TABLE_NAME;
    /**
     * A name plus an optional alias after whitespace, such as "dbo.orders o".
     */
    protected static final String TABLE = QNAME + "(?:" + WS + ALIAS + ")?";
    /**
     * Needs at least two tables. "a, b x" matches, but a single "a" does not.
     */
    protected static final String TABLES = "(?:" + TABLE + COMMA + ")+" + "(?:" + TABLE + ")";
    protected static final String WHERE = "WHERE";
    protected static final String ORDER_BY = "ORDER" + WS + "BY";
    protected static final String GROUP_BY = "GROUP" + WS + "BY";
    protected static final String HAVING = "HAVING";
    protected static final String ON = "ON";

    protected static final String JOIN = "JOIN";
    protected static final String LEFT_OUTER_JOIN = "LEFT" + WS + "OUTER" + WS + JOIN;
    protected static final String LEFT_JOIN = "LEFT" + WS + JOIN;
    protected static final String RIGHT_OUTER_JOIN = "RIGHT" + WS + "OUTER" + WS + JOIN;
    protected static final String RIGHT_JOIN = "RIGHT" + WS + JOIN;
    protected static final String INNER_JOIN = "INNER" + WS + JOIN;
    protected static final String FULL_OUTER_JOIN = "FULL" + WS + "OUTER" + WS + JOIN;
    protected static final String FULL_JOIN = "FULL" + WS + JOIN;
    protected static final String CROSS_JOIN = "CROSS" + WS + JOIN;

    /**
     * Keywords that may start the text following the table in the simple and read-only parsers.
     */
    protected static final String CLAUSE_PREFIX = "(?:" + WHERE + "|" + ORDER_BY + "|" + GROUP_BY + "|" + HAVING + "|" + ON + ")";
    /**
     * The greedy ".+" runs to the end of the string, so the clause keeps everything after its
     * keyword.
     */
    protected static final String CLAUSE = "(?:" + CLAUSE_PREFIX + OPTWS + ".+" + ")";
    /**
     * LEFT OUTER JOIN is tried before LEFT JOIN, but backtracking still lets the other
     * alternatives match. CROSS JOIN is left out because it has its own parser without an ON
     * clause.
     */
    protected static final String JOIN_TYPE = "(?:" + LEFT_OUTER_JOIN + "|" + LEFT_JOIN + "|"   + RIGHT_OUTER_JOIN + "|" + RIGHT_JOIN + "|" + INNER_JOIN + "|" + JOIN + "|"
                                              + FULL_OUTER_JOIN + "|" + FULL_JOIN + ")";
    /**
     * Takes the ON condition lazily, stopping just before the first ORDER BY, WHERE or GROUP BY,
     * or at end of input. HAVING is not a stop word here.
     */
    protected static final String JOIN_ON_CLAUSE = "(?:" + ON + OPTWS + "(?:.+?(?=" + ORDER_BY + "|" + WHERE + "|" + GROUP_BY + "|$" + ")))";
    /**
     * The "*" allows zero repetitions, so this group can match an empty string. A single greedy
     * repetition normally swallows every later clause.
     */
    protected static final String JOIN_TRAIL_CLAUSE = "(?:" + "(?:" + WHERE + "|" + ORDER_BY + "|" + GROUP_BY + "|" + HAVING + ")" + OPTWS + ".+" + ")*";
    static {
        // Compile our regular expression pattern for the SQL to be parsed.
        final StringBuilder sb = new StringBuilder();
        // The flag must come first to cover the entire pattern.
        sb.append(CASE_INSENSITIVE);
        sb.append(OPTWS).append(SELECT).append(WS);
        // The lazy column list stops at the first " FROM " after which the rest of the pattern can
        // still match.
        sb.append(COLUMNS).append(WS);
        sb.append(FROM).append(WS);
        // Group 1: the single table with optional schema and alias.
        sb.append("(").append(TABLE).append(")");
        sb.append(OPTWS);
        // Group 2: an optional trailing clause that must be preceded by whitespace. For example,
        // "SELECT * FROM dbo.orders o WHERE id = 1" gives group 1 "dbo.orders o" and group 2
        // "WHERE id = 1". Group 2 is null when there is no clause.
        sb.append("(?:").append(WS).append("(").append(CLAUSE).append(")").append(")?");

        SQLParser = Pattern.compile(sb.toString());


        final StringBuilder readOnlySB = new StringBuilder();
        readOnlySB.append(CASE_INSENSITIVE);
        readOnlySB.append(OPTWS).append(SELECT).append(WS);
        readOnlySB.append(COLUMNS).append(WS);
        readOnlySB.append(FROM).append(WS);
        // Group 1 is the whole comma-separated list, kept as one string.
        readOnlySB.append("(").append(TABLES).append(")");
        readOnlySB.append(OPTWS);
        readOnlySB.append("(?:").append(WS).append("(").append(CLAUSE).append(")").append(")?");

        ReadOnlySQLParser = Pattern.compile(readOnlySB.toString());

        final StringBuilder joinSB = new StringBuilder();
        joinSB.append(CASE_INSENSITIVE);
        joinSB.append(OPTWS).append(SELECT).append(WS);
        joinSB.append(COLUMNS).append(WS);
        joinSB.append(FROM).append(WS);
        joinSB.append("(");
        // Group 1 runs from the first table through the ON condition, for example "orders o INNER
        // JOIN items i ON o.id = i.oid ", including the trailing spaces.
        joinSB.append(TABLE).append(WS).append(JOIN_TYPE).append(OPTWS).append(TABLE).append(WS).append(JOIN_ON_CLAUSE).append(OPTWS);
        joinSB.append(")");
        joinSB.append("(");
        // Group 2 always takes part in a match and is non-null, because JOIN_TRAIL_CLAUSE may be
        // empty.
        joinSB.append(JOIN_TRAIL_CLAUSE);
        joinSB.append(")");

        JoinSQLParser = Pattern.compile(joinSB.toString());

        final StringBuilder crossjoinSB = new StringBuilder();
        crossjoinSB.append(CASE_INSENSITIVE);
        crossjoinSB.append(OPTWS).append(SELECT).append(WS);
        crossjoinSB.append(COLUMNS).append(WS);
        crossjoinSB.append(FROM).append(WS);
        crossjoinSB.append("(");
        // Same layout as the join parser, but with CROSS JOIN and no ON condition.
        crossjoinSB.append(TABLE).append(WS).append(CROSS_JOIN).append(OPTWS).append(TABLE).append(OPTWS);
        crossjoinSB.append(")");
        crossjoinSB.append("(");
        crossjoinSB.append(JOIN_TRAIL_CLAUSE);
        crossjoinSB.append(")");

        CrossJoinSQLParser = Pattern.compile(crossjoinSB.toString());

        final StringBuilder tableNameSplitter = new StringBuilder();
        // Group 1 is an optional schema, with any quotes, before a dot. Only word characters are
        // allowed, so a name such as "my-db" makes the whole split fail.
        tableNameSplitter.append("(?:").append("(").append(OPTQUOTE).append("\\w+").append(OPTQUOTE).append(")").append("\\s*\\.)").append("?");
        tableNameSplitter.append(OPTWS);
        // Group 2 is the table name, keeping any quotes around it.
        tableNameSplitter.append("(").append(OPTQUOTE).append("\\w+").append(OPTQUOTE).append(")");
        // Group 3 is an unquoted word-character alias. "dbo.orders o" splits into "dbo", "orders"
        // and "o".
        tableNameSplitter.append("(?:").append("\\s+").append("(\\w+)").append(")?");
        TableNameSplitter = Pattern.compile(tableNameSplitter.toString());

        final StringBuilder quoted = new StringBuilder();
        // The back-reference \1 requires the closing quote to be the same character as the opening
        // one. So "\"x\"" matches, but "\"x'" does not.
        quoted.append("(").append("[\"'`]").append(")").append(".+").append("\\1");
        Quoted = Pattern.compile(quoted.toString());

        final StringBuilder tc = new StringBuilder();
        // Matches an ORDER BY or GROUP BY keyword with all text after it.
        tc.append(CASE_INSENSITIVE).append("(?:").append("(?:").append(ORDER_BY).append("|").append(GROUP_BY).append(")").append(WS).append(".+").append(")");
        TrailingClauseCleaner = Pattern.compile(tc.toString());
    }

    /**
     * vendor normalizes split names. originalSQL is copied into every ProcessedQuery this instance
     * builds.
     */
    public GenericPatternProcessor(final VendorSupport vendor, final String originalSQL) {
        this.vendor = vendor;
        this.originalSQL = originalSQL;
    }
    /**
     * Removes comments from an SQL statement and replaces newlines, carriage returns and tabs with spaces.
     *
     * @param sql the sql to be cleaned
     * @return the cleaned sql
     */
    public String preClean(final String sql) {
        // Comments are removed before newlines are replaced, because a "--" comment ends at its
        // newline. Flattening first would make a line comment swallow the rest of the statement.
        final String noComment = removeComments(sql);
        // Each CR, LF or tab becomes one space, so "\r\n" becomes two spaces. This is needed
        // because the patterns' "." does not match line terminators.
        final String noCRNL = noComment.replaceAll("[\r\n\t]", " ");

        logger.log(Level.DEBUG, "Sanitized SQL: " + noCRNL);

        return noCRNL;
    }

    public static String removeComments(final String sql) {
        String commentStart = SLASH_STAR;
        String commentEnd = STAR_SLASH;

        // These counts only decide whether to scan and whether to warn.
        int startCnt = countOccurences(SLASH_STAR, sql);
        final int endCnt    = countOccurences(STAR_SLASH, sql);

        String newSQL = sql;

        if ((startCnt + countOccurences(DOUBLE_HYPHEN, sql)) > 0) {
            if (endCnt != startCnt) {
                logger.log(Level.WARNING, "Number of begin comment markers (/*) does not match the nuber of end comment markers (*/): " + sql);
            }

            StringBuilder sb = new StringBuilder();

            // While this is true, characters are skipped until commentEnd is seen.
            boolean inComment = false;

            // Each comment is replaced by a single space; line comments end at a newline.
            for (int i=0; i < sql.length(); ++i) {
                // Quotes are not tracked, so a marker inside a string literal also starts a
                // comment.
                if (!inComment && (sql.substring(i).startsWith(SLASH_STAR) || sql.substring(i).startsWith(DOUBLE_HYPHEN))) {
                    inComment = true;
                    if (sql.substring(i).startsWith(SLASH_STAR)) {
                        commentStart = SLASH_STAR;
                        commentEnd = STAR_SLASH;
                    } else {
                        commentStart = DOUBLE_HYPHEN;
                        commentEnd = NEW_LINE;
                    }
                    sb.append(" ");
                    i += (commentStart.length() - 1);
                } else if (inComment && sql.substring(i).startsWith(commentEnd)) {
                    inComment = false;
                    i += (commentEnd.length() - 1);
                } else {
                    if (!(inComment)) {
                        sb.append(sql.substring(i, i+1));
                    }
                }
            }
            newSQL = sb.toString();
        }

        return newSQL;
    }

    private static int countOccurences(final String find, final String where) {
        int num = 0;
        int idx = 0;
        int nextIdx = 0;
        while (nextIdx >= 0) {
            final String nextStr = where.substring(idx);
            // A search relative to the substring, so the offset is added to idx below.
            nextIdx = nextStr.indexOf(find);
            if (nextIdx >= 0) {
                ++num;
                // Jumps past the whole match, which keeps matches from overlapping.
                idx += nextIdx + find.length();
             }
        }
        return num;
    }

    /**
     * Parses the provided SQL
     */
    public ProcessedQuery getCommonSQLProcessedQuery(final String sql) {
        ProcessedQuery pq = null;
        final Matcher matcher = SQLParser.matcher(sql);
        // matches() requires the whole string to fit the pattern. Otherwise null is returned.
        if (matcher.matches()) {
            final String qtable = matcher.group(1);
            final String clause = matcher.group(2);

            String schema = null;
            String table = qtable;
            String alias = null;
            // If the split fails, for example because of non-word characters, the raw group 1 text
            // is used as the table name without vendor.handleName, and schema and alias stay null.
            final Matcher tableMatcher = TableNameSplitter.matcher(qtable);
            if (tableMatcher.matches()) {
                schema = vendor.handleName(tableMatcher.group(1));
                table = vendor.handleName(tableMatcher.group(2));
                alias = tableMatcher.group(3);
            }
            // The clause is null when the statement has no WHERE, ORDER BY, GROUP BY, HAVING or ON
            // part.
            pq = new ProcessedQuery(originalSQL, schema, table, alias, clause);
        }

        return pq;
    }

    /**
     * Parses the provided SQL
     */
    public ProcessedQuery getReadOnlySQLProcessedQuery(final String sql) {
        ProcessedQuery pq = null;
        final Matcher matcher = ReadOnlySQLParser.matcher(sql);
        // Only matches when two or more comma-separated tables are given. One table goes through
        // getCommonSQLProcessedQuery instead.
        if (matcher.matches()) {
            final String qtable = matcher.group(1);
            // The table list is passed unsplit and without vendor name handling. Group 2 may be
            // null.
            pq = new ProcessedQuery(originalSQL, qtable, matcher.group(2));
        }

        return pq;
    }

    public ProcessedQuery getJoinSQLProcessedQuery(final String sql) {
        String query = null;
        String clause = null;

        final Matcher matcher = JoinSQLParser.matcher(sql);
        if (matcher.matches()) {
            // Both groups are trimmed, which drops the spaces that the pattern's OPTWS captured.
            query = matcher.group(1).trim();
            clause = matcher.group(2).trim();

            // An empty trail group means there are no trailing clauses, reported as null.
            if (clause.length() == 0) {
                clause = null;
            }
        }

        final ProcessedQuery pq;

        if (query != null) {
            pq = new ProcessedQuery(originalSQL, query, clause);
        } else {
            pq = null;
        }

        return pq;
    }

    /**
     * Returns null, the same value the other parse methods give for SQL that does not match.
     */
    public ProcessedQuery getVendorSpecificProcessedQuery(final String sql) {
        return null;
    }
}
