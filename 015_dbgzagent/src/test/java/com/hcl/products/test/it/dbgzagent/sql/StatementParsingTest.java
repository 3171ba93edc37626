/*
 * Checks how embedded SQL statements are classified and rewritten: each test parses text through
 * visit, casts the handler the StatementVisitor chose through handler, and asserts on the text,
 * offsets or lists that handler or a separate visitor derives. Handler state with no public getter
 * is read through kept, which walks the class chain by reflection and returns the first matching
 * field or no-argument method. prepared repeats the placeholder substitution applied before a
 * statement runs, so an insert can be compared as final text. Each test builds its own handlers,
 * so no state passes between tests.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hcl.products.test.it.dbgzagent.CursorDeclaration;
import com.hcl.products.test.it.dbgzagent.ParameterHandler;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.visitors.ResultSetInfoVisitor;
import com.hcl.products.test.it.dbgzagent.visitors.SearchedConditionVisitor;
import com.hcl.products.test.it.dbgzagent.visitors.SelectVisitor;
import com.hcl.products.test.it.dbgzagent.visitors.StatementVisitor;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.I_sql_stmt;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast.SubSelect;
import com.ibm.systemz.common.editor.execsql.ast._values_into_stmt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Embedded SQL as the agent reads it: parsed by DB2zAgentUtils.parseSQL, walked by the StatementVisitor, and cut
 * by the handler it picks at the offsets of the syntax tree.
 */
class StatementParsingTest {

    /**
     * A fresh visitor per call means its state reflects this one statement only; every helper and
     * test starts here.
     */
    private static StatementVisitor visit(String sql) {
        StatementVisitor visitor = new StatementVisitor();
        DB2zAgentUtils.parseSQL(sql).accept(visitor);
        return visitor;
    }

    /**
     * A wrong handler choice surfaces as a ClassCastException, so every test that uses this also
     * checks the dispatch.
     */
    private static <T> T handler(String sql, Class<T> kind) {
        return kind.cast(visit(sql).getStatementHandler());
    }

