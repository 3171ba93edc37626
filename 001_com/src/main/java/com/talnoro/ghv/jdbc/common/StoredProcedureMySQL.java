package com.talnoro.ghv.jdbc.common;

/**
 * Stored procedure handling for MySQL (issue 14).
 */
public class StoredProcedureMySQL implements StoredProcedureStrategy {
}
