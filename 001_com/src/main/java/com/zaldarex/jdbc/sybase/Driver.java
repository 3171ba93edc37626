package com.zaldarex.jdbc.sybase;

/**
 * A Driver instance encapsulates a JDBC driver to Sybase.
 *
 */
public class Driver extends com.zaldarex.jdbc.Driver {
}
