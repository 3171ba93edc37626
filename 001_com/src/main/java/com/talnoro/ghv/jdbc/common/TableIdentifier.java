/*
 * Works out what one SQL statement refers to: its kind, its tables, the tables inside its
 * subqueries, its sequences and any called procedure. Each parse clears the previous results, so
 * the getters describe only the last statement parsed and hand out the live sets. Sequence
 * references are collected by pattern and replaced with "?". A CALL is then caught by pattern
 * before JSqlParser sees the text. Any other statement is parsed and walked by Collector, which
 * records every table and counts subquery nesting to tell subquery tables apart.
 */
package com.talnoro.ghv.jdbc.common;

import com.talnoro.ghv.jdbc.common.parser.ITableIdentifier4Vendor;
import com.talnoro.ghv.jdbc.common.pattern.processor.GenericPatternProcessor;

import java.io.StringReader;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.parser.TokenMgrError;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.replace.Replace;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.truncate.Truncate;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.util.deparser.ExpressionDeParser;
import net.sf.jsqlparser.util.deparser.SelectDeParser;

/**
 * Parses one SQL statement with JSqlParser and names its tables through the vendor's name rules.
 * CALL statements, which JSqlParser does not read, and sequence references are found by pattern.
 */
public class TableIdentifier implements ITableIdentifier4Vendor {

    /** CALL proc(...), {call proc(...)} and {? = call proc(...)}; group 1 marks a return value. */
    private static final Pattern CALL_PATTERN = Pattern.compile("(?is)^\\s*\\{?\\s*(\\?\\s*=\\s*)?call\\s+([^\\s(}]+)");
    /**
     * An opening parenthesis followed by SELECT, case-insensitive and across lines; "id in (
     * select" matches, "select (1)" does not.
     */
    private static final Pattern SUBQUERY_PATTERN = Pattern.compile("(?is)\\(\\s*select\\b");
    /**
     * Group 1 takes "NEXT VALUE FOR app.seq"; group 2 takes the name before ".nextval", lazily, so
     * "app.seq.nextval" gives "app.seq".
     */
    private static final Pattern SEQUENCE_PATTERN = Pattern.compile("(?i)next\\s+value\\s+for\\s+([\\w.\"$]+)|([\\w.\"$]+?)\\.nextval\\b");

    private final VendorSupport vendor;
    private int statementType = UNKNOWN;
    private CalledProcedure procedure;
    /**
     * The sets keep first-seen order and hold each table once, as IdentifiedTable equality judges
     * them.
     */
    private final Set<IdentifiedTable> tables = new LinkedHashSet<>();
    private final Set<IdentifiedTable> subqueryTables = new LinkedHashSet<>();
    private final Set<IdentifiedTable> sequences = new LinkedHashSet<>();

    public TableIdentifier(VendorSupport vendor) {
        this.vendor = vendor;
    }

