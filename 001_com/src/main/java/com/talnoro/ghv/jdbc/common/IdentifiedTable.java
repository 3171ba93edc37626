/*
 * Immutable record of a table or sequence a statement names, with its alias and schema, either
 * possibly null. Equality and hash use all three fields, so one table under two aliases gives two
 * distinct keys.
 */
package com.talnoro.ghv.jdbc.common;

import java.util.Objects;

/**
 * A table (or sequence) a statement refers to, with the alias and schema the statement gives it.
 */
public class IdentifiedTable {

    private final String name;
    private final String alias;
    private final String schema;

    public IdentifiedTable(String name, String alias, String schema) {
        this.name = name;
        this.alias = alias;
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getSchema() {
        return schema;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IdentifiedTable)) {
            return false;
        }
        IdentifiedTable table = (IdentifiedTable) other;
        // Objects.equals counts two nulls as equal, so missing aliases or schemas still match.
        return Objects.equals(name, table.name) && Objects.equals(alias, table.alias) && Objects.equals(schema, table.schema);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, alias, schema);
    }

    @Override
    public String toString() {
        // Schema APP, name ORDERS and alias o give "APP.ORDERS o"; with no schema, "ORDERS o".
        return DbHelper.createFullDbPath(schema, name) + (alias == null ? "" : " " + alias);
    }
}
