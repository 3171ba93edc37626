package com.talnoro.ghv.jdbc.common;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One column of a table as the database describes it.
 */
public class ColumnDefinition {

    /** Result sets and statements opened while reading a column's user-defined type, kept until they are closed. */
    public static final Map<ColumnDefinition, List<ResultSet>> resultSetMap = new ConcurrentHashMap<>();
    public static final Map<ColumnDefinition, List<Statement>> stmtMap = new ConcurrentHashMap<>();

    private final String name;
    private final boolean identity;
    private final Integer identityIncrementInterval;

    /**
     * @param identityIncrementInterval the identity step, or null when it is not known
     */
    public ColumnDefinition(String name, boolean identity, Integer identityIncrementInterval) {
        this.name = name;
        this.identity = identity;
        this.identityIncrementInterval = identityIncrementInterval;
    }

    public String getName() {
        return name;
    }

    public boolean isIdentity() {
        return identity;
    }

    public Integer getIdentityIncrementInterval() {
        return identityIncrementInterval;
    }
}
