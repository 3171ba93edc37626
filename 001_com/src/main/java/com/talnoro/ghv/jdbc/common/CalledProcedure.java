package com.talnoro.ghv.jdbc.common;

/**
 * The stored procedure a CALL statement names.
 */
public class CalledProcedure {

    private final String schema;
    private final String name;
    private final boolean returnExpected;

    /**
     * @param schema the schema, or null when the call does not name one
     * @param name the procedure name
     * @param returnExpected true for the {? = call ...} form, whose first placeholder is the return value
     */
    public CalledProcedure(String schema, String name, boolean returnExpected) {
        this.schema = schema;
        this.name = name;
        this.returnExpected = returnExpected;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public boolean isReturnExpected() {
        return returnExpected;
    }

    @Override
    public String toString() {
        // Gives schema.name, or the bare name when the schema is null or empty; whether a return
        // value is expected does not show.
        return DbHelper.createFullDbPath(schema, name);
    }
}
