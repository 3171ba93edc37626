package com.talnoro.ghv.jdbc.common;

/**
 * Stored procedure handling for Postgre (issue 14).
 */
public class StoredProcedurePostgre implements StoredProcedureStrategy {
}
