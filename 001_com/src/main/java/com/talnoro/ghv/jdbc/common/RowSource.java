package com.talnoro.ghv.jdbc.common;

/**
 * Represents a source of rows.
 *
 */
public interface RowSource {

    /**
     * @return the number of columns
     * @throws Exception
     */
    int getColumnCount() throws Exception;

    /**
     * @return the names of the columns, this should be the same length as the count
     * @throws Exception
     */
    Iterable<String> getColumnNames() throws Exception;

    /** Gets the JDBC type names of the columns - this may be null if not supported by the source
     *
     * @return the types
     * @throws Exception
     */
    Iterable<String> getColumnJDBCDataTypeNames() throws Exception;

    /** Gets the JDBC type sizes of the columns - this may be null if not supported by the source
     *
     * @return the sizes
     * @throws Exception
     */
    public default Iterable<Integer> getColumnJDBCDataTypeSizes() throws Exception {
        return null;
    }

    /**
     * @return if the source expects to supply the JDBC type names of the columns
     */
    boolean canSupplyColumnJDBCDataTypeNames();

    /**
     * @return true if there is a another row
     * @throws Exception
     */
    boolean hasNext() throws Exception;

    /**
     * @return then iterable for the next row
     */
    Iterable<?> getNext() throws Exception;

    /**
     * Closes this down, releases any used resources
     * @throws Exception
     */
    void close() throws Exception;

}
