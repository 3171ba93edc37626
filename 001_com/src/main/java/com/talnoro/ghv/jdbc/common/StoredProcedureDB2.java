package com.talnoro.ghv.jdbc.common;

/**
 * Stored procedure handling for DB2 (issue 14).
 */
public class StoredProcedureDB2 implements StoredProcedureStrategy {
}
