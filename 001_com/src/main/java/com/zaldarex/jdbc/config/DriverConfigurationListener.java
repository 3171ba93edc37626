package com.zaldarex.jdbc.config;

/**
 * Told the configuration of a database when it starts listening and whenever it changes.
 */
public interface DriverConfigurationListener {

    /**
     * @param configuration the configuration now in force, or null when there is none
     */
    void configurationUpdated(DriverConfiguration configuration);
}