    /** A result the handler keeps to itself: a field, or what a method without arguments returns. */
    private static Object kept(Object handler, String name) throws Exception {
        // Walks from the concrete class up through its superclasses, so inherited members are
        // found; within each class fields are tried before methods, so a field and a no-argument
        // method with the same name resolve to the field.
        for (Class<?> c = handler.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    // Private members need setAccessible before get or invoke will succeed.
                    field.setAccessible(true);
                    return field.get(handler);
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                // Methods that take arguments are skipped, so an overload with parameters never
                // shadows the no-argument one.
                if (method.getName().equals(name) && method.getParameterCount() == 0) {
                    method.setAccessible(true);
                    // An exception thrown by the method arrives wrapped in
                    // InvocationTargetException, which the throws clause passes on to fail the
                    // test.
                    return method.invoke(handler);
                }
            }
        }
        // Reached only when no class in the chain declares a matching member, and reported as a
        // missing field even when a method was meant.
        throw new NoSuchFieldException(name);
    }

    /** The statement with its host variables as markers and their indicators gone, as the handlers prepare it. */
    private static String prepared(COBOLSQLStatementHandlerImpl handler) throws Exception {
        // The cast on return assumes the primary statement node is an I_sql_stmt.
        ASTNode statement = handler.getPrimarySQLStatement();
        ParameterHandler parameters = new ParameterHandler(statement);
        List<QualifiedHostReference> indicators = new ArrayList<>();
        // Only host variables that carry an indicator contribute, so a statement without
        // indicators passes an empty list; for VALUES (:A :AI, 'x', :C) the list holds :AI alone.
        parameters.getHostVariables().stream().filter(v -> v.hasIndicatorVariable())
                .forEach(v -> indicators.add(v.getIndicatorVariable()));
        // Parameters become markers and indicators are removed, both counted from offset 0 of the
        // statement's own text.
        return handler.replaceVariableWithPlaceholder(statement.toString(), 0, (I_sql_stmt) statement,
                parameters.getParameters(), indicators);
    }

    /**
     * Rows are split on '|' because several statements contain commas, such as EXECUTE S1 USING
     * :A, :B.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = { "COMMIT WORK|Commit", "ROLLBACK|Rollback", "OPEN C1 USING :A|OpenCursor",
            "CLOSE C1|CloseCursor", "SAVEPOINT S1 ON ROLLBACK RETAIN CURSORS|Savepoint",
            "ROLLBACK WORK TO SAVEPOINT S1|RollbackSavepoint", "EXECUTE IMMEDIATE :TEXT|ExecuteImmediate",
            "EXECUTE S1 USING :A, :B|Execute", "PREPARE S1 FROM 'DELETE FROM T'|Prepare",
            "DROP TABLE S.T|Drop", "CREATE VIEW V AS SELECT A FROM T|Create", "ALTER VIEW V REGENERATE|Alter" })
    void eachStatementKindGetsItsHandler(String sql, String handler) {
        assertEquals(handler, visit(sql).getStatementHandler().getClass().getSimpleName());
    }

    @Test
    void selectIntoReadsItsTargetsAndLosesItsRows() {
        // One statement exercises the column, INTO, WHERE and rewrite paths: the second target has
        // an indicator :YI, and the WHERE mixes an equality with IS NOT DISTINCT FROM.
        Select select = handler("SELECT A, B INTO :X, :Y :YI FROM T WHERE C = :K AND D IS NOT DISTINCT FROM :E",
                Select.class);
        SelectVisitor visitor = new SelectVisitor();
        select.getSelectStatement().accept(visitor);
        assertEquals(List.of("A", "B"), visitor.getColumnNameList());
        // The indicator :YI is absent, so only the main host variables count as targets.
        assertEquals(List.of("X", "Y"), visitor.getIntoColumnNameList());
        // Both predicates contribute their host variable in textual order, K before E.
        assertEquals(List.of("K", "E"), visitor.getWhereVariableNameList());

        // A single SELECT yields one subselect, taken at index 0.
        SubSelect subSelect = select.getSubSelectFromSelectStatement(select.getSelectStatement()).get(0);
        // The whole WHERE clause becomes 0 = 1, never true, while the select list and INTO clause
        // keep their text, so the statement keeps its column shape and returns no rows.
        assertEquals("SELECT A, B INTO :X, :Y :YI FROM T WHERE 0 = 1", select.getSQLWithFalseCondition(subSelect));
        // IS NOT DISTINCT FROM is expanded so that two nulls count as equal: both sides non-null
        // and equal, or both null; only the tail is checked because the rest is unchanged.
        assertTrue(select.transformDistinctOp4SqlStatement(select.getSelectStatement()).toString()
                .endsWith("AND ((D IS NOT NULL AND :E IS NOT NULL AND D = :E) OR (D IS NULL AND :E IS NULL))"));
    }

    @Test
    void joinsAndUnionsAreReadForTheirTables() {
        // An aliased base table joined to an aliased derived table, plus a UNION, gives two table
        // entries.
        Select select = handler("SELECT X.A, Y.* FROM T AS X LEFT OUTER JOIN (SELECT B FROM U) Y ON X.A = Y.B"
                + " UNION SELECT C, D FROM V", Select.class);
        ResultSetInfoVisitor visitor = new ResultSetInfoVisitor();
        select.getSelectStatement().accept(visitor);
        assertFalse(visitor.isCanBeUsedForXMLColumn());
        // Only the first branch of the UNION supplies column names; C and D from the second branch
        // do not appear.
        assertEquals("[X.A, Y.*]", visitor.getColumnNames().toString());
        assertEquals("T", visitor.getTableAlias().get(0).getTableName());
        assertEquals("X", visitor.getTableAlias().get(0).getTableAlias());
        // For a derived table the table name holds the subquery text itself.
        assertEquals("SELECT B FROM U", visitor.getTableAlias().get(1).getTableName());
        assertEquals("Y", visitor.getTableAlias().get(1).getTableAlias());
    }

    @Test
    void insertBindsItsValuesAndDropsTheIndicators() throws Exception {
        Insert insert = handler("INSERT INTO T (A, B, C) VALUES (:A :AI, 'x', :C)", Insert.class);
        // Each host variable becomes ? and the literal stays; :A :AI collapses to one marker,
        // leaving a space where the indicator stood.
        assertEquals("INSERT INTO T (A, B, C) VALUES (? , 'x', ?)", prepared(insert));
    }

    @Test
    void updateSplitsOutItsComputedSources() {
        // The SET mixes a computed expression, a plain host variable and a scalar subquery, each
        // rewritten differently.
        Update update = handler("UPDATE T SET A = B + 1, (C, D) = (:X, (SELECT E FROM U)) WHERE K = :K",
                Update.class);
        // Expected order: the computed expression as a SELECT on T with the same WHERE, then the
        // subquery text, then the UPDATE where computed sources become ? while :X stays; the
        // multi-column assignment (C, D) is split into C= and D=.
        assertArrayEquals(new String[] { "SELECT B + 1 FROM T WHERE K = :K", "SELECT E FROM U",
            "UPDATE T SET A=?,C=:X,D=? WHERE K = :K" },
                COBOLSQLStatementHandlerImpl.convertUpdateStatementToTraditionalStyle(update.getUpdateStatement(),
                        true, true));
    }

    @Test
    void positionedUpdateAndDeleteNameTheirCursorAndRow() {
        // For a positioned update, the cursor name and the row-number variable come from the
        // search condition.
        Update update = handler("UPDATE T SET A = :A WHERE CURRENT OF C1 FOR ROW :N OF ROWSET", Update.class);
        assertEquals("A = :A", update.getSetClause().toString());
        SearchedConditionVisitor visitor = new SearchedConditionVisitor();
        update.getUpdateStatement().get_searched_cond().accept(visitor);
        assertEquals("C1", visitor.getWhereCureentCursor());
        assertEquals(":N", visitor.getRowIndexVariable().toString());

        // A literal row number is reported as an integer through getRowIndex instead of as a
        // variable.
        Delete delete = handler("DELETE FROM T WHERE CURRENT OF C2 FOR ROW 3 OF ROWSET", Delete.class);
        // A new visitor keeps C1 and :N from the update out of this result.
        visitor = new SearchedConditionVisitor();
        ((com.ibm.systemz.common.editor.execsql.ast.DeleteStatement) delete.getPrimarySQLStatement())
                .get_searched_cond().accept(visitor);
        assertEquals("C2", visitor.getWhereCureentCursor());
        assertEquals(3, visitor.getRowIndex());
    }

    @Test
    void mergeBecomesAnUpdateAndAnInsertOfItsHostRow() throws Exception {
        // VALUES (:A, :B) with the column list (K, V) names the source row, so S.K resolves to :A
        // and S.V to :B in both rewrites.
        Merge merge = handler("MERGE INTO T AS X USING (VALUES (:A, :B) FOR 3 ROWS) AS S (K, V) ON X.K = S.K"
                + " WHEN MATCHED THEN UPDATE SET V = S.V WHEN NOT MATCHED THEN INSERT (K, V) VALUES (S.K, S.V)"
                + " NOT ATOMIC CONTINUE ON SQLEXCEPTION", Merge.class);
        // The ON condition X.K = S.K becomes the WHERE with :A, and SET V = S.V becomes SET V =
        // :B.
        assertEquals("UPDATE T SET V = :B WHERE K = :A", kept(merge, "updateStmt"));
        // COUNT(*) without GROUP BY yields one row, which HAVING keeps only when no row matches,
        // so the host row is inserted exactly when the update found nothing.
        assertEquals("INSERT INTO T(K, V) (SELECT :A, :B FROM T WHERE K = :A HAVING COUNT(*)=0)",
                kept(merge, "insertStmt"));
    }

    @Test
    void aMergeThatOnlyInsertsRunsForRealWhenNothingSimulatesIt() {
        // No WHEN MATCHED branch, so this merge only inserts.
        Merge merge = handler("MERGE INTO T AS X USING (VALUES (:A, :B)) AS S (K, V) ON X.K = S.K"
                + " WHEN NOT MATCHED THEN INSERT (K, V) VALUES (S.K, S.V)", Merge.class);
        // With empty lists, no variables and a null fifth argument, preCall is expected to return
        // true for an insert-only merge.
        assertTrue(merge.preCall(List.of(), "S", List.of(), new DapVariable[0], null, new HashMap<>()));
    }

    @Test
    void valuesIntoAndSetReadTheirRows() throws Exception {
        ValuesInto values = handler("VALUES (:A, NEXT VALUE FOR S, NULL) INTO :X, :Y, :Z", ValuesInto.class);
        // Row items are rejoined with commas and no spaces, and non-host items such as NEXT VALUE
        // FOR S and NULL stay as text.
        assertEquals(":A,NEXT VALUE FOR S,NULL",
                values.getRowExpr(((_values_into_stmt) values.getPrimarySQLStatement()).get_values_stmt_cl()));

        Set set = handler("SET :X = :Y + 1", Set.class);
        // Both the target :X and :Y in the expression are parameters, in order of appearance.
        assertEquals(List.of("X", "Y"), new ParameterHandler((ASTNode) kept(set, "setStatement")).getParameterNames());
    }

    @Test
    void cursorDeclarationKeepsItsQueryWithoutTheModifiers() throws Exception {
        // The declaration carries scroll, sensitivity, rowset, ORDER BY, FOR UPDATE OF and
        // isolation clauses.
        CursorDeclaration cursor = visit("DECLARE C1 SENSITIVE STATIC SCROLL CURSOR WITH ROWSET POSITIONING FOR"
                + " SELECT A FROM T WHERE B = :B ORDER BY A FOR UPDATE OF A WITH UR").getCurosr();
        // The kept query stops after ORDER BY A with its trailing space; FOR UPDATE OF A and WITH
        // UR are stripped, as is everything before SELECT.
        assertEquals("SELECT A FROM T WHERE B = :B ORDER BY A ", cursor.getSql());
        // The prefix up to SELECT is 70 characters: DECLARE C1 (11 with spaces), SENSITIVE STATIC
        // SCROLL CURSOR (31 more, 42), WITH ROWSET POSITIONING FOR (27 more, 69), plus the space
        // added by the concatenation.
        assertEquals(70, cursor.getSqlOffset());
        // A STATIC cursor reports not dynamic even though it is sensitive.
        assertTrue(cursor.isScroll() && cursor.isSensitive() && !cursor.isDynamic());
        assertTrue(cursor.isWithRowsetPositioning());
        SelectVisitor visitor = new SelectVisitor();
        cursor.getSelectStatement().accept(visitor);
        // The FOR UPDATE OF columns are still read from the stored select statement, although the
        // kept text dropped that clause.
        assertEquals(java.util.Set.of("A"), visitor.getForUpdateColumns());

        // A cursor over a prepared statement name has no query text, so its statement name is
        // checked instead.
        CursorDeclaration prepared = visit("DECLARE C2 NO SCROLL CURSOR WITH HOLD FOR S1").getCurosr();
        assertFalse(prepared.isScroll());
        assertEquals("S1", prepared.getStmtName().toString());
    }

    /**
     * Expected values are the orientation's toString: a bare FETCH defaults to NEXT, and a
     * positioned form appends its amount, a literal such as -3 or a host variable such as :N.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = { "FETCH C1 INTO :A|NEXT",
        "FETCH NEXT ROWSET FROM C1 FOR 10 ROWS INTO :A|NEXT_ROWSET", "FETCH ABSOLUTE -3 FROM C1 INTO :A|ABSOLUTE: -3",
        "FETCH SENSITIVE CURRENT CONTINUE FROM C1|CURRENT_CONTINUE",
        "FETCH ROWSET STARTING AT RELATIVE :N FROM C1 FOR :M ROWS INTO :A :AI, :B|RELATIVE_ROWSET: :N" })
    void fetchReadsItsOrientation(String sql, String orientation) {
        Fetch fetch = handler(sql, Fetch.class);
        assertEquals(orientation, fetch.getFetchOrientation().toString());
        // Every row names cursor C1, whatever clauses come before it.
        assertEquals("C1", fetch.getFetchStatementNode().get_cursor_name().toString());
    }

    @Test
    void prepareAndCallReadTheirStatementAndArguments() throws Exception {
        Prepare prepare = handler("PREPARE S1 FROM 'SELECT * FROM T'", Prepare.class);
        // getPrepStmt is read only after preCall, which fills it from the statement; the content
        // keeps its quotes.
        prepare.preCall(List.of(), "S", List.of(), new DapVariable[0], new HashMap<>());
        assertEquals("S1", prepare.getPrepStmt().getStmtName());
        assertEquals("'SELECT * FROM T'", prepare.getPrepStmt().getStmtContent());

        CallStoredProcedure call = handler("CALL S.P(:A, 'x', :B :BI)", CallStoredProcedure.class);
        assertEquals("S.P", call.getStoreProcedureName());
        ProcedureParameterVisitor visitor = new ProcedureParameterVisitor();
        call.getPrimarySQLStatement().accept(visitor);
        // Each argument is kept whole, so the host variable, the literal and the indicator pair :B
        // :BI make three entries.
        assertEquals("[:A, 'x', :B :BI]", visitor.getParameters().toString());
    }

    @Test
    void aStatementTextFromAHostVariableIsReadAgainOnEachCall() throws Exception {
        // Both statements take their text from the host variable TEXT, so the second pass checks
        // that the new value is read rather than one kept from the first.
        ExecuteImmediate execute = handler("EXECUTE IMMEDIATE :TEXT", ExecuteImmediate.class);
        Prepare prepare = handler("PREPARE S1 FROM :TEXT", Prepare.class);
        for (String text : new String[] { "DELETE FROM T", "DELETE FROM U" }) {
            DapVariable[] variables = { new DapVariable() };
            variables[0].setName("TEXT");
            variables[0].setValue(text);
            // Only the variables argument feeds the statement text here; the other arguments do
            // not affect what is asserted.
            execute.preCall(List.of(), "S", List.of(), "C", "ID", null, variables, "R", "P", "U", new HashMap<>());
            prepare.preCall(List.of(), "S", List.of(), variables, new HashMap<>());
            // The execute handler's text sits two levels deep, in the stmtContent of its
            // stmtString, so kept is applied twice.
            assertEquals(text, kept(kept(execute, "stmtString"), "stmtContent"));
            assertEquals(text, prepare.getPrepStmt().getStmtContent());
        }
    }

    @Test
    void resultSetLocatorsAreAssociatedAndAllocated() throws Exception {
        Associate associate = handler("ASSOCIATE RESULT SET LOCATORS (:L1, :L2) WITH PROCEDURE S.P", Associate.class);
        // Locator names are stored without their colons, in declaration order.
        assertEquals(List.of("L1", "L2"), kept(associate, "locator"));

        Allocate allocate = handler("ALLOCATE C2 CURSOR FOR RESULT SET :L2", Allocate.class);
        Map<CursorDeclaration, String> locators = new HashMap<>();
        // createCursor puts the allocated cursor into the map passed third, with the locator name
        // as value; the map starts empty, so its single key is that cursor.
        allocate.createCursor(List.of(), new HashMap<>(), locators, null);
        CursorDeclaration cursor = locators.keySet().iterator().next();
        assertEquals("C2", cursor.getName());
        assertEquals("L2", locators.get(cursor));
    }

    @Test
    void createTableLosesWhatTheVirtualDatabaseLacks() throws Exception {
        // The identity has START WITH, INCREMENT BY and CACHE, and the table is placed IN DB.TS.
        Create create = handler("CREATE TABLE T (A INT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1,"
                + " INCREMENT BY 1, CACHE 20), B CHAR(10)) IN DB.TS", Create.class);
        // CACHE 20 and the IN clause go, the remaining identity options are rejoined with a comma
        // and no space, and a space is left where IN stood.
        assertEquals("CREATE TABLE T (A INT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1,INCREMENT BY 1),"
                + " B CHAR(10)) ", kept(create, "getPreparedSQL"));
        Create index = handler("CREATE UNIQUE INDEX I ON T (A ASC) USING STOGROUP SG", Create.class);
        // USING STOGROUP is dropped from the index, leaving the same trailing space.
        assertEquals("CREATE UNIQUE INDEX I ON T (A ASC) ", kept(index, "getPreparedSQL"));
    }

    @Test
    void anIdentityWithOnlyOptionsTheVirtualDatabaseLacksLosesThemAll() throws Exception {
        Create create = handler("CREATE TABLE T (A INT NOT NULL GENERATED ALWAYS AS IDENTITY (CACHE 20))", Create.class);
        // When CACHE is the only identity option its parentheses go too, leaving a space before
        // the closing parenthesis.
        assertEquals("CREATE TABLE T (A INT NOT NULL GENERATED ALWAYS AS IDENTITY )", kept(create, "getPreparedSQL"));
    }

    @Test
    void sequencesAndTableChangesAreRewritten() throws Exception {
        Sequence create = handler("CREATE SEQUENCE S START WITH 1 CACHE 20 INCREMENT BY 2", Sequence.class);
        // CACHE 20 is removed in place, leaving two spaces between its neighbours.
        assertEquals("CREATE SEQUENCE S START WITH 1  INCREMENT BY 2", create.getPrimarySQLStatement().toString());
        Sequence alter = handler("ALTER SEQUENCE S RESTART WITH 5 CACHE 10", Sequence.class);
        // ALTER SEQUENCE becomes a drop followed by a re-create, with RESTART WITH 5 turned into
        // START WITH 5 and CACHE 10 dropped.
        assertEquals("DROP SEQUENCE S RESTRICT", kept(alter, "dropSeqStmt").toString());
        assertEquals("CREATE SEQUENCE S START WITH 5", kept(alter, "createSeqStmt").toString());

        Alter table = handler("ALTER TABLE T ADD COLUMN C INT ADD D CHAR(2)", Alter.class);
        // AlterVisitor is an inner class, so it is created through the handler instance.
        Alter.AlterVisitor visitor = table.new AlterVisitor();
        ((ASTNode) table.getAlterStatement()).accept(visitor);
        // Each ADD is one item, with or without the COLUMN keyword.
        assertEquals("[ADD COLUMN C INT, ADD D CHAR(2)]", visitor.getAlterItems().toString());
    }
}
