package com.ibm.rqm.integration.client.clientlib;

import java.util.logging.Level;

/**
 * The library's log, written through java.util.logging under the package's name: debug goes at
 * FINE, info at INFO and error at SEVERE.
 */
public class Logger {

	public static final Logger Log = new Logger();

	/**
	 * One JUL logger named after the package, so the whole library's output is tuned under that
	 * one name; debug lines appear only when FINE is enabled.
	 */
	private final java.util.logging.Logger log = java.util.logging.Logger.getLogger(Logger.class.getPackage().getName());

	public void debug(String message) {
		log.fine(message);
	}

	public void info(String message) {
		log.info(message);
	}

	public void error(String message) {
		log.severe(message);
	}

	public void error(String message, Throwable t) {
		log.log(Level.SEVERE, message, t);
	}
}
