// Stand-in for the embedded-SQL parser of the z/OS editor (the grammar behind
// com.ibm.systemz.common.editor.execsql.SqlParserUtils): a small lexer and a recursive-descent parser that build the
// syntax tree of this package for one EXEC SQL statement, each node spanning the tokens it was read from.
package com.ibm.systemz.common.editor.execsql.ast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lpg.runtime.IToken;
import lpg.runtime.LexStream;
import lpg.runtime.PrsStream;

public final class SqlParser {

    private static final int WORD = 1, QUOTED = 2, STRING = 3, NUMBER = 4, SYMBOL = 5;
    private static final Set<String> RESERVED = new HashSet<>(Arrays.asList("SELECT", "FROM", "WHERE", "INTO", "GROUP",
            "HAVING", "ORDER", "FETCH", "UNION", "EXCEPT", "INTERSECT", "ON", "JOIN", "INNER", "LEFT", "RIGHT", "FULL",
            "CROSS", "OUTER", "SET", "FOR", "WITH", "OPTIMIZE", "QUERYNO", "SKIP", "AND", "OR", "NOT", "AS", "USING",
            "WHEN", "THEN", "ELSE", "END", "VALUES", "IS", "IN", "LIKE", "BETWEEN", "ESCAPE", "BY", "CASE", "EXISTS",
            "ALL", "DISTINCT", "ANY", "SOME", "NULL"));
    private static final Set<String> DURATIONS = new HashSet<>(Arrays.asList("YEAR", "YEARS", "MONTH", "MONTHS",
            "DAY", "DAYS", "HOUR", "HOURS", "MINUTE", "MINUTES", "SECOND", "SECONDS", "MICROSECOND", "MICROSECONDS"));
    private static final Set<String> ORIENTATIONS = new HashSet<>(Arrays.asList("NEXT", "PRIOR", "FIRST", "LAST",
            "CURRENT", "BEFORE", "AFTER", "ABSOLUTE", "RELATIVE", "ROWSET"));

    /** A rule of the grammar that the agent reads only through its parts. */
    static class Part extends ASTNode {
        Part(IToken l, IToken r) {
            super(l, r);
        }
    }

    /** An expression that has no node kind of its own (arithmetic, CASE, CAST, special registers, ...). */
    static class Expr extends Part implements I_expr {
        Expr(IToken l, IToken r) {
            super(l, r);
        }
    }

    /** A literal other than an integer or a string. */
    static final class Lit extends Expr implements I_literal {
        Lit(IToken l, IToken r) {
            super(l, r);
        }
    }

    /** A search condition: AND, OR, NOT and the predicates that have no node kind of their own. */
    static final class Cond extends Part implements I_boolean, I_bool_term, I_predicate {
        Cond(IToken l, IToken r) {
            super(l, r);
        }
    }

    /** An option or list the agent walks into by its symbol only. */
    static final class Opt extends Part implements I_query_term, I_query_primary, I_query_mod, I_query_modlist,
            I_fetch_opt, I_sensitive_opt, I_csopt_list, I_rsloc_cl, I_svpt_cl, I_match_kwd, I_using_clause, I_parm_list,
            I_farg_cl, I_dstat, I_tfield_cl, I_tfield {
        Opt(IToken l, IToken r) {
            super(l, r);
        }
    }

    private final List<IToken> tokens = new ArrayList<>();
    private final ArrayList<ASTNode> stack = new ArrayList<>();
    private int pos;

