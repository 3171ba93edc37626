package com.zaldarex.jdbc.config;

import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.Mode;
import com.zaldarex.vie.comms.logger.Logger.LogEvent;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Configuration agent that reads the driver's settings from system properties, each read when it is
 * needed: {@value #PREFIX}mode (INACTIVE, LEARN, VALIDATE, SIMULATE; default INACTIVE),
 * includes and excludes (comma-separated URL prefixes), simulation.url, simulation.user,
 * simulation.password, simulation.schema, autoLearn, maxRowCount, restricted,
 * simulateProcedures, passthru with passthru.tables, passthru.dml and passthru.procedures (each
 * true unless set false) and passthru.emptyResultTables (comma-separated). Every connection takes the settings in force when it is made. Reports and
 * recorded statements go to the log.
 */
public class SettingsAgent implements DriverConfigurationAgent {

    public static final String PREFIX = "com.zaldarex.jdbc.";

    private static final Logger log = LoggerFactory.getLogger(SettingsAgent.class.getName());

    @Override
    public void bootstrap() {
        // Reads the properties once, just for this log line; connections read them again when they
        // are made.
        log.log(Level.INFO, "Driver configuration from system properties: mode %s, includes %s, excludes %s", readConfiguration().getMode(),
                getIncludes(), getExcludes());
    }

    @Override
    public Collection<String> getIncludes() {
        return list("includes");
    }

    @Override
    public Collection<String> getExcludes() {
        return list("excludes");
    }

    @Override
    public void log(String url, LogEvent.Level level, String message, Throwable thrown, String sql, JDBCReport report) {
        Level logLevel;
        // Any other level goes to TRACE.
        switch (level) {
        case ERROR:
            logLevel = Level.ERROR;
            break;
        case WARN:
            logLevel = Level.WARNING;
            break;
        case INFO:
            logLevel = Level.INFO;
            break;
        case DEBUG:
            logLevel = Level.DEBUG;
            break;
        default:
            logLevel = Level.TRACE;
            break;
        }
        // The SQL is appended only when given; the report is not logged here.
        log.log(logLevel, thrown, "%s: %s%s", url, message, sql == null ? "" : " (SQL: " + sql + ")");
    }

    /** System properties are not watched, so the listener is told only the configuration they give now. */
    @Override
    public void addListener(String key, DriverConfigurationListener listener) {
        listener.configurationUpdated(readConfiguration());
    }

    /**
     * addListener kept nothing, so there is nothing to remove.
     */
    @Override
    public void removeListener(String key, DriverConfigurationListener listener) {
    }

    @Override
    public void sendNotification(String url, List<Proxy.JDBCRecordedEvent.Builder> events) {
        for (Proxy.JDBCRecordedEvent.Builder event : events) {
            // An event with no SQL is an update result, logged by its count.
            log.log(Level.DEBUG, "%s: statement %s %s", url, event.getStatementId(),
                    event.hasSqlStatement() ? event.getSqlStatement() : "update count " + event.getUpdateCount());
        }
    }

    /** The configuration the system properties give now. */
    public DriverConfiguration readConfiguration() {
        // The mode is trimmed and upper-cased, so " learn" works. An unknown mode name throws
        // IllegalArgumentException, and a non-numeric maxRowCount throws NumberFormatException.
        // parseBoolean gives false for anything but "true" in any case, so passthru.tables=yes
        // turns that setting off.
        return new DriverConfiguration(Mode.valueOf(setting("mode", Mode.INACTIVE.name()).trim().toUpperCase()),
                Boolean.parseBoolean(setting("autoLearn", "false")), setting("simulation.url", null), setting("simulation.user", null),
                setting("simulation.password", null), setting("simulation.schema", null), Integer.parseInt(setting("maxRowCount", "0")),
                Boolean.parseBoolean(setting("restricted", "false")), Boolean.parseBoolean(setting("simulateProcedures", "false")),
                Boolean.parseBoolean(setting("passthru", "false")), Boolean.parseBoolean(setting("passthru.tables", "true")),
                Boolean.parseBoolean(setting("passthru.dml", "true")), Boolean.parseBoolean(setting("passthru.procedures", "true")),
                list("passthru.emptyResultTables"));
    }

    private static String setting(String name, String defaultValue) {
        return System.getProperty(PREFIX + name, defaultValue);
    }

    private static List<String> list(String name) {
        String value = setting(name, null);
        // Null when the property is unset, which the includes and excludes contracts read as every
        // URL and as none. A property set to only commas or blanks gives an empty list, not null.
        if (value == null) {
            return null;
        }
        List<String> prefixes = new ArrayList<>();
        // "a, ,b " gives [a, b].
        for (String prefix : value.split(",")) {
            if (!prefix.trim().isEmpty()) {
                prefixes.add(prefix.trim());
            }
        }
        return prefixes;
    }
}
