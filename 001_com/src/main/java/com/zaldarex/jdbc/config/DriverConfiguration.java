package com.zaldarex.jdbc.config;

import com.talnoro.ghv.jdbc.common.Mode;

import java.util.Collection;

/**
 * What the driver is told to do with the connections to one database: the mode and the simulation
 * database to learn into or simulate from.
 */
public class DriverConfiguration {

    /**
     * Every field is set once in the constructor and there are no setters, so a new configuration
     * means a new object.
     */
    private final Mode mode;
    private final boolean autoLearn;
    /**
     * The simulation URL, user, password and schema may be null: SettingsAgent gives null when a
     * property is unset, and Agent when the stub leaves the field empty.
     */
    private final String simulationDBUri;
    private final String simulationDBUsername;
    private final String simulationDBPassword;
    private final String simulationDBSchema;
    private final int maxRowCount;
    private final boolean restricted;
    private final boolean simulateProcedures;
    private final boolean passthru;
    private final boolean passthruTables;
    private final boolean passthruDML;
    private final boolean passthruProcedures;
    private final Collection<String> emptyResultTables;

    /**
     * @param autoLearn learn statements that simulation passes through to the real database
     * @param maxRowCount the most rows learned from one table; zero or less for no limit
     * @param restricted space simulated executes by the restricted interval
     * @param simulateProcedures answer stored procedure calls from what was learned of them
     * @param passthru let simulated statements go through to the real database by the rules below
     * @param passthruTables pass through a select naming a table the simulation database lacks
     * @param passthruDML pass through an insert, update or delete naming a table the simulation database lacks
     * @param passthruProcedures pass through a call of a procedure the simulation database has not learned
     * @param emptyResultTables tables whose selects go to the real database when the simulation finds no row; null for none
     */
    public DriverConfiguration(Mode mode, boolean autoLearn, String simulationDBUri, String simulationDBUsername,
            String simulationDBPassword, String simulationDBSchema, int maxRowCount, boolean restricted, boolean simulateProcedures,
            boolean passthru, boolean passthruTables, boolean passthruDML, boolean passthruProcedures, Collection<String> emptyResultTables) {
        this.mode = mode;
        this.autoLearn = autoLearn;
        this.simulationDBUri = simulationDBUri;
        this.simulationDBUsername = simulationDBUsername;
        this.simulationDBPassword = simulationDBPassword;
        this.simulationDBSchema = simulationDBSchema;
        this.maxRowCount = maxRowCount;
        this.restricted = restricted;
        this.simulateProcedures = simulateProcedures;
        this.passthru = passthru;
        this.passthruTables = passthruTables;
        this.passthruDML = passthruDML;
        this.passthruProcedures = passthruProcedures;
        // The caller's collection is kept as given, not copied, so later changes to it show
        // through getEmptyResultTables.
        this.emptyResultTables = emptyResultTables;
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isAutoLearn() {
        return autoLearn;
    }

    public String getSimulationDBUri() {
        return simulationDBUri;
    }

    public String getSimulationDBUsername() {
        return simulationDBUsername;
    }

    public String getSimulationDBPassword() {
        return simulationDBPassword;
    }

    public String getSimulationDBSchema() {
        return simulationDBSchema;
    }

    public int getMaxRowCount() {
        return maxRowCount;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isSimulateProcedures() {
        return simulateProcedures;
    }

    public boolean isPassthru() {
        return passthru;
    }

    public boolean isPassthruTables() {
        return passthruTables;
    }

    public boolean isPassthruDML() {
        return passthruDML;
    }

    public boolean isPassthruProcedures() {
        return passthruProcedures;
    }

    public Collection<String> getEmptyResultTables() {
        return emptyResultTables;
    }
}
