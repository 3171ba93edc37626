/*
 * Read side of a JDBC listener: it returns the recorded events and the log messages, each message
 * an immutable pairing of a level and its text.
 */
package com.hcl.products.test.it.dbgzagent;

import com.zaldarex.vie.comms.logger.Logger;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.List;

public interface JDBCListener {

	public static class LogMessage {
		private final Logger.LogEvent.Level level;
		private final String message;

		public LogMessage(Logger.LogEvent.Level level, String message) {
			this.level = level;
			this.message = message;
		}

		public Logger.LogEvent.Level getLevel() {
			return level;
		}

		public String getMessage() {
			return message;
		}
	}

	List<Proxy.JDBCRecordedEvent> getEvents();

	List<LogMessage> getLogMessages();

}
