/*
 * Sends java.util.logging records to an Eclipse log. Each published record becomes a Status whose
 * plug-in id is the logger name and whose severity is mapped from the record's level.
 */
package com.ibm.rational.test.lt.server.impl;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class EclipseLogHandler extends Handler {

	private final ILog log;

	public EclipseLogHandler(ILog log) {
		super();
		this.log = log;
	}

	@Override
	public void publish(LogRecord record) {
		IStatus status = new Status(toSeverity(record.getLevel()), record.getLoggerName(), record.getMessage());
		log.log(status);
	}

	/**
	 * Levels at or above SEVERE map to ERROR, levels at or above WARNING map to WARNING, and all
	 * lower levels, such as FINE, map to INFO.
	 */
	private static int toSeverity(Level level) {
		if(level.intValue() >=  Level.SEVERE.intValue()) {
			return IStatus.ERROR;
		} else if(level.intValue() >=  Level.WARNING.intValue()) {
			return IStatus.WARNING;
		} else {
			return IStatus.INFO;
		}
	}

	@Override
	public void flush() {
		// Nothing to do.
	}

	@Override
	public void close() {
		// Nothing to do.
	}

}
