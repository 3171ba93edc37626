package com.hcl.products.onetest.datasets.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a shared logger for use by the data set engine and specific implementations of IDataSetConverter where needed.
 * 
 *
 */
public final class DatasetsLogger {
	/**
	 * Throws so that even reflective instantiation fails; only the static logger is meant to be
	 * used.
	 */
	private DatasetsLogger() {
		throw new IllegalStateException("Utility class");
	}
	private static final Logger LOGGER = LoggerFactory.getLogger(DatasetsLogger.class.getName());

	public static final Logger getLogger() {
		return LOGGER;
	}
	
}
