/*
 * Holds the connection details, activity id, recording URL, filter and rit ID for one database
 * being recorded. Every field is set once in the constructor and only read afterwards.
 */
package com.hcl.products.test.it.dbgzagent;

import com.zaldarex.vie.comms.logger.Logger;

import java.text.MessageFormat;

public class DatabaseRecorder {

	private String databaseURL;
	private String databaseUser;
	private String databasePassword;
	private String activityId;
	private String recordingURL;
	private AgentFilter agentFilter;
	private String ritID;

	public DatabaseRecorder(String databaseURL, String databaseUser, String databasePassword, String activityId,
			String recordingURL, AgentFilter agentFilter, String ritID) {
		this.databaseURL = databaseURL;
		this.databaseUser = databaseUser;
		this.databasePassword = databasePassword;
		this.activityId = activityId;
		this.recordingURL = recordingURL;
		this.agentFilter = agentFilter;
		this.ritID = ritID;
   	}

	public String getDatabaseURL() {
		return databaseURL;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getRecordingURL() {
		return recordingURL;
	}

	public String getDatabaseUser() {
		return databaseUser;
	}

	public String getDatabasePassword() {
		return databasePassword;
	}

	public String getRitID() {
		return ritID;
	}

	/**
	 * Returns the agentFilter associated with this DatabaseRecorder.
	 *
	 * <p>
	 * The {@code agentFilter} provides information about the agent's associated
	 * Filter.  This information may be helpful for some agent processing.
	 * </p>
	 *
	 * @return The agent's Filter
	 */
	public AgentFilter getAgentFilter() {
		return agentFilter;
	}

	public void emitNotification(Logger.LogEvent.Level level, String message, Throwable t){
		// Forwards to DB2ConnectionHandler's static notifier under this recorder's activity id.
		DB2ConnectionHandler.emitNotification(activityId, level, message, t);
	}

	@Override
	public String toString() {
		// Needs a non-null agentFilter, since its filter id is read.
		return MessageFormat.format("[{0}] [{1}]actId=[{2}] filId=[{3}]", //$NON-NLS-1$
				ritID,
				databaseURL,
				activityId,
				agentFilter.getFilterId()
				);
	}

}