    private SqlParser(String sql) {
        PrsStream prs = new PrsStream(new LexStream(sql.toCharArray(), "sql"));
        prs.resetTokenStream();
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            int s = i;
            int kind = SYMBOL;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (sql.startsWith("--", i)) {
                while (i < n && sql.charAt(i) != '\n') {
                    i++;
                }
                continue;
            } else if (sql.startsWith("/*", i)) {
                int e = sql.indexOf("*/", i + 2);
                i = e < 0 ? n : e + 2;
                continue;
            } else if (i > 0 && sql.charAt(i - 1) == ':' && nameChar(c)) {
                // a host variable name: COBOL names hold hyphens, a structure member follows a dot
                while (i < n && (nameChar(sql.charAt(i)) || sql.charAt(i) == '-'
                        || sql.charAt(i) == '.' && i + 1 < n && nameChar(sql.charAt(i + 1)))) {
                    i++;
                }
                kind = WORD;
            } else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))) {
                while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
                    i++;
                }
                if (i < n && (sql.charAt(i) == 'E' || sql.charAt(i) == 'e')) {
                    i += i + 1 < n && (sql.charAt(i + 1) == '+' || sql.charAt(i + 1) == '-') ? 2 : 1;
                    while (i < n && Character.isDigit(sql.charAt(i))) {
                        i++;
                    }
                }
                kind = NUMBER;
            } else if (nameChar(c)) {
                while (i < n && nameChar(sql.charAt(i))) {
                    i++;
                }
                kind = WORD;
                if (i < n && sql.charAt(i) == '\'' && i - s <= 2) {
                    i = quoted(sql, i, '\''); // X'..', G'..', N'..'
                    kind = STRING;
                }
            } else if (c == '\'' || c == '"') {
                i = quoted(sql, i, c);
                kind = c == '\'' ? STRING : QUOTED;
            } else {
                i += Arrays.asList("||", "<>", "<=", ">=", "!=", "¬=", "^=", "¬<", "¬>").contains(
                        sql.substring(i, Math.min(n, i + 2))) ? 2 : 1;
            }
            prs.makeToken(s, i - 1, kind);
        }
        for (int t = 0; t < prs.getSize(); t++) {
            tokens.add(prs.getIToken(t));
        }
    }

    private static boolean nameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '@' || c == '$';
    }

    private static int quoted(String sql, int i, char q) {
        int e = i + 1;
        while (true) {
            e = sql.indexOf(q, e);
            if (e < 0) {
                throw new IllegalArgumentException("Unterminated literal at offset " + i);
            }
            if (e + 1 < sql.length() && sql.charAt(e + 1) == q) {
                e += 2;
            } else {
                return e + 1;
            }
        }
    }

    /**
     * Parses one statement.
     *
     * @throws IllegalArgumentException when the text is not a statement of the grammar
     */
    public static SQLStatement parse(String sql) {
        return new SqlParser(sql).statement();
    }

    // ---------------------------------------------------------------- tokens and nodes

    private IToken cur() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private IToken prev() {
        return tokens.get(pos - 1);
    }

    private boolean isAt(int i, int kind, String text) {
        IToken t = i < tokens.size() ? tokens.get(i) : null;
        return t != null && t.getKind() == kind && (text == null || t.toString().equalsIgnoreCase(text));
    }

    private boolean is(String word) {
        return isAt(pos, WORD, word);
    }

    private boolean isSym(String sym) {
        return isAt(pos, SYMBOL, sym);
    }

    private boolean isName(int i) {
        return isAt(i, WORD, null) || isAt(i, QUOTED, null);
    }

    private boolean accept(String word) {
        if (is(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private boolean acceptSym(String sym) {
        if (isSym(sym)) {
            pos++;
            return true;
        }
        return false;
    }

    private IToken expect(String word) {
        if (!is(word) && !isSym(word)) {
            throw error(word + " expected");
        }
        return tokens.get(pos++);
    }

    private IllegalArgumentException error(String what) {
        IToken t = cur();
        return new IllegalArgumentException(what + (t == null ? " at the end" : " at offset " + t.getStartOffset()
                + " (" + t + ")"));
    }

    private int mark() {
        return stack.size();
    }

    private <T extends ASTNode> T push(T node) {
        stack.add(node);
        return node;
    }

    /** Ends a rule: the nodes read since the mark that no part of it holds become its children. */
    private <T extends ASTNode> T end(int m, T node) {
        for (int i = m; i < stack.size(); i++) {
            if (stack.get(i).getParent() == null) {
                node.addChild(stack.get(i));
            }
        }
        stack.subList(m, stack.size()).clear();
        return push(node);
    }

    private void reset(int m, int p) {
        stack.subList(m, stack.size()).clear();
        pos = p;
    }

    private ASTNodeToken token() {
        return new ASTNodeToken(tokens.get(pos++));
    }

    private ASTNodeToken pushToken() {
        return push(token());
    }

    private IToken word() {
        if (!isName(pos)) {
            throw error("name expected");
        }
        return tokens.get(pos++);
    }

    /** A one- or more-part name, as the left and right token. */
    private IToken[] qname() {
        IToken l = word();
        while (isSym(".") && isName(pos + 1)) {
            pos += 2;
        }
        return new IToken[] { l, prev() };
    }

    private SQLIdentifier name() {
        IToken[] n = qname();
        return push(new SQLIdentifier(n[0], n[1]));
    }

    private Table_name tableName() {
        IToken[] n = qname();
        return push(new Table_name(n[0], n[1]));
    }

    private _seq_name seqName() {
        IToken[] n = qname();
        return push(new _seq_name(n[0], n[1]));
    }

    private static I_expr asExpr(ASTNode n) {
        if (!(n instanceof I_expr)) {
            throw new IllegalArgumentException("Expression expected: " + n);
        }
        return (I_expr) n;
    }

    /**
     * Skips tokens up to, at parenthesis depth 0, a closing parenthesis, one of the words, or a comma when no words are
     * given (an empty word skips past commas to the closing parenthesis).
     */
    private void skip(String... stops) {
        // Tokens passed over here get no node and are not checked against any rule, so anything up
        // to the stop is accepted; for example, the type in CAST and the FETCH FIRST clause are
        // read this way, where SQL allows only certain words in those places.
        int depth = 0;
        while (cur() != null && !(depth == 0 && (isSym(",") && stops.length == 0 || isSym(")")
                || Arrays.stream(stops).anyMatch(this::is)))) {
            depth += isSym("(") ? 1 : isSym(")") ? -1 : 0;
            pos++;
        }
    }

    private void rest() {
        // The remaining tokens are taken as they are, so statement() never reports text after this
        // point. That is why MERGE, DROP, CREATE VIEW, CREATE INDEX options and ALTER VIEW accept
        // any trailing words here, not only the clauses SQL defines for them.
        pos = tokens.size();
    }

    private Part part(int m, IToken l) {
        return end(m, new Part(l, prev()));
    }

    // ---------------------------------------------------------------- statements

    private SQLStatement statement() {
        IToken l = cur();
        if (l == null) {
            throw error("statement expected");
        }
        ASTNode access = null;
        ASTNode ddl = null;
        if (is("CREATE") || is("ALTER") || is("DROP")) {
            ddl = ddl();
        } else {
            access = access();
        }
        if (cur() != null) {
            throw error("end of statement expected");
        }
        SQLStmt stmt = end(0, new SQLStmt(l, prev(), access, ddl));
        return new SQLStatement(l, prev(), stmt);
    }

    private ASTNode access() {
        int m = mark();
        IToken l = cur();
        String kw = l.toString().toUpperCase();
        switch (kw) {
        case "INSERT":
            return insert(m, l);
        case "UPDATE":
            return update(m, l);
        case "DELETE":
            return delete(m, l);
        case "MERGE":
            return merge(m, l);
        case "VALUES":
            return valuesInto(m, l);
        case "SET":
            return set(m, l);
        case "DECLARE":
            return declareCursor(m, l);
        case "OPEN":
        case "CLOSE":
            pos++;
            SQLIdentifier c = name();
            if (accept("USING")) {
                hostList();
            } else if (accept("WITH")) {
                expect("RELEASE");
            }
            return end(m, kw.equals("OPEN") ? new OpenStatement(l, prev(), c) : new CloseStatement(l, prev(), c));
        case "FETCH":
            return fetch(m, l);
        case "ALLOCATE":
            pos++;
            SQLIdentifier cursor = name();
            expect("CURSOR");
            expect("FOR");
            expect("RESULT");
            expect("SET");
            HostParameter locator = hostParameter();
            return end(m, new AllocateStatement(l, prev(), cursor, locator));
        case "ASSOCIATE":
            return associate(m, l);
        case "PREPARE":
            return prepare(m, l);
        case "EXECUTE":
            return execute(m, l);
        case "CALL":
            return call(m, l);
        case "COMMIT":
            pos++;
            return end(m, accept("WORK") ? new _commit_stmt1(l, prev()) : new _commit_stmt0(l, prev()));
        case "ROLLBACK":
            return rollback(m, l);
        case "SAVEPOINT":
            pos++;
            SQLIdentifier svpt = name();
            _unique_cl unique = is("UNIQUE") ? push(new _unique_cl(cur(), tokens.get(pos++))) : null;
            while (accept("ON")) {
                expect("ROLLBACK");
                expect("RETAIN");
                word(); // CURSORS or LOCKS
            }
            return end(m, new _svpt_stmt(l, prev(), svpt, unique));
        case "RELEASE":
            pos++;
            accept("TO");
            expect("SAVEPOINT");
            SQLIdentifier released = name();
            return end(m, new _release_stmt6(l, prev(), released));
        default:
            if (isQueryStart(pos)) {
                return selectStatement();
            }
            // Other statements that SQL lets a program embed, such as LOCK TABLE, GRANT or
            // CONNECT, have no case in this switch and end here with an IllegalArgumentException.
            throw error("statement expected");
        }
    }

    private boolean isQueryStart(int i) {
        return isAt(i, WORD, "SELECT") || isAt(i, SYMBOL, "(") && isQueryStart(i + 1);
    }

    // ---------------------------------------------------------------- queries

    private SelectStatement selectStatement() {
        int m = mark();
        IToken l = cur();
        FullSelect query = fullselect();
        Opt mods = queryMods();
        I_query_stmt stmt = mods == null ? query : end(m, new _query_stmt(l, prev(), query, mods));
        return end(m, new SelectStatement(l, prev(), stmt));
    }

    /** FOR READ ONLY / FETCH ONLY / UPDATE [OF ...], WITH isolation, OPTIMIZE FOR, QUERYNO, SKIP LOCKED DATA. */
    private Opt queryMods() {
        int m = mark();
        IToken l = cur();
        while (true) {
            int mm = mark();
            IToken ml = cur();
            if (is("FOR") && isAt(pos + 2, WORD, "ONLY")) {
                pos++;
                boolean read = accept("READ");
                if (!read) {
                    expect("FETCH");
                }
                pos++;
                push(read ? new _query_mod0(ml, prev()) : new _query_mod7(ml, prev()));
            } else if (is("FOR") && isAt(pos + 1, WORD, "UPDATE")) {
                pos += 2;
                if (accept("OF")) {
                    do {
                        name();
                    } while (acceptSym(","));
                    end(mm, new _query_mod1(ml, prev()));
                } else {
                    push(new _query_mod3(ml, prev()));
                }
            } else if (accept("WITH") || accept("OPTIMIZE") || accept("QUERYNO") || accept("SKIP")) {
                accept("FOR"); // OPTIMIZE FOR n ROWS
                // WITH, OPTIMIZE, QUERYNO and SKIP take every token up to the next of these words
                // with no check, so WITH followed by any word parses, though SQL allows only an
                // isolation level there.
                skip("FOR", "WITH", "OPTIMIZE", "QUERYNO", "SKIP");
                end(mm, new Opt(ml, prev()));
            } else {
                return m == mark() ? null : end(m, new Opt(l, prev()));
            }
        }
    }

    private FullSelect fullselect() {
        int m = mark();
        IToken l = cur();
        I_query_term term = queryTerm();
        FullSelect query = end(m, new FullSelect(l, prev(), term, null, null, null));
        while (is("UNION") || is("EXCEPT")) {
            boolean union = is("UNION");
            ASTNodeToken kw = token();
            if (!accept("ALL")) {
                accept("DISTINCT");
            }
            term = queryTerm();
            query = end(m, new FullSelect(l, prev(), term, union ? kw : null, query, union ? null : kw));
        }
        return query;
    }

    private I_query_term queryTerm() {
        int m = mark();
        IToken l = cur();
        I_query_term term = queryPrimary();
        while (is("INTERSECT")) {
            ASTNodeToken kw = token();
            if (!accept("ALL")) {
                accept("DISTINCT");
            }
            queryPrimary();
            term = end(m, new _query_term(l, prev(), kw, term));
        }
        return term;
    }

    private I_query_term queryPrimary() {
        int m = mark();
        IToken l = cur();
        if (acceptSym("(")) {
            fullselect();
            expect(")");
            return end(m, new Opt(l, prev()));
        }
        SelectClause select = selectClause();
        _where_clause where = is("WHERE") ? where() : null;
        for (String clause : new String[] { "GROUP", "HAVING", "ORDER", "FETCH" }) {
            if (is(clause)) {
                int mc = mark();
                IToken lc = cur();
                pos++;
                if (clause.equals("HAVING")) {
                    cond();
                } else if (clause.equals("FETCH")) {
                    // FETCH FIRST is taken up to the next clause word without reading its parts,
                    // so FETCH followed by any tokens parses, though SQL requires FIRST n ROW or
                    // ROWS ONLY.
                    skip("FOR", "WITH", "OPTIMIZE", "QUERYNO", "SKIP", "UNION", "EXCEPT", "INTERSECT");
                } else {
                    expect("BY");
                    do {
                        expr();
                        if (!accept("ASC")) {
                            accept("DESC");
                        }
                    } while (acceptSym(","));
                }
                part(mc, lc);
            }
        }
        return end(m, new SubSelect(l, prev(), select, where));
    }

    private SelectClause selectClause() {
        int m = mark();
        IToken l = expect("SELECT");
        if (!accept("ALL")) {
            accept("DISTINCT");
        }
        ASTNodeToken star = isSym("*") ? token() : null;
        I_sel_expr_cl list = star == null ? selList() : null;
        IntoFrom into = is("INTO") || is("FROM") ? intoFrom() : null;
        return end(m, new SelectClause(l, prev(), star, list, into));
    }

    private I_sel_expr_cl selList() {
        int m = mark();
        IToken l = cur();
        I_sel_expr_cl list = selExpr();
        while (acceptSym(",")) {
            I_sel_expr item = selExpr();
            list = end(m, new _sel_expr_cl0(l, prev(), item, list));
        }
        return list;
    }

    private I_sel_expr selExpr() {
        int m = mark();
        IToken l = cur();
        int k = pos;
        while (isName(k) && isAt(k + 1, SYMBOL, ".")) {
            if (isAt(k + 2, SYMBOL, "*")) {
                pos = k + 1;
                SQLIdentifier table = push(new SQLIdentifier(l, prev()));
                pos += 2;
                return end(m, new _sel_expr1(l, prev(), table));
            }
            k += 2;
        }
        I_expr e = asExpr(expr());
        if (accept("AS") || isName(pos) && !RESERVED.contains(cur().toString().toUpperCase())) {
            name();
        }
        return end(m, new _sel_expr0(l, prev(), e));
    }

    private IntoFrom intoFrom() {
        int m = mark();
        IToken l = cur();
        ASTNode host = accept("INTO") ? hostList() : null;
        expect("FROM");
        int mf = mark();
        IToken lf = cur();
        I_from_list from = tableRef();
        while (acceptSym(",")) {
            I_table_ref next = tableRef();
            from = end(mf, new _from_list0(lf, prev(), from, next));
        }
        return end(m, new IntoFrom(l, prev(), from, host));
    }

    private I_table_ref tableRef() {
        int m = mark();
        IToken l = cur();
        I_table_ref table = tablePrimary();
        while (is("JOIN") || is("INNER") || is("LEFT") || is("RIGHT") || is("FULL") || is("CROSS")) {
            if (accept("LEFT") || accept("RIGHT") || accept("FULL")) {
                accept("OUTER");
            } else if (!accept("INNER")) {
                accept("CROSS");
            }
            expect("JOIN");
            I_table_ref right = tablePrimary();
            if (accept("ON")) {
                cond();
            }
            table = end(m, new _joined_table0(l, prev(), table, right));
        }
        return table;
    }

    private I_table_ref tablePrimary() {
        int m = mark();
        IToken l = cur();
        if (acceptSym("(")) {
            if (isQueryStart(pos)) {
                FullSelect query = fullselect();
                expect(")");
                correlation();
                return end(m, new _table_ref2(l, prev(), query));
            }
            tableRef();
            expect(")");
            return end(m, new _joined_table1(l, prev()));
        }
        if (is("TABLE") && isAt(pos + 1, SYMBOL, "(")) {
            pos += 2;
            FullSelect query = fullselect();
            expect(")");
            correlation();
            return end(m, new _table_ref4(l, prev(), query));
        }
        Table_name table = tableName();
        correlation();
        return end(m, new _table_ref0(l, prev(), table));
    }

    private void correlation() {
        int m = mark();
        IToken l = cur();
        I_corl_nm name = corlNm();
        if (name != null) {
            end(m, new CorrelatorClause(l, prev(), name));
        }
    }

    /** [AS] name: "AS X" gives a _corl_nm, a bare "X" an SQLIdentifier; null when there is none. */
    private I_corl_nm corlNm() {
        int m = mark();
        IToken l = cur();
        if (accept("AS")) {
            SQLIdentifier name = name();
            return end(m, new _corl_nm(l, prev(), name));
        }
        return isName(pos) && !RESERVED.contains(cur().toString().toUpperCase()) ? name() : null;
    }

    private _where_clause where() {
        int m = mark();
        IToken l = expect("WHERE");
        cond();
        return end(m, new _where_clause(l, prev()));
    }

    // ---------------------------------------------------------------- search conditions and expressions

    private ASTNode cond() {
        int m = mark();
        IToken l = cur();
        ASTNode c = andCond();
        while (accept("OR")) {
            andCond();
            c = end(m, new Cond(l, prev()));
        }
        return c;
    }

    private ASTNode andCond() {
        int m = mark();
        IToken l = cur();
        ASTNode c = notCond();
        while (accept("AND")) {
            notCond();
            c = end(m, new Cond(l, prev()));
        }
        return c;
    }

    private ASTNode notCond() {
        int m = mark();
        IToken l = cur();
        if (accept("NOT")) {
            notCond();
            return end(m, new Cond(l, prev()));
        }
        return predicate();
    }

    private ASTNode predicate() {
        int m = mark();
        IToken l = cur();
        if (accept("EXISTS")) {
            subquery();
            return end(m, new Cond(l, prev()));
        }
        ASTNode left = expr();
        if (isAt(pos, SYMBOL, null) && Arrays.asList("=", "<>", "<", ">", "<=", ">=", "!=", "¬=", "^=", "¬<", "¬>")
                .contains(cur().toString())) {
            pos++;
            if (accept("ANY") || accept("SOME") || accept("ALL")) {
                subquery();
            } else {
                expr();
            }
        } else if (is("IS")) {
            IToken is = tokens.get(pos++);
            boolean not = accept("NOT");
            if (accept("DISTINCT")) {
                expect("FROM");
                push(not ? new _distinct_op1(is, prev()) : new _distinct_op0(is, prev()));
                I_expr right = asExpr(expr());
                return end(m, new _predicate23(l, prev(), asExpr(left), right));
            }
            word(); // NULL, TRUE, FALSE
        } else if (is("NOT") && (isAt(pos + 1, WORD, "LIKE") || isAt(pos + 1, WORD, "IN")
                || isAt(pos + 1, WORD, "BETWEEN")) || is("LIKE") || is("IN") || is("BETWEEN")) {
            accept("NOT");
            if (accept("LIKE")) {
                expr();
                if (accept("ESCAPE")) {
                    expr();
                }
            } else if (accept("BETWEEN")) {
                expr();
                expect("AND");
                expr();
            } else {
                expect("IN");
                if (isQueryStart(pos)) {
                    subquery();
                } else {
                    expr();
                }
            }
        } else {
            return left;
        }
        return end(m, new Cond(l, prev()));
    }

    private FullSelect subquery() {
        expect("(");
        FullSelect query = fullselect();
        expect(")");
        return query;
    }

    private ASTNode expr() {
        int m = mark();
        IToken l = cur();
        ASTNode e = term();
        while (isSym("+") || isSym("-") || isSym("||") || is("CONCAT")) {
            pos++;
            term();
            e = end(m, new Expr(l, prev()));
        }
        return e;
    }

    private ASTNode term() {
        int m = mark();
        IToken l = cur();
        ASTNode e = factor();
        while (isSym("*") || isSym("/")) {
            pos++;
            factor();
            e = end(m, new Expr(l, prev()));
        }
        return e;
    }

    private ASTNode factor() {
        int m = mark();
        IToken l = cur();
        if (acceptSym("-") || acceptSym("+")) {
            factor();
            return end(m, new Expr(l, prev()));
        }
        ASTNode e = primary();
        while (isAt(pos, WORD, null) && DURATIONS.contains(cur().toString().toUpperCase())) {
            pos++;
            e = end(m, new Expr(l, prev()));
        }
        return e;
    }

    private ASTNode primary() {
        int m = mark();
        IToken l = cur();
        if (l == null) {
            throw error("expression expected");
        }
        switch (l.getKind()) {
        case NUMBER:
            pos++;
            return push(l.toString().chars().allMatch(Character::isDigit) ? new _integer(l, l) : new Lit(l, l));
        case STRING:
            pos++;
            return push(new _charstring(l, l));
        default:
            break;
        }
        if (isSym(":")) {
            QualifiedHostReference host = hostReference();
            boolean keyword = accept("INDICATOR");
            if (keyword || isSym(":")) {
                QualifiedHostReference indicator = hostReference();
                return end(m, keyword ? new _sql_var_ref1(l, prev(), host, indicator)
                        : new _sql_var_ref0(l, prev(), host, indicator));
            }
            return host;
        }
        if (acceptSym("?")) {
            return push(new _value_ref1(l, l));
        }
        if (acceptSym("(")) {
            if (isQueryStart(pos)) {
                FullSelect query = fullselect();
                expect(")");
                return end(m, new _scalar_subquery(l, prev(), query));
            }
            ASTNode inner = cond();
            boolean row = false;
            while (acceptSym(",")) {
                cond();
                row = true;
            }
            expect(")");
            return end(m, inner instanceof I_expr || row ? new Expr(l, prev()) : new Cond(l, prev()));
        }
        if (is("NULL") || is("DEFAULT")) {
            pos++;
            return push(new Lit(l, l));
        }
        if (is("CASE")) {
            pos++;
            // WHEN, THEN and ELSE are accepted in any order and any number here, so CASE END and
            // CASE THEN 1 END both parse, though SQL requires at least one WHEN ... THEN pair
            // before any ELSE.
            while (!accept("END")) {
                if (!accept("WHEN") && !accept("THEN") && !accept("ELSE")) {
                    cond();
                }
            }
            return end(m, new Expr(l, prev()));
        }
        if (is("CAST") && isAt(pos + 1, SYMBOL, "(")) {
            pos += 2;
            expr();
            expect("AS");
            // Any tokens up to the closing parenthesis pass as the target type, so CAST(x AS FOO
            // BAR) parses, though SQL accepts only a data type name with its optional length or
            // precision.
            skip();
            expect(")");
            return end(m, new Expr(l, prev()));
        }
        if ((is("NEXT") || is("PREVIOUS")) && isAt(pos + 1, WORD, "VALUE") || is("NEXTVAL") || is("PREVVAL")) {
            boolean next = is("NEXT") || is("NEXTVAL");
            pos += is("NEXTVAL") || is("PREVVAL") ? 1 : 2;
            expect("FOR");
            _seq_name seq = seqName();
            return end(m, next ? new _seq_expr2(l, prev()) : new _seq_expr3(l, prev(), seq));
        }
        if (is("CURRENT") && isAt(pos + 1, WORD, null)) {
            pos += 2;
            return push(new Expr(l, prev()));
        }
        int k = pos;
        while (isName(k) && isAt(k + 1, SYMBOL, ".")) {
            k += 2;
        }
        if (isName(k) && isAt(k + 1, SYMBOL, "(")) {
            SQLIdentifier fn = name();
            I_farg_cl args = arguments();
            return end(m, new _udf_invocation1(l, prev(), args, fn));
        }
        if (isAt(pos, WORD, null) && RESERVED.contains(l.toString().toUpperCase())) {
            throw error("expression expected");
        }
        List<SQLIdentifier> parts = new ArrayList<>();
        parts.add(push(new SQLIdentifier(word(), prev())));
        while (isSym(".") && isName(pos + 1)) {
            pos++;
            parts.add(0, push(new SQLIdentifier(word(), prev())));
        }
        return end(m, new SQL_Identifier(l, prev(), parts.get(0), parts.size() > 2 ? parts.get(2) : null,
                parts.size() > 1 ? parts.get(1) : null));
    }

    /** ( [DISTINCT] * | expr, ... ): one argument gives a _farg0, more a list of them. */
    private I_farg_cl arguments() {
        int m = mark();
        expect("(");
        if (!accept("DISTINCT")) {
            accept("ALL");
        }
        IToken l = cur();
        I_farg_cl args = null;
        int count = 0;
        if (!acceptSym("*")) {
            do {
                int ma = mark();
                IToken la = cur();
                I_expr e = asExpr(expr());
                args = end(ma, new _farg0(la, prev(), e));
                count++;
            } while (acceptSym(","));
        }
        expect(")");
        return count > 1 ? end(m, new Opt(l, tokens.get(pos - 2))) : args;
    }

    private QualifiedHostReference hostReference() {
        int m = mark();
        IToken l = expect(":");
        IToken n = word();
        return end(m, new QualifiedHostReference(l, n, push(new SQLIdentifier(n, n))));
    }

    private HostParameter hostParameter() {
        IToken l = expect(":");
        return push(new HostParameter(l, word()));
    }

    /** An INTO target: :hv, :hv :ind or :hv INDICATOR :ind. */
    private ASTNode hostTarget() {
        int m = mark();
        IToken l = cur();
        QualifiedHostReference host = hostReference();
        boolean keyword = accept("INDICATOR");
        if (keyword || isSym(":")) {
            QualifiedHostReference indicator = hostReference();
            return end(m, keyword ? new _output_host_var1(l, prev(), indicator, host)
                    : new _output_host_var0(l, prev(), indicator, host));
        }
        return host;
    }

    /** Host targets separated by commas, or DESCRIPTOR :d; one target is returned as it is. */
    private ASTNode hostList() {
        int m = mark();
        IToken l = cur();
        if (accept("DESCRIPTOR")) {
            hostReference();
            return part(m, l);
        }
        ASTNode target = hostTarget();
        if (!isSym(",")) {
            return target;
        }
        while (acceptSym(",")) {
            hostTarget();
        }
        return part(m, l);
    }

    // ---------------------------------------------------------------- data change

    private InsertStatement insert(int m, IToken l) {
        pos++;
        expect("INTO");
        int mr = mark();
        IToken lr = cur();
        Table_name table = tableName();
        I_receiver receiver = table;
        if (isSym("(") && !isQueryStart(pos + 1)) {
            pos++;
            I_field_nam_cl_update fields = fieldList();
            expect(")");
            receiver = end(mr, new _subtab(lr, prev(), table, fields));
        }
        if (accept("OVERRIDING")) {
            word(); // USER
            word(); // VALUE
        }
        I_insert_spec spec;
        if (is("VALUES")) {
            int ms = mark();
            IToken ls = cur();
            I_values_clause values = valuesClause();
            if (is("FOR")) {
                forRows();
                skip();
                spec = end(ms, new _insert_spec3(ls, prev(), values));
            } else {
                spec = end(ms, new _insert_spec2(ls, prev(), values));
            }
        } else {
            spec = fullselect();
            queryMods();
        }
        return end(m, new InsertStatement(l, prev(), receiver, spec));
    }

    /** Column names: the list nests to the left, its innermost item being the first name. */
    private I_field_nam_cl_update fieldList() {
        int m = mark();
        IToken l = cur();
        I_field_nam_cl_update list = column();
        while (acceptSym(",")) {
            SQL_Identifier item = column();
            list = end(m, new _field_nam_cl_update0(l, prev(), item, list));
        }
        return list;
    }

    private SQL_Identifier column() {
        ASTNode c = primary();
        if (!(c instanceof SQL_Identifier)) {
            throw new IllegalArgumentException("Column name expected: " + c);
        }
        return (SQL_Identifier) c;
    }

    /** VALUES row | VALUES DEFAULT | VALUES NULL. */
    private I_values_clause valuesClause() {
        int m = mark();
        IToken l = expect("VALUES");
        if (is("DEFAULT") || is("NULL")) {
            boolean dflt = is("DEFAULT");
            ASTNodeToken kw = token();
            return end(m, dflt ? new _values_clause1(l, prev(), kw) : new _values_clause2(l, prev(), kw));
        }
        I_row_expr row = rowExpr();
        return end(m, new _values_clause0(l, prev(), row));
    }

    /** ( item, item, ... ) or item, item, ...; a single item is the expression itself. */
    private I_row_expr rowExpr() {
        int m = mark();
        IToken l = cur();
        int p = pos;
        boolean parens = acceptSym("(");
        I_rowexpr_item first = asExpr(expr());
        if (!isSym(",")) {
            if (!parens) {
                return first;
            }
            reset(m, p);
            return asExpr(expr());
        }
        pos++;
        int mc = mark();
        IToken lc = cur();
        I_rowexpr_item_cl rest = asExpr(expr());
        while (acceptSym(",")) {
            I_rowexpr_item item = asExpr(expr());
            rest = end(mc, new _rowexpr_item_cl0(lc, prev(), item, rest));
        }
        if (parens) {
            expect(")");
            return end(m, new _row_expr0(l, prev(), first, rest));
        }
        return end(m, new _row_expr1(l, prev(), first, rest));
    }

    private UpdateStatement update(int m, IToken l) {
        pos++;
        Table_name table = tableName();
        correlation();
        I_searched_cond cond = searchedCondition(true);
        return end(m, new UpdateStatement(l, prev(), cond, table, null));
    }

    private DeleteStatement delete(int m, IToken l) {
        pos++;
        expect("FROM");
        tableName();
        correlation();
        I_searched_cond cond = searchedCondition(false);
        return end(m, new DeleteStatement(l, prev(), cond));
    }

    /** [SET ...] [WHERE condition | WHERE CURRENT OF cursor [FOR ROW n OF ROWSET]]. */
    private I_searched_cond searchedCondition(boolean set) {
        int m = mark();
        IToken l = cur();
        _opt_set_clause setClause = null;
        if (set) {
            int ms = mark();
            IToken ls = expect("SET");
            I_set_claus_cl assignments = setClauses();
            setClause = end(ms, new _opt_set_clause(ls, prev(), assignments));
        }
        if (is("WHERE") && isAt(pos + 1, WORD, "CURRENT") && isAt(pos + 2, WORD, "OF")) {
            int mw = mark();
            IToken lw = cur();
            pos += 3;
            SQLIdentifier cursor = name();
            end(mw, new _where_current(lw, prev(), cursor));
            if (is("FOR") && isAt(pos + 1, WORD, "ROW")) {
                int mr = mark();
                IToken lr = cur();
                pos += 2;
                I_n_rows n = rows();
                expect("OF");
                expect("ROWSET");
                _rowset_clause rowset = end(mr, new _rowset_clause(lr, prev(), n));
                return end(m, new _searched_cond2(l, prev(), setClause, rowset));
            }
            return end(m, new _searched_cond1(l, prev(), setClause));
        }
        _where_clause where = is("WHERE") ? where() : null;
        return set || where != null ? end(m, new _searched_cond0(l, prev(), setClause, where)) : null;
    }

    /** Assignments: the list nests to the left, its innermost item being the first assignment. */
    private I_set_claus_cl setClauses() {
        int m = mark();
        IToken l = cur();
        I_set_claus_cl list = setClause();
        while (acceptSym(",")) {
            I_set_clause item = setClause();
            list = end(m, new _set_claus_cl(l, prev(), item, list));
        }
        return list;
    }

    private I_set_clause setClause() {
        int m = mark();
        IToken l = cur();
        if (!acceptSym("(")) {
            SQL_Identifier column = column();
            expect("=");
            I_expr value = asExpr(expr());
            return end(m, new _single_col_upd0(l, prev(), column, value));
        }
        int mn = mark();
        IToken ln = cur();
        List<SQL_Identifier> columns = new ArrayList<>();
        do {
            columns.add(column());
        } while (acceptSym(","));
        SQL_Identifier last = columns.remove(columns.size() - 1);
        I_field_nam_cl_update names = columns.isEmpty() ? null : columns.get(0);
        for (SQL_Identifier column : columns.subList(Math.min(1, columns.size()), columns.size())) {
            names = new _field_nam_cl_update0(ln, column.getRightIToken(), column, names);
        }
        _field_nam_lst fields = end(mn, new _field_nam_lst(ln, prev(), last, names));
        expect(")");
        expect("=");
        expect("(");
        I_upd_src_cl source;
        if (isQueryStart(pos)) {
            source = fullselect();
        } else {
            int ms = mark();
            IToken ls = cur();
            source = asExpr(expr());
            for (int n = 0; acceptSym(","); n++) {
                I_expr item = asExpr(expr());
                source = n == 0 ? end(ms, new _upd_src_lst0(ls, prev(), item, (I_upd_src_item) source))
                        : end(ms, new _upd_src_lst1(ls, prev(), item, (ASTNode) source));
            }
        }
        expect(")");
        return end(m, new _multi_col_upd(l, prev(), fields, source));
    }

    private _merge_stmt merge(int m, IToken l) {
        pos++;
        expect("INTO");
        Table_name table = tableName();
        I_corl_nm target = corlNm();
        expect("USING");
        expect("(");
        int ms = mark();
        IToken ls = cur();
        I_values_clause values = valuesClause();
        _for_n_rows rows = is("FOR") ? forRows() : null;
        I_source_data_rows source = rows != null ? end(ms, new _source_data_rows1(ls, prev(), values, rows))
                : end(ms, new _source_data_rows0(ls, prev(), values));
        expect(")");
        int ma = mark();
        IToken la = cur();
        boolean named = accept("AS");
        SQLIdentifier alias = name();
        I_as_source_tbl as = named ? end(ma, new _as_source_tbl(la, prev(), alias)) : alias;
        expect("(");
        int mc = mark();
        IToken lc = cur();
        I_col_name_list columns = name();
        while (acceptSym(",")) {
            SQLIdentifier item = name();
            columns = end(mc, new _col_name_list(lc, prev(), item, columns));
        }
        expect(")");
        expect("ON");
        ASTNode on = cond();
        if (!(on instanceof I_boolean)) {
            throw error("search condition expected");
        }
        int mw = mark();
        IToken lw = cur();
        I_match_cond_list when = matchCondition();
        while (is("WHEN")) {
            _match_cond item = matchCondition();
            when = end(mw, new _match_cond_list(lw, prev(), item, when));
        }
        // Any tokens after the last WHEN clause are accepted, not only the clause named here.
        rest(); // NOT ATOMIC CONTINUE ON SQLEXCEPTION
        return end(m, new _merge_stmt(l, prev(), as, target, table, source, columns, (I_boolean) on, when));
    }

    private _match_cond matchCondition() {
        int m = mark();
        IToken l = expect("WHEN");
        int mk = mark();
        IToken lk = cur();
        boolean not = accept("NOT");
        expect("MATCHED");
        I_match_kwd kw = not ? end(mk, new Opt(lk, prev())) : push(new _match_kwd0(lk, prev()));
        if (accept("AND")) {
            cond();
        }
        expect("THEN");
        int mo = mark();
        IToken lo = cur();
        ASTNode operation;
        if (is("UPDATE")) {
            ASTNodeToken update = token();
            if (!is("SET")) {
                throw error("SET expected");
            }
            ASTNodeToken set = token();
            I_set_claus_cl assignments = setClauses();
            operation = end(mo, new _mod_operation0(lo, prev(), assignments, update, set));
        } else {
            if (!is("INSERT")) {
                throw error("UPDATE or INSERT expected");
            }
            ASTNodeToken insert = token();
            ASTNode columns = null;
            if (isSym("(")) {
                int mc = mark();
                IToken lc = tokens.get(pos++);
                fieldList();
                expect(")");
                columns = part(mc, lc);
            }
            I_values_clause values = valuesClause();
            operation = end(mo, new _mod_operation1(lo, prev(), columns, values, insert));
        }
        return end(m, new _match_cond(l, prev(), kw, operation));
    }

    private _values_into_stmt valuesInto(int m, IToken l) {
        pos++;
        int mv = mark();
        IToken lv = cur();
        I_row_expr row = rowExpr();
        _values_stmt_cl0 values = end(mv, new _values_stmt_cl0(lv, prev(), row));
        if (!is("INTO")) {
            throw error("INTO expected");
        }
        ASTNodeToken into = token();
        ASTNode targets = hostList();
        return end(m, new _values_into_stmt(l, prev(), values, targets, into));
    }

    private _set_stmt set(int m, IToken l) {
        pos++;
        do {
            if (acceptSym("(")) {
                do {
                    hostTarget();
                } while (acceptSym(","));
                expect(")");
            } else if (isSym(":")) {
                hostTarget();
            } else {
                // Every token before the = is taken as the register name, so SET FOO BAR = 1
                // parses, though SQL's SET assigns only to host variables and defined special
                // registers.
                while (!isSym("=") && cur() != null) {
                    pos++; // special register
                }
            }
            expect("=");
            rowExpr();
        } while (acceptSym(","));
        return end(m, new _set_stmt(l, prev()));
    }

    // ---------------------------------------------------------------- cursors

    private CursorDeclaration declareCursor(int m, IToken l) {
        pos++;
        SQLIdentifier cursor = name();
        _scroll_opt scroll = null;
        if (!is("CURSOR")) {
            int ms = mark();
            IToken ls = cur();
            I_scroll_qual qual = null;
            if (accept("NO")) {
                qual = push(new _scroll_qual4(ls, cur()));
            } else if (accept("INSENSITIVE")) {
                qual = push(new _scroll_qual0(ls, prev()));
            } else if (accept("SENSITIVE")) {
                qual = accept("STATIC") ? new _scroll_qual1(ls, prev())
                        : accept("DYNAMIC") ? new _scroll_qual3(ls, prev()) : new _scroll_qual2(ls, prev());
                push((ASTNode) qual);
            } else if (accept("ASENSITIVE")) {
                qual = push(new _scroll_qual5(ls, prev()));
            }
            expect("SCROLL");
            scroll = end(ms, new _scroll_opt(ls, prev(), qual));
        }
        expect("CURSOR");
        int mo = mark();
        IToken lo = cur();
        while (is("WITH") || is("WITHOUT")) {
            IToken ol = tokens.get(pos++);
            boolean with = ol.toString().equalsIgnoreCase("WITH");
            if (accept("HOLD")) {
                push(with ? new _csopt0(ol, prev()) : new _csopt1(ol, prev()));
            } else if (accept("ROWSET")) {
                expect("POSITIONING");
                push(with ? new _csopt3(ol, prev()) : new _csopt2(ol, prev()));
            } else {
                expect("RETURN");
                if (accept("TO")) {
                    word(); // CALLER or CLIENT
                }
                push(with ? new _csopt4(ol, prev()) : new _csopt5(ol, prev()));
            }
        }
        if (mark() > mo) {
            end(mo, new Opt(lo, prev()));
        }
        expect("FOR");
        SelectStatement select = isQueryStart(pos) ? selectStatement() : null;
        SQLIdentifier statement = select == null ? name() : null;
        return end(m, new CursorDeclaration(l, prev(), cursor, select, statement, scroll));
    }

    private FetchStatement fetch(int m, IToken l) {
        pos++;
        I_sensitive_opt sensitivity = null;
        if (is("SENSITIVE")) {
            sensitivity = push(new _sensitive_opt1(cur(), tokens.get(pos++)));
        } else if (is("INSENSITIVE")) {
            sensitivity = push(new Opt(cur(), tokens.get(pos++)));
        }
        if (is("WITH") && isAt(pos + 1, WORD, "CONTINUE")) {
            pos += 2;
        }
        // orientation keywords, each a token of its own, up to the cursor name (the word before INTO, FOR, USING)
        int mo = mark();
        IToken lo = cur();
        while (isAt(pos, WORD, null) && (ORIENTATIONS.contains(cur().toString().toUpperCase()) || is("STARTING")
                || is("AT") || is("CONTINUE")) && pos + 1 < tokens.size() && !isAt(pos + 1, WORD, "INTO")
                && !isAt(pos + 1, WORD, "FOR") && !isAt(pos + 1, WORD, "USING")) {
            pushToken();
            if (isSym("-") || isSym("+")) {
                pushToken();
            }
            if (isAt(pos, NUMBER, null)) {
                push(new _integer(cur(), tokens.get(pos++)));
            } else if (isSym(":")) {
                hostReference();
            }
        }
        I_fetch_opt orientation = mark() > mo ? end(mo, new Opt(lo, prev())) : null;
        accept("FROM");
        SQLIdentifier cursor = name();
        if (is("FOR")) {
            forRows();
        }
        ASTNode targets = null;
        if (accept("INTO")) {
            targets = hostList();
        } else if (accept("USING")) {
            targets = hostList();
        }
        return end(m, new FetchStatement(l, prev(), orientation, sensitivity, cursor, targets));
    }

    private _for_n_rows forRows() {
        int m = mark();
        IToken l = expect("FOR");
        I_n_rows n = rows();
        if (!accept("ROWS")) {
            expect("ROW");
        }
        return end(m, new _for_n_rows(l, prev(), n));
    }

    private I_n_rows rows() {
        if (isAt(pos, NUMBER, null)) {
            return push(new _integer(cur(), tokens.get(pos++)));
        }
        return hostReference();
    }

    private _assoc_stmt associate(int m, IToken l) {
        pos++;
        if (accept("RESULT")) {
            expect("SET");
        }
        if (!accept("LOCATORS")) {
            expect("LOCATOR");
        }
        expect("(");
        int ml = mark();
        IToken ll = cur();
        do {
            hostParameter();
        } while (acceptSym(","));
        end(ml, new Opt(ll, prev()));
        expect(")");
        expect("WITH");
        expect("PROCEDURE");
        SQLIdentifier procedure = name();
        return end(m, new _assoc_stmt(l, prev(), procedure));
    }

    // ---------------------------------------------------------------- dynamic SQL, CALL, transactions

    private ASTNode prepare(int m, IToken l) {
        pos++;
        SQLIdentifier statement = name();
        int kind = 0;
        if (accept("INTO")) {
            hostReference();
            if (accept("USING")) {
                word(); // NAMES, LABELS, ANY, BOTH or ALL
            }
            kind = 1;
        }
        if (accept("ATTRIBUTES")) {
            hostReference();
            kind = 2;
        }
        expect("FROM");
        I_string_spec text = stringSpec();
        return end(m, kind == 0 ? new _prepare_stmt0(l, prev(), statement, text)
                : kind == 1 ? new _prepare_stmt1(l, prev()) : new _prepare_stmt2(l, prev()));
    }

    private I_string_spec stringSpec() {
        if (isAt(pos, STRING, null) || isAt(pos, QUOTED, null)) {
            return push(new _charstring(cur(), tokens.get(pos++)));
        }
        return hostReference();
    }

    private ASTNode execute(int m, IToken l) {
        pos++;
        if (accept("IMMEDIATE")) {
            I_string_spec text = stringSpec();
            return end(m, new _execimm_stmt(l, prev(), text));
        }
        SQLIdentifier statement = name();
        int mu = mark();
        IToken lu = cur();
        I_using_clause using = null;
        _for_n_rows rows = null;
        while (is("USING") || is("FOR") && rows == null) {
            if (is("FOR")) {
                rows = forRows();
            } else {
                int mc = mark();
                IToken lc = tokens.get(pos++);
                boolean descriptor = is("DESCRIPTOR");
                hostList();
                using = end(mc, descriptor ? new Opt(lc, prev()) : new _using_clause0(lc, prev()));
            }
        }
        if (rows != null) {
            _exec_mltr multi = end(mu, new _exec_mltr(lu, prev(), using, rows));
            return end(m, new _execute_stmt2(l, prev(), multi, statement));
        }
        return end(m, using == null ? new _execute_stmt0(l, prev(), statement)
                : new _execute_stmt1(l, prev(), using, statement));
    }

    private ASTNode call(int m, IToken l) {
        pos++;
        boolean host = isSym(":");
        ASTNode procedure = host ? hostReference() : name();
        if (isSym("(")) {
            int mp = mark();
            IToken lp = tokens.get(pos++);
            if (!isSym(")")) {
                int mc = mark();
                IToken lc = cur();
                I_parm_cl list = asExpr(expr());
                while (acceptSym(",")) {
                    I_parg item = asExpr(expr());
                    list = end(mc, new _parm_cl(lc, prev(), list, item));
                }
            }
            expect(")");
            end(mp, new Opt(lp, prev()));
        }
        return end(m, host ? new _call_stmt1(l, prev(), procedure) : new _call_stmt0(l, prev(), procedure));
    }

    private ASTNode rollback(int m, IToken l) {
        pos++;
        boolean work = accept("WORK");
        if (!accept("TO")) {
            return end(m, work ? new _rollbak_stmt1(l, prev()) : new _rollbak_stmt0(l, prev()));
        }
        int ms = mark();
        IToken ls = expect("SAVEPOINT");
        I_svpt_cl savepoint;
        if (cur() == null) {
            savepoint = push(new Opt(ls, ls));
        } else {
            SQLIdentifier name = name();
            savepoint = end(ms, new _svpt_cl1(ls, prev(), name));
        }
        return end(m, work ? new _rollbak_svpt1(l, prev(), savepoint) : new _rollbak_svpt0(l, prev(), savepoint));
    }

    // ---------------------------------------------------------------- CREATE, ALTER, DROP

    private ASTNode ddl() {
        int m = mark();
        IToken l = tokens.get(pos++);
        String verb = l.toString().toUpperCase();
        boolean unique = verb.equals("CREATE") && accept("UNIQUE");
        IToken object = cur();
        if (object == null) {
            throw error("object kind expected");
        }
        String kind = object.toString().toUpperCase();
        if (!unique && kind.equals("SEQUENCE")) {
            ASTNodeToken sequence = token();
            _seq_name name = seqName();
            if (verb.equals("DROP")) {
                IToken restrict = is("RESTRICT") ? tokens.get(pos++) : null;
                _dstat16 dstat = end(m, new _dstat16(object, prev(), restrict == null ? null
                        : new ASTNodeToken(restrict)));
                return end(m, new _drop_stat(l, prev(), dstat));
            }
            ASTNode options = sequenceOptions(verb.equals("ALTER"));
            return end(m, verb.equals("ALTER") ? new _alt_sequence(l, prev(), name, sequence, options)
                    : new _ct_sequence(l, prev(), (I_seq_attr) options));
        }
        pos++;
        if (verb.equals("DROP")) {
            // For every kind but SEQUENCE, the word after DROP is not checked as an object kind:
            // one name is read and the rest is taken by rest(). As a result, DROP FOO X parses,
            // though SQL's DROP accepts only the defined object kinds.
            tableName();
            rest(); // RESTRICT, CASCADE
            return end(m, new _drop_stat(l, prev(), end(m, new Opt(object, prev()))));
        }
        switch ((unique ? "U" : "") + verb.charAt(0) + kind) {
        case "CTABLE":
            tableName();
            int me = mark();
            IToken le = expect("(");
            do {
                int mc = mark();
                IToken lc = cur();
                // Each column or constraint definition is passed over token by token, and only
                // GENERATED clauses and parenthesised groups are read. A misspelt data type or
                // clause keyword therefore parses, though CREATE TABLE in SQL accepts only defined
                // types and clauses.
                while (!isSym(",") && !isSym(")") && cur() != null) {
                    if (is("GENERATED")) {
                        generatedColumn();
                    } else if (acceptSym("(")) {
                        skip("");
                        expect(")");
                    } else {
                        pos++;
                    }
                }
                end(mc, new Opt(lc, prev()));
            } while (acceptSym(","));
            expect(")");
            end(me, new Opt(le, prev()));
            if (cur() == null) {
                return end(m, new _ct_tabbase0(l, prev()));
            }
            int mo = mark();
            IToken lo = cur();
            rest();
            return end(m, new _ct_table0(l, prev(), part(mo, lo)));
        case "CINDEX":
        case "UCINDEX":
            name();
            expect("ON");
            tableName();
            int mi = mark();
            IToken li = expect("(");
            skip("");
            expect(")");
            part(mi, li);
            if (cur() != null) {
                int mx = mark();
                IToken lx = cur();
                rest();
                end(mx, new _create_index_option_list(lx, prev()));
            }
            return end(m, new _ct_index(l, prev()));
        case "CVIEW":
            tableName();
            if (isSym("(")) {
                int mv = mark();
                IToken lv = tokens.get(pos++);
                skip("");
                expect(")");
                part(mv, lv);
            }
            expect("AS");
            fullselect();
            rest(); // WITH CHECK OPTION
            return end(m, new _ct_view1(l, prev()));
        case "ATABLE":
            Table_name table = tableName();
            while (cur() != null) {
                int ma = mark();
                IToken la = tokens.get(pos++);
                skip("ADD", "ALTER", "DROP");
                String action = la.toString().toUpperCase();
                end(ma, action.equals("ADD") ? new _altab0(la, prev())
                        : action.equals("ALTER") ? new _altab18(la, prev()) : new Part(la, prev()));
            }
            return end(m, new _alt_table(l, prev(), table));
        case "AINDEX":
            SQLIdentifier index = name();
            int mo2 = mark();
            IToken lo2 = cur();
            ASTNode option;
            if (is("ADD") && isAt(pos + 1, WORD, "COLUMN")) {
                pos += 2;
                boolean parens = acceptSym("(");
                int mc = mark();
                IToken lc = cur();
                skip("");
                Part column = part(mc, lc);
                if (parens) {
                    expect(")");
                }
                option = end(mo2, new _alter_index_add_column(lo2, prev(), column));
            } else {
                rest();
                option = part(mo2, lo2);
            }
            return end(m, new _alter_index_with_options(l, prev(), index,
                    end(mo2, new _alter_index_option_list(lo2, prev(), option))));
        case "AVIEW":
            tableName();
            rest(); // REGENERATE
            return end(m, new _alt_view(l, prev()));
        default:
            // CREATE or ALTER of any object kind not in this switch ends here, even kinds that SQL
            // defines, such as a table space, trigger or procedure.
            throw new IllegalArgumentException(verb + " " + kind + " is not in the grammar");
        }
    }

    /** GENERATED ALWAYS | BY DEFAULT [AS IDENTITY [(options)] | FOR EACH ROW ON UPDATE AS ROW CHANGE TIMESTAMP]. */
    private void generatedColumn() {
        int m = mark();
        IToken l = expect("GENERATED");
        boolean always = accept("ALWAYS");
        if (!always) {
            expect("BY");
            expect("DEFAULT");
        }
        int mi = mark();
        IToken li = cur();
        I_identity_opt identity = null;
        if (is("AS") && isAt(pos + 1, WORD, "IDENTITY")) {
            pos += 2;
            _identity_attr attributes = null;
            if (isSym("(")) {
                int ma = mark();
                IToken la = tokens.get(pos++);
                while (!acceptSym(")")) {
                    if (!acceptSym(",")) {
                        sequenceOption();
                    }
                }
                attributes = end(ma, new _identity_attr(la, prev()));
            }
            identity = end(mi, new _identity_opt0(li, prev(), attributes));
        } else if (is("FOR")) {
            skip();
            identity = end(mi, new _identity_opt1(li, prev()));
        } else if (accept("AS")) {
            expect("(");
            expr();
            expect(")");
        }
        end(m, always ? new _gencol_spec0(l, prev(), identity) : new _gencol_spec1(l, prev(), identity));
    }

    /** The options of CREATE or ALTER SEQUENCE: a list nesting to the left, or one option alone. */
    private ASTNode sequenceOptions(boolean alter) {
        int m = mark();
        IToken l = cur();
        ASTNode list = null;
        while (cur() != null) {
            if (acceptSym(",")) {
                continue;
            }
            I_seq_opts option = sequenceOption();
            list = list == null ? (ASTNode) option
                    : alter ? end(m, new _seq_attrlist0(l, prev(), (I_seq_attrlist) list, option))
                            : end(m, new _ctseq_attrlist0(l, prev(), (I_seq_attr) list, option));
        }
        return list;
    }

    private I_seq_opts sequenceOption() {
        int m = mark();
        IToken l = cur();
        if (l == null) {
            throw error("sequence option expected");
        }
        String kw = l.toString().toUpperCase();
        if (is("START") || is("RESTART")) {
            SQLIdentifier keyword = push(new SQLIdentifier(l, tokens.get(pos++)));
            ASTNode number = accept("WITH") ? signedNumber() : null;
            return end(m, new _seq_start(l, prev(), number, keyword));
        }
        pos++;
        switch (kw) {
        case "INCREMENT":
            expect("BY");
            signedNumber();
            return end(m, new _seq_item0(l, prev()));
        case "MINVALUE":
        case "MAXVALUE":
        case "CACHE":
            SQLIdentifier keyword = push(new SQLIdentifier(l, l));
            signedNumber();
            return end(m, new _seq_item1(l, prev(), keyword));
        case "NO":
            word();
            return end(m, new _seq_item2(l, prev()));
        case "AS":
            word();
            if (isSym("(")) {
                skip("");
            }
            return end(m, new _seq_item3(l, prev()));
        case "CYCLE":
        case "ORDER":
        case "NOCYCLE":
        case "NOORDER":
        case "NOCACHE":
        case "NOMINVALUE":
        case "NOMAXVALUE":
            return push(new _seq_item4(l, l));
        default:
            throw new IllegalArgumentException("Not a sequence option: " + l);
        }
    }

    private ASTNode signedNumber() {
        IToken l = cur();
        if (acceptSym("-") || acceptSym("+")) {
            expectNumber();
            return push(new Lit(l, prev()));
        }
        IToken n = expectNumber();
        return push(new _integer(n, n));
    }

    private IToken expectNumber() {
        if (!isAt(pos, NUMBER, null)) {
            throw error("number expected");
        }
        return tokens.get(pos++);
    }
}
