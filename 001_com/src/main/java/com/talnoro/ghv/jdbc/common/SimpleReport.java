package com.talnoro.ghv.jdbc.common;

/**
 * The report a statement learn action hands to its copy tasks.
 */
public class SimpleReport implements JDBCReport {
}
