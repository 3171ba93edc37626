/*
 * Checks that SQLStatementHelper, built from DB2 to Derby, parses a DB2 CREATE TABLE and rewrites
 * it into Derby DDL. The expected output is compared exactly, doubled and trailing spaces
 * included.
 */
package com.talnoro.ghv.jdbc.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.sf.jsqlparser.statement.create.table.CreateTable;

import org.junit.jupiter.api.Test;

class SQLStatementHelperTest {

    @Test
    void translatesADB2CreateTableForDerby() {
        SQLStatementHelper helper = new SQLStatementHelper(VendorSupport.DB2, VendorSupport.Derby);
        assertInstanceOf(CreateTable.class, helper.parse("CREATE TABLE S.T (ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY"
                + " (START WITH 1, INCREMENT BY 1), NAME GRAPHIC(40000), PRICE DECFLOAT, DOC XML)"));
        // GENERATED ALWAYS becomes BY DEFAULT, GRAPHIC(40000) becomes VARCHAR(32672), DECFLOAT
        // becomes DOUBLE, and the XML column adds a DB2_GENERATED_DOCID_FOR_XML BIGINT column at
        // the end.
        assertEquals("CREATE TABLE S.T (ID INTEGER NOT NULL GENERATED  BY DEFAULT  AS IDENTITY (START WITH 1, INCREMENT BY 1),"
                + " NAME VARCHAR(32672) , PRICE DOUBLE , DOC XML , DB2_GENERATED_DOCID_FOR_XML BIGINT ) ", helper.getCreateTableSQL());
    }

    @Test
    void keepsAnIdentityClauseFollowedByACommaAndAConstraintAfterABinaryType() {
        SQLStatementHelper helper = new SQLStatementHelper(VendorSupport.DB2, VendorSupport.Derby);
        assertInstanceOf(CreateTable.class, helper.parse("CREATE TABLE T (ID INTEGER GENERATED ALWAYS AS IDENTITY, BIN VARBINARY(4) NOT NULL)"));
        // VARBINARY(4) becomes VARCHAR(4) FOR BIT DATA, and the NOT NULL after it stays in place
        // behind the identity column and its comma.
        assertEquals("CREATE TABLE T (ID INTEGER  GENERATED  BY DEFAULT  AS IDENTITY, BIN VARCHAR(4) FOR BIT DATA NOT NULL) ", helper.getCreateTableSQL());
    }
}
