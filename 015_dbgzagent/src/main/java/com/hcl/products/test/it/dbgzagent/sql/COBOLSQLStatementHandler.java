/*
 * Declares a method-less interface that serves as the common type of parsed SQL statement
 * handlers.
 */
package com.hcl.products.test.it.dbgzagent.sql;

public interface COBOLSQLStatementHandler {

}
