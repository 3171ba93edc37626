package com.zaldarex.jdbc.teradata;

/**
 * A Driver instance encapsulates a JDBC driver to Teradata.
 *
 */
public class Driver extends com.zaldarex.jdbc.Driver {
}
