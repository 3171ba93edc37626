package com.talnoro.ghv.jdbc.common.parser;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.ConnectionHandlerInterface;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;

import java.util.List;

/**
 * Finds what one SQL statement refers to: its kind, its tables, sequences and called procedure.
 */
public interface ITableIdentifier4Vendor {

    /** Statement kinds; UPDATE is tested as a bit. */
    int UNKNOWN = -1;
    int INSERT = 1;
    int SELECT = 2;
    int UPDATE = 4;
    int DELETE = 8;
    int DDL = 16;
    int CALL = 32;

    /**
     * @return true when the statement was understood; the getters then describe it
     */
    boolean parse(String sql, ConnectionHandlerInterface handler);

    /** One of the kinds above; UNKNOWN until a parse succeeds. */
    int getSQLStatementType();

    /** The procedure a CALL statement names, or null. */
    CalledProcedure getReferencedStoredProcedure();

    /** Every table the statement refers to, those of its subqueries included. */
    List<IdentifiedTable> getReferencedTableList();

    /** The tables referred to inside subqueries. */
    List<IdentifiedTable> getSubqueryTableList();

    List<IdentifiedTable> getReferencedSequenceList();

    boolean containSubquery(String sql);
}
