/*
 * Creates a table and an SQL function in PostgreSQL through its own driver, then uses system
 * properties to point the driver configuration at URLs starting with jdbc:postgresql: and at an
 * in-memory Derby simulation database. The same parameterized query and function call run once in
 * LEARN mode and once in SIMULATE mode, and the two answers must match line for line. The
 * properties are cleared after the class, so later tests start with them unset.
 */
package com.zaldarex.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** PostgreSQL (its lower-case names, a function with a string input) learned into Derby, then simulated. */
class PostgresModesTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/jdbcexample?user=jdbcexample&password=jdbcexample";

    @AfterAll
    static void clearSettings() {
        // Removes the four settings the test sets, so a later test in the same JVM does not
        // inherit a mode or an include prefix.
        for (String setting : new String[] { "includes", "simulation.url", "simulateProcedures", "mode" }) {
            System.clearProperty("com.zaldarex.jdbc." + setting);
        }
    }

    @Test
    void simulateAnswersWhatLearnSaw() throws Exception {
        // Connects with the PostgreSQL driver directly, not through DriverManager, so the setup
        // reaches the real database whatever mode is configured.
        try (Connection real = new org.postgresql.Driver().connect(URL, new Properties()); Statement statement = real.createStatement()) {
            statement.execute("DROP TABLE IF EXISTS modes_stay");
            statement.execute("CREATE TABLE modes_stay (id serial PRIMARY KEY, guest text NOT NULL, room varchar(6), rate numeric(8,2))");
            // Room 12B holds Ada (id 1, rate 89.50) and Cy (id 3, rate 79.00), so the query yields
            // those two rows and the function returns 2.
            statement.execute("INSERT INTO modes_stay (guest, room, rate) VALUES ('Ada', '12B', 89.5), ('Bo', '7', 120), ('Cy', '12B', 79)");
            statement.execute("CREATE OR REPLACE FUNCTION modes_guests(room_no varchar) RETURNS bigint"
                    + " AS $$ SELECT count(*) FROM modes_stay WHERE room = room_no $$ LANGUAGE sql");
        }
        System.setProperty("com.zaldarex.jdbc.includes", "jdbc:postgresql:");
        System.setProperty("com.zaldarex.jdbc.simulation.url", "jdbc:derby:memory:pgmodes;create=true");
        System.setProperty("com.zaldarex.jdbc.simulateProcedures", "true");
        List<String> learned = stays("LEARN");
        assertEquals(List.of("1 Ada 89.50", "3 Cy 79.00", "2"), learned);
        assertEquals(learned, stays("SIMULATE"));
    }

    private static List<String> stays(String mode) throws Exception {
        // This is set before getConnection, so each call's connection sees its own mode.
        System.setProperty("com.zaldarex.jdbc.mode", mode);
        List<String> found = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(URL);
                PreparedStatement query = connection.prepareStatement("SELECT id, guest, rate FROM modes_stay WHERE room = ? ORDER BY id");
                CallableStatement call = connection.prepareCall("{? = call modes_guests(?)}")) {
            query.setString(1, "12B");
            ResultSet rows = query.executeQuery();
            while (rows.next()) {
                found.add(rows.getInt(1) + " " + rows.getString(2) + " " + rows.getString(3));
            }
            call.registerOutParameter(1, Types.BIGINT);
            call.setString(2, "12B");
            call.execute();
            found.add(String.valueOf(call.getLong(1)));
        }
        return found;
    }
}
