package com.zaldarex.jdbc.config;

import com.talnoro.ghv.jdbc.common.Mode;

/**
 * What the driver is told to do with the connections to one database: the mode and the simulation
 * database to learn into or simulate from.
 */
public class DriverConfiguration {

    private final Mode mode;
    private final boolean autoLearn;
    private final String simulationDBUri;
    private final String simulationDBUsername;
    private final String simulationDBPassword;
    private final String simulationDBSchema;
    private final int maxRowCount;
    private final boolean restricted;
    private final boolean simulateProcedures;

    /**
     * @param autoLearn learn statements that simulation passes through to the real database
     * @param maxRowCount the most rows learned from one table; zero or less for no limit
     * @param restricted space simulated executes by the restricted interval
     * @param simulateProcedures answer stored procedure calls from what was learned of them
     */
    public DriverConfiguration(Mode mode, boolean autoLearn, String simulationDBUri, String simulationDBUsername,
            String simulationDBPassword, String simulationDBSchema, int maxRowCount, boolean restricted, boolean simulateProcedures) {
        this.mode = mode;
        this.autoLearn = autoLearn;
        this.simulationDBUri = simulationDBUri;
        this.simulationDBUsername = simulationDBUsername;
        this.simulationDBPassword = simulationDBPassword;
        this.simulationDBSchema = simulationDBSchema;
        this.maxRowCount = maxRowCount;
        this.restricted = restricted;
        this.simulateProcedures = simulateProcedures;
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
}
