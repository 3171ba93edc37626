package com.talnoro.ghv.jdbc.common;

import com.zaldarex.vie.comms.logger.Logger.LogEvent;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * What the SQL side needs from the handler of one application connection: its mode, its real and
 * simulation connections, and a way to report to the virtualisation server.
 */
public interface ConnectionHandlerInterface {

    /** The key under which the connection's configuration and learned state are kept. */
    String getKey();

    String getVirtualDBSchema();

    /** The schema the real database gives names that name none, once learning has worked it out; else null. */
    String getRealDefaultSchema();

    Mode getMode();

    /** The most rows copied from one table while learning; zero or less means no limit. */
    int getMaxRowCount();

    /** The connection's own connection to the real database, opened on first use. */
    Connection getRealConnection() throws SQLException;

    /** The connection's own connection to the simulation database, opened on first use. */
    Connection getVirtualConnection() throws SQLException;

    /** A new connection to the real database for a worker, which closes it. */
    Connection getRealConnectionForWorker() throws SQLException;

    /** A new connection to the simulation database for a worker, which closes it. */
    Connection getVirtualConnectionForWorker() throws SQLException;

    /** A new connection to the simulation database outside any XA transaction, which the caller closes. */
    Connection getNonXAVirtualConnectionForWorker() throws SQLException;

    /**
     * Reports to the virtualisation server at one of the DriverConstants levels. The longer forms
     * also carry the throwable and the SQL text it concerns.
     */
    void emitNotification(LogEvent.Level type, String message);

    void emitNotification(LogEvent.Level type, String message, Throwable thrown);

    void emitNotification(LogEvent.Level type, String message, Throwable thrown, String sql);
}
