/*
 * Makes sure a single managed JDBC driver is bootstrapped and, on request, placed ahead of the
 * other drivers known to java.sql.DriverManager. registerDriver is the entry point. Under a
 * class-wide lock, it runs the agent bootstrap and the driver-manager setup at most once each,
 * tracked by two static flags. configureDriverManager first checks the jdbc.drivers system
 * property. It then reorders DriverManager's list: it takes out every driver found before the
 * managed one, registers the managed driver if it was absent, and registers the taken-out drivers
 * again behind it.
 */
package com.talnoro.gotno.jdbc;

import com.zaldarex.jdbc.Driver;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
* In order to have a managed Driver instance receive Connection requests from the Driver Manager
* registration with the DriverManager must be the first operation performed during managed
* class loading.
*
*/
public final class DriverRegistrationHook
{
    private static final String JDBC_DRIVERS = "jdbc.drivers";

    private static final String DRIVER_CLASS = Driver.class.getName();

    private static final Logger logger = LoggerFactory.getLogger(DriverRegistrationHook.class.getName());

    /**
     * Both flags are guarded by the synchronized registerDriver. Each flag is set before its step
     * runs, so a step that throws is not attempted again on a later call.
     */
    private static boolean hasInitialized = false;
    private static boolean hasSetupDriverManager = false;

    public static synchronized void registerDriver(boolean setupDriverManager) throws SQLException
    {
        try
        {
            if (!hasInitialized)
            {
                hasInitialized = true;
                logger.log(Level.INFO, "Green Hat JDBC Driver class loaded");
                logger.log(Level.DEBUG, "Green Hat JDBC Driver setup driver manager: " + setupDriverManager);

                DriverConfigurationFactory.getAgent().bootstrap();
            }

            // This step does not depend on the bootstrap flag. A first call with false followed by
            // a later call with true still configures the driver manager once.
            if (setupDriverManager && !hasSetupDriverManager)
            {
                hasSetupDriverManager = true;

                configureDriverManager();
            }
        }
        catch (SQLException e)
        {
            // Each handler logs and rethrows the same object, so callers see the original
            // exception type unchanged.
            logger.log(Level.ERROR, e, "Caught SQLException during initialization");
            throw e;
        }
        catch (RuntimeException e)
        {
            logger.log(Level.ERROR, e, "Caught exception during initialization");
            throw e;
        }
        catch (Error e)
        {
            logger.log(Level.ERROR, e, "Caught error during initialization");
            throw e;
        }
    }

    public static void configureDriverManager()
    {
        String firstDriver = System.getProperty(JDBC_DRIVERS);
        // The property holds a colon-separated class list, and only its first entry is compared.
        // For example, "com.zaldarex.jdbc.Driver:a.B" yields "com.zaldarex.jdbc.Driver" and
        // produces no warning.
        if (firstDriver != null && firstDriver.contains(":"))
        {
            firstDriver = firstDriver.split(":")[0];
        }
        // An unset property (null) also fails this test. A mismatch is only reported, and the
        // reordering below still runs.
        if (!DRIVER_CLASS.equals(firstDriver))
        {
            String message = "The Green Hat JDBC Driver class is not the first class in the JDBC drivers list. "
                + "Some database connections may not be intercepted by the driver. "
                + "Please ensure that the jdbc.drivers JVM property begins with com.zaldarex.jdbc.Driver.\n"
                + "The current jdbc.drivers value is " + System.getProperty(JDBC_DRIVERS);
            logger.log(Level.ERROR, message);
            System.err.println(message);
        }

        // Grab the registered drivers that we can find
        boolean found = false;
        // Holds the drivers taken out ahead of the managed one, in enumeration order, so they can
        // be put back after it.
        List<java.sql.Driver> extracted = new ArrayList<>();
        Enumeration<java.sql.Driver> drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements())
        {
            java.sql.Driver driver = drivers.nextElement();
            // The loop stops at the first managed instance and leaves it and every later driver in
            // place.
            if (driver instanceof Driver)
            {
                found = true;
                break;
            }
            else
            {
                try
                {
                    // A driver is added to the list only after a successful deregistration. A
                    // driver that cannot be removed keeps its place ahead of the managed one.
                    DriverManager.deregisterDriver(driver);
                    extracted.add(driver);
                }
                catch (SQLException e)
                {
                    logger.log(Level.WARNING, "Failed to deregister driver: %s", driver);
                }
            }
        }

        if (!found)
        {
            try
            {
                // Reached only when no managed instance was enumerated, so a second one is never
                // registered.
                DriverManager.registerDriver(new Driver());
            }
            catch (SQLException e)
            {
                logger.log(Level.ERROR, e, "Failed to register Green Hat JDBC Driver");
            }
        }

        // Restore the extracted
        for (java.sql.Driver driver : extracted)
        {
            try
            {
                // Registering again appends each driver after the managed one, keeping their
                // original relative order.
                DriverManager.registerDriver(driver);
            }
            catch (SQLException e)
            {
                logger.log(Level.WARNING, "Failed to register driver %s", driver);
            }
        }
    }

    private DriverRegistrationHook()
    {
        // not instantiable
    }
}
