/*
 * Checks how SQLParameterExpander writes recorded setter calls into the placeholders of an SQL
 * text as literals, and what happens when there are more calls than placeholders.
 */
package com.talnoro.gotno.jdbc.fsm.learn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;

import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.Test;

class SQLParameterExpanderTest {

    @Test
    void writesEachParameterInItsPlaceholder() throws Exception {
        // The calls are listed out of order and position 3 is never set, so expansion goes by each
        // call's parameter index.
        List<RecordedInvocation> calls = List.of(
                new RecordedInvocation(PreparedStatement.class.getMethod("setString", int.class, String.class), new Object[] { 2, "O'Brien" }),
                new RecordedInvocation(PreparedStatement.class.getMethod("setInt", int.class, int.class), new Object[] { 1, 5 }),
                new RecordedInvocation(PreparedStatement.class.getMethod("setNull", int.class, int.class), new Object[] { 4, Types.VARCHAR }),
                new RecordedInvocation(PreparedStatement.class.getMethod("setBytes", int.class, byte[].class),
                        new Object[] { 5, new byte[] { 0x0a, (byte) 0xff } }));
        SQLParameterExpander expander = new SQLParameterExpander("INSERT INTO T VALUES (?, ?, ?, ?, ?)", calls, null);
        // Traced: placeholder 1 takes 5, placeholder 2 takes 'O''Brien' with its quote doubled,
        // placeholder 3 stays '?', placeholder 4 becomes NULL, and placeholder 5 takes the two
        // bytes as hex 0x0aff.
        assertEquals("INSERT INTO T VALUES (5, 'O''Brien', ?, NULL, 0x0aff)", expander.getExpandedSQL());
    }

    @Test
    void leavesTheSQLAloneOncePlaceholdersRunOut() throws Exception {
        java.lang.reflect.Method setObject = PreparedStatement.class.getMethod("setObject", int.class, Object.class);
        List<RecordedInvocation> calls = List.of(new RecordedInvocation(setObject, new Object[] { 1, "why?" }),
                new RecordedInvocation(setObject, new Object[] { 2, 5 }), new RecordedInvocation(setObject, new Object[] { 3, 6 }));
        // With one placeholder, calls 2 and 3 are dropped, and the '?' inside the inserted 'why?'
        // is not taken as a placeholder.
        assertEquals("VALUES ('why?')", new SQLParameterExpander("VALUES (?)", calls, null).getExpandedSQL());
    }

    @Test
    void quotesANationalString() throws Exception {
        List<RecordedInvocation> calls = List.of(new RecordedInvocation(
                PreparedStatement.class.getMethod("setNString", int.class, String.class), new Object[] { 1, "O'Brien" }));
        assertEquals("VALUES ('O''Brien')", new SQLParameterExpander("VALUES (?)", calls, null).getExpandedSQL());
    }
}
