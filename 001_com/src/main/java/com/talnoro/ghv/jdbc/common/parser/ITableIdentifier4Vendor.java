package com.talnoro.ghv.jdbc.common.parser;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.ConnectionHandlerInterface;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;

import java.util.Set;

/**
 * Finds what one SQL statement refers to: its kind, its tables, sequences and called procedure.
 */
public interface ITableIdentifier4Vendor {

    /**
     * Statement kinds, as the callers test them: a SELECT is 1 (the kind pass-through auto-learns),
     * INSERT, UPDATE and DELETE are the DML kinds 2, 4 and 8, a CALL is 16.
     */
    int UNKNOWN = -1;
    /**
     * Each kind is its own bit, so callers test several at once: INSERT | UPDATE | DELETE is 14.
     * UNKNOWN is -1, all bits set, so check for it before masking.
     */
    int SELECT = 1;
    int INSERT = 2;
    int UPDATE = 4;
    int DELETE = 8;
    int CALL = 16;
    int DDL = 32;

    /**
     * @return true when the statement was understood; the getters then describe it
     */
    boolean parse(String sql, ConnectionHandlerInterface handler);

    /** One of the kinds above; UNKNOWN until a parse succeeds. */
    int getSQLStatementType();

    /** The procedure a CALL statement names, or null. */
    CalledProcedure getReferencedStoredProcedure();

    /** Every table the statement refers to, those of its subqueries included. */
    Set<IdentifiedTable> getReferencedTableList();

    /** The tables referred to inside subqueries. */
    Set<IdentifiedTable> getSubqueryTableList();

    /**
     * Sequences named by NEXT VALUE FOR or .NEXTVAL in the last parsed statement.
     */
    Set<IdentifiedTable> getReferencedSequenceList();

    /**
     * Looks for a subquery without parsing and without touching the results of parse.
     */
    boolean containSubquery(String sql);
}
