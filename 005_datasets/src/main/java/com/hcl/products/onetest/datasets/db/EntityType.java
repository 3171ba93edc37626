package com.hcl.products.onetest.datasets.db;

/**
 * The kinds of database entity a data set can read, by the table type names JDBC metadata reports
 * (a type such as "BASE TABLE" matches TABLE).
 */
public enum EntityType {
    /**
     * Each type is the name matched against the table types JDBC metadata reports.
     */
    TABLE("TABLE"),
    VIEW("VIEW");

    private final String type;

    EntityType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
