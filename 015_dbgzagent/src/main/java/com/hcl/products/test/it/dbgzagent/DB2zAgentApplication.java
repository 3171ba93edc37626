/*
 * Starts the agent as an Equinox application. It first reloads the java.util.logging
 * configuration, then looks for registration.xml at the classpath root or under the
 * eclipse.home.location directory. It builds a DB2zAgentImpl with that location, applies the
 * startup arguments and starts it. A shutdown hook stops the agent whenever the JVM ends,
 * including after the System.exit calls that follow a failed start.
 */
package com.hcl.products.test.it.dbgzagent;

import com.zaldarex.vie.comms.proxy.util.ProxyRegistrationException;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.logging.LogManager;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Entry point for the DB2 for z/OS agent application.
 */
public class DB2zAgentApplication implements IApplication {
	private static final String ECLIPSE_HOME_LOCATION = "eclipse.home.location";
	private static final String REGISTRATION_XML = "registration.xml";
	private static final String RIT_CONTROL_PORT_PROPERTY = "com.ibm.rational.rit.proxy.lifecycle.port";
	private static final int RIT_CONTROL_TERMINATION_BYTE = 99;
	private static final Object exit = new Object();
	private static Logger logger = null;



	@Override
	public Object start(IApplicationContext context) throws Exception {
		// Runs before the logger field is assigned, so the logger is created only after the
		// logging configuration has been reloaded.
		reinitialzeJUL();
		logger = LoggerFactory.getLogger(DB2zAgentApplication.class);

		// Determine location of registration.xml; it stays null when neither source is available
		URL resourcePath  = DB2zAgentApplication.class.getResource("/" + REGISTRATION_XML);
		String configLocation = null;
		if (resourcePath != null) {
			configLocation = resourcePath.toString();
		} else if (System.getProperty(ECLIPSE_HOME_LOCATION) != null) {
			configLocation = System.getProperty(ECLIPSE_HOME_LOCATION) + "/" + REGISTRATION_XML;
		}

		DB2zAgentImpl db2zAgent = new DB2zAgentImpl(configLocation);

		// Handle startup arguments passed into agent
		@SuppressWarnings("unchecked")
		Map<String, Object> argMap = (Map<String, Object>)context.getArguments();
		String[] args = (String[])argMap.get(IApplicationContext.APPLICATION_ARGS);
		for (String arg: args) {
			// The match is case-insensitive, and any other argument is ignored.
			if (arg.equalsIgnoreCase("skipProcessings")) {
				db2zAgent.setSkipProcessing(true);
			}
		}

		// Stop the agent when the JVM shuts down
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				db2zAgent.stop();
			}
		}));

		// A failure in host lookup, proxy registration or I/O ends the JVM with status -1. An
		// interruption stops the agent and exits with 0, so stop runs twice: once here and once
		// more in the shutdown hook that System.exit triggers.
		try {
			db2zAgent.start();
		} catch (UnknownHostException e) {
			logger.log(Level.ERROR, e, GHMessages.Main_5);
			logger.log(Level.ERROR, GHMessages.Main_6);
			System.exit(-1);
		} catch (ProxyRegistrationException e) {
			logger.log(Level.ERROR, e, GHMessages.Main_7);
			logger.log(Level.ERROR, GHMessages.Main_8);
			System.exit(-1);
		} catch (IOException e) {
			logger.log(Level.ERROR, e, GHMessages.Main_9);
			e.printStackTrace();
			logger.log(Level.ERROR, GHMessages.Main_10);
			System.exit(-1);
		} catch (InterruptedException e) {
			logger.log(Level.INFO, GHMessages.Main_11);
			e.printStackTrace();
			db2zAgent.stop();
			System.exit(0);
		}

		return IApplication.EXIT_OK;
	}

	/**
	 * Left empty because the agent is stopped by the shutdown hook or by the interruption branch
	 * of start.
	 */
	@Override
	public void stop() {
	}

	/**
	 * Setting the config class property before readConfiguration makes LogManager instantiate that
	 * class to configure logging. A failure is printed and startup continues.
	 */
	private static void reinitialzeJUL() {
		System.setProperty("java.util.logging.config.class", "com.ibm.greenhat.logging.jul.LoggingConfig");

		try {
			LogManager.getLogManager().readConfiguration();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
