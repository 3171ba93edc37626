package com.talnoro.ghv.jdbc.common;

/**
 * How a vendor's stored procedures are learned and simulated (issue 14).
 */
public interface StoredProcedureStrategy {
}
