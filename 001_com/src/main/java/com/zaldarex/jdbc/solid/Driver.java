package com.zaldarex.jdbc.solid;

/**
 * A Driver instance encapsulates a JDBC driver to Solid.
 *
 */
public class Driver extends com.zaldarex.jdbc.Driver {
}
