/*
 * Checks TableIdentifier for H2: the statement type it reports, the tables a query and its
 * subqueries reference, and the procedure a call escape names. It also checks that SQL it cannot
 * read makes parse return false.
 */
package com.talnoro.ghv.jdbc.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghv.jdbc.common.parser.ITableIdentifier4Vendor;

import java.util.Set;

import org.junit.jupiter.api.Test;

class TableIdentifierTest {

    private final TableIdentifier identifier = new TableIdentifier(VendorSupport.H2);

    @Test
    void namesTheTablesOfAStatementAndItsSubqueries() {
        assertTrue(identifier.parse("SELECT * FROM app.orders o WHERE o.customer IN (SELECT id FROM customers)", null));
        assertEquals(ITableIdentifier4Vendor.SELECT, identifier.getSQLStatementType());
        // Tables from the subquery appear in the referenced set too. Names and schemas are
        // upper-cased, and a missing alias or schema is null.
        assertEquals(Set.of(new IdentifiedTable("ORDERS", "o", "APP"), new IdentifiedTable("CUSTOMERS", null, null)),
                identifier.getReferencedTableList());
        assertEquals(Set.of(new IdentifiedTable("CUSTOMERS", null, null)), identifier.getSubqueryTableList());
    }

    @Test
    void findsTheCalledProcedure() {
        assertTrue(identifier.parse("{? = call app.price(?)}", null));
        assertEquals(ITableIdentifier4Vendor.CALL, identifier.getSQLStatementType());
        assertEquals("APP.PRICE", identifier.getReferencedStoredProcedure().toString());
        // The '? =' prefix of the call escape marks a return value as expected.
        assertTrue(identifier.getReferencedStoredProcedure().isReturnExpected());
    }

    @Test
    void failsOnSQLItCannotRead() {
        assertFalse(identifier.parse("MERGE INTO t USING s ON (t.id = s.id)", null));
        assertEquals(ITableIdentifier4Vendor.UNKNOWN, identifier.getSQLStatementType());
    }
}
