package com.hcl.products.onetest.datasets.service.api.util;

import com.hcl.products.onetest.datasets.util.DatasetsLogger;

import org.slf4j.Logger;

/**
 * Logging utility class for datasets that uses a common logger used for other
 * datasets modules.
 */
public class LoggerUtil {

	private LoggerUtil() {
		// Utility classes should not have public constructors.
		throw new IllegalStateException("Tried to instantiate utility class.");
	}

	public static final Logger log = DatasetsLogger.getLogger();

	/**
	 * Logs the context of a failed operation followed by the exception.
	 * 
	 * @param e
	 */
	public static void logError(Exception e, String operation, String projid, String datasetid, String cursorid) {
		// The context goes out as its own entry before the exception, so the ids stay readable
		// even when the stack trace that follows is long.
		log.error("The datasets service encountered an error.\n" + "Project: {}\n" + "Dataset: {}\n"
				+ "Cursor: {}\n" + "Operation: {}\n", projid, datasetid, cursorid, operation);
		log.error(e.getMessage(), e);
	}

	/**
	 * The shorter overloads fill each id the caller lacks with "N/A", so every entry keeps the
	 * same four labelled fields.
	 */
	public static void logError(Exception e, String operation, String projid, String datasetid) {
		logError(e, operation, projid, datasetid, "N/A");
	}

	public static void logError(Exception e, String operation, String projid) {
		logError(e, operation, projid, "N/A", "N/A");
	}

	public static void logError(Exception e, String operation) {
		logError(e, operation, "N/A", "N/A", "N/A");
	}
}
