/*
 * Uses the shared base JDBC driver unchanged under a DB2-specific class name.
 */
package com.zaldarex.jdbc.db2;

public class Driver extends com.zaldarex.jdbc.Driver {}
