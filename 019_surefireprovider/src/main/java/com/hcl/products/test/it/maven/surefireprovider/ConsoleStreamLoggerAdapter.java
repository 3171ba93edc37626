/*
 * Writes logged lines to a Surefire console stream, each prefixed with a debug tag and the simple
 * name of the logging class.
 */
package com.hcl.products.test.it.maven.surefireprovider;

import com.zaldarex.comms.controllers.runtests.LoggerAdapter;

import org.apache.maven.surefire.report.ConsoleStream;

class ConsoleStreamLoggerAdapter implements LoggerAdapter {
	private final ConsoleStream consoleStream;

	ConsoleStreamLoggerAdapter(ConsoleStream consoleStream) {
		this.consoleStream = consoleStream;
	}

	@Override
	public void log(Class loggerClass, String line) {
		consoleStream.println("[DEBUG] " + loggerClass.getSimpleName() + " " + line);
	}
}