    @Override
    public boolean parse(String sql, ConnectionHandlerInterface handler) {
        // Resetting first means a null or unparsable statement leaves no results from the
        // statement before it.
        statementType = UNKNOWN;
        procedure = null;
        tables.clear();
        subqueryTables.clear();
        sequences.clear();
        if (sql == null) {
            return false;
        }
        String clean = GenericPatternProcessor.removeComments(sql).trim();
        Matcher sequence = SEQUENCE_PATTERN.matcher(clean);
        while (sequence.find()) {
            // Only one of the two alternatives matches at a time, so exactly one group is
            // non-null.
            sequences.add(qualified(sequence.group(1) != null ? sequence.group(1) : sequence.group(2), null));
        }
        // JSqlParser does not read sequence expressions; a placeholder stands in for each
        clean = sequence.replaceAll("?");
        // A CALL returns here with no tables collected. For "{? = call pkg.proc(?)}", group 1 is
        // "? = " and group 2 is "pkg.proc", giving schema pkg, name proc and a return value.
        Matcher call = CALL_PATTERN.matcher(clean);
        if (call.find()) {
            IdentifiedTable name = qualified(call.group(2), null);
            procedure = new CalledProcedure(name.getSchema(), name.getName(), call.group(1) != null);
            statementType = CALL;
            return true;
        }
        Statement statement;
        try {
            // A parse or token error returns false with the kind left UNKNOWN.
            statement = new CCJSqlParserManager().parse(new StringReader(clean));
        } catch (JSQLParserException | TokenMgrError e) {
            return false;
        }
        Collector collector = new Collector();
        if (statement instanceof Select) {
            statementType = SELECT;
            ((Select) statement).getSelectBody().accept(collector);
        } else if (statement instanceof Insert) {
            statementType = INSERT;
            Insert insert = (Insert) statement;
            collector.visit(insert.getTable());
            // The inserted items are walked so that tables in subqueries among them are counted; a
            // null list is skipped.
            if (insert.getItemsList() != null) {
                insert.getItemsList().accept(collector.expressions);
            }
        } else if (statement instanceof Replace) {
            // REPLACE counts as an INSERT, and only its target table is recorded.
            statementType = INSERT;
            collector.visit(((Replace) statement).getTable());
        } else if (statement instanceof Update) {
            statementType = UPDATE;
            Update update = (Update) statement;
            collector.visit(update.getTable());
            // SET expressions are walked for subqueries, like the WHERE clause after them.
            for (Object expression : update.getExpressions()) {
                ((Expression) expression).accept(collector.expressions);
            }
            collector.where(update.getWhere());
        } else if (statement instanceof Delete) {
            statementType = DELETE;
            collector.visit(((Delete) statement).getTable());
            collector.where(((Delete) statement).getWhere());
        } else if (statement instanceof CreateTable) {
            statementType = DDL;
            collector.visit(((CreateTable) statement).getTable());
        } else if (statement instanceof Truncate) {
            statementType = DDL;
            collector.visit(((Truncate) statement).getTable());
        } else if (statement instanceof Drop) {
            statementType = DDL;
            // Other DROP kinds are still DDL but name no table.
            if ("TABLE".equalsIgnoreCase(((Drop) statement).getType())) {
                tables.add(qualified(((Drop) statement).getName(), null));
            }
        }
        // Statement kinds with no branch above stay UNKNOWN and report failure.
        return statementType != UNKNOWN;
    }

    @Override
    public int getSQLStatementType() {
        return statementType;
    }

    @Override
    public CalledProcedure getReferencedStoredProcedure() {
        return procedure;
    }

    @Override
    public Set<IdentifiedTable> getReferencedTableList() {
        return tables;
    }

    @Override
    public Set<IdentifiedTable> getSubqueryTableList() {
        return subqueryTables;
    }

    @Override
    public Set<IdentifiedTable> getReferencedSequenceList() {
        return sequences;
    }

    @Override
    public boolean containSubquery(String sql) {
        // This check does not use or change the results of parse.
        return sql != null && SUBQUERY_PATTERN.matcher(GenericPatternProcessor.removeComments(sql)).find();
    }

    /** A schema.name (or name) written in the statement, named by the vendor's rules. */
    private IdentifiedTable qualified(String written, String alias) {
        // The last dot splits schema from name: "db.sch.tbl" gives schema "db.sch" and name "tbl".
        // With no dot, dot is -1, the whole text is the name and the schema is null.
        int dot = written.lastIndexOf('.');
        String schema = dot < 0 ? null : vendor.handleName(written.substring(0, dot));
        return new IdentifiedTable(vendor.handleName(written.substring(dot + 1)), alias, schema);
    }

    /**
     * Walks a statement with JSqlParser's deparsers, noting each table and whether it sits inside a subquery.
     */
    private final class Collector extends SelectDeParser {

        /**
         * depth is the number of subselects open around the current point; a table seen while it
         * is above zero is a subquery table.
         */
        private int depth;
        private final ExpressionDeParser expressions;

        Collector() {
            // The expression visitor is set after construction because it needs this collector,
            // which does not exist until super returns.
            super(null, new StringBuffer());
            expressions = new ExpressionDeParser(this, buffer) {
                @Override
                public void visit(SubSelect subSelect) {
                    depth++;
                    super.visit(subSelect);
                    depth--;
                }
            };
            setExpressionVisitor(expressions);
        }

        @Override
        public void visit(Table table) {
            IdentifiedTable identified = qualified(table.getWholeTableName(), table.getAlias());
            tables.add(identified);
            if (depth > 0) {
                subqueryTables.add(identified);
            }
            // The deparser's own handling still runs after the table is recorded.
            super.visit(table);
        }

        @Override
        public void visit(SubSelect subSelect) {
            // Subselects in FROM and joins reach this visitor and raise depth.
            depth++;
            super.visit(subSelect);
            depth--;
        }

        void where(Expression where) {
            if (where != null) {
                where.accept(expressions);
            }
        }
    }
}
