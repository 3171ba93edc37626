/*
 * Collects recorded JDBC events and log messages in memory, each list behind its own lock. The
 * getters return copies, so callers never see later changes.
 */
package com.hcl.products.test.it.dbgzagent;

import com.talnoro.ghv.jdbc.common.DriverConstants;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class InMemoryListener implements JDBCListener {

	private final List<Proxy.JDBCRecordedEvent> events = new ArrayList<>();
	private final List<LogMessage> logMessages = new ArrayList<>();

	/**
	 * Every builder is built into an event, but each one whose type is not SQL also adds an error
	 * log message naming that type. The two locks are taken one after the other, never nested.
	 */
	public void notify(List<Proxy.JDBCRecordedEvent.Builder> builders) {
		for (Proxy.JDBCRecordedEvent.Builder builder : builders) {
			if (!builder.getType().equals(Proxy.JDBCRecordedEvent.Type.SQL)) {
				// This add runs under the logMessages lock, like log().
				synchronized (logMessages) {
					logMessages.add(new LogMessage(DriverConstants.LOG_ERROR_TYPE,
							MessageFormat.format(GHMessages.InMemoryListener_0, builder.getType())));
				}
			}
		}
		synchronized (events) {
			for (Proxy.JDBCRecordedEvent.Builder builder : builders) {
				events.add(builder.build());
			}
		}
	}

	public void log(LogMessage message) {
		synchronized (logMessages) {
			logMessages.add(message);
		}
	}

	@Override
	public List<Proxy.JDBCRecordedEvent> getEvents() {
		synchronized (events) {
			return new ArrayList<>(events);
		}
	}

	@Override
	public List<LogMessage> getLogMessages() {
		synchronized (logMessages) {
			return new ArrayList<>(logMessages);
		}
	}

}
