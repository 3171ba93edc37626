/*
 * Passes each logged line to every adapter that delegates() returns, in iteration order, so
 * subclasses only supply the list.
 */
package com.hcl.products.test.it.maven.surefireprovider;

import com.zaldarex.comms.controllers.runtests.LoggerAdapter;

public abstract class AggregateLoggerAdapter implements LoggerAdapter {

	protected abstract Iterable<LoggerAdapter> delegates();

	@Override
	public void log(Class loggerClass, String line) {
		for (LoggerAdapter delegate : delegates()) {
			delegate.log(loggerClass, line);
		}
	}
}
