package com.talnoro.ghv.jdbc.common;

/**
 * The report a statement learn action hands to its copy tasks.
 */
public class SimpleReport implements JDBCReport {

    /** The copy tasks report their failures themselves, so a report that is handed back tells of success. */
    @Override
    public String getSummaryMessage() {
        // This is always the same text, whatever was copied.
        return "Statement learned";
    }
}
