package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;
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
     * The type fields are set only by the full constructor. With the three-argument one, dataType
     * stays 0, which no case of TableHelper.columnType matches, so a null type name reaches the
     * target's mapping.
     */
    private int dataType;
    private String typeName;
    private int size;
    private int scale;

    /**
     * @param identityIncrementInterval the identity step, or null when it is not known
     */
    public ColumnDefinition(String name, boolean identity, Integer identityIncrementInterval) {
        this.name = name;
        this.identity = identity;
        this.identityIncrementInterval = identityIncrementInterval;
    }

    /**
     * A column of the given JDBC type, for a table the driver creates (see
     * TableHelper.getTableCreationSQL); an identity increment of 0 makes no identity column. The
     * connection, vendor and URL name the database the column is described from.
     */
    public ColumnDefinition(String name, int dataType, String typeName, int size, int scale, int identityIncrementInterval,
            Connection connection, VendorSupport vendor, String url) {
        // An increment of 0 means no identity column and leaves the interval null rather than 0.
        // Any other value, negative too, makes an identity column with that step: 1 gives an
        // identity column stepping by 1.
        this(name, identityIncrementInterval != 0, identityIncrementInterval != 0 ? identityIncrementInterval : null);
        this.dataType = dataType;
        this.typeName = typeName;
        this.size = size;
        this.scale = scale;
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

    /** The column's type in the target database. */
    public String getColumnType(VendorSupport target) {
        return TableHelper.columnType(dataType, typeName, size, scale, target);
    }
}
