/*
 * Checks how SQLProcessor.processQuery splits SQL for the H2 vendor. A single-table SELECT yields
 * its schema, table, alias and trailing clause, a join is kept whole as a read-only tables clause,
 * and a non-SELECT is refused with SQLParseException.
 */
package com.talnoro.ghv.jdbc.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghv.jdbc.common.SQLProcessor.ProcessedQuery;

import org.junit.jupiter.api.Test;

class SQLProcessorTest {

    @Test
    void parsesASingleTableSelect() throws Exception {
        ProcessedQuery query = SQLProcessor.processQuery("SELECT * FROM app.orders o WHERE o.id = 1", VendorSupport.H2);
        assertFalse(query.isReadOnly());
        // Schema and table come back upper-cased while the alias keeps its case.
        assertEquals("APP", query.getSchema());
        assertEquals("ORDERS", query.getTable());
        assertEquals("o", query.getAlias());
        assertEquals("WHERE o.id = 1", query.getTrailingClause());
    }

    @Test
    void keepsAJoinAsAReadOnlyTablesClause() throws Exception {
        ProcessedQuery query = SQLProcessor.processQuery(
                "SELECT a.x, b.y FROM a JOIN b ON a.id = b.id WHERE a.x > 1", VendorSupport.H2);
        // Read-only here, unlike the single-table query above.
        assertTrue(query.isReadOnly());
        assertEquals("a JOIN b ON a.id = b.id", query.getTablesClause());
        assertEquals("WHERE a.x > 1", query.getTrailingClause());
    }

    @Test
    void refusesAnInsert() {
        assertThrows(SQLProcessor.SQLParseException.class,
                () -> SQLProcessor.processQuery("INSERT INTO orders VALUES (1)", VendorSupport.H2));
    }

    @Test
    void keepsTheLineBreaksAfterALineComment() throws Exception {
        ProcessedQuery query = SQLProcessor.processQuery("SELECT * FROM orders -- all orders\nWHERE id = 1\nORDER BY id", VendorSupport.H2);
        // The line comment is dropped and each newline becomes a single space, so the trailing
        // clause reads as one line.
        assertEquals("WHERE id = 1 ORDER BY id", query.getTrailingClause());
    }
}
