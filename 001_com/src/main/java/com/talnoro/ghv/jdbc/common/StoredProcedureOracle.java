package com.talnoro.ghv.jdbc.common;

/**
 * Stored procedure handling for Oracle (issue 14).
 */
public class StoredProcedureOracle implements StoredProcedureStrategy {
}
