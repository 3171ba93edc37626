package com.talnoro.ghv.jdbc.common;

/**
 * The outcome of learning a statement, shared by the tasks that copy tables, rows and sequences.
 */
public interface JDBCReport {

    /** One line telling what the learning did. */
    String getSummaryMessage();
}
