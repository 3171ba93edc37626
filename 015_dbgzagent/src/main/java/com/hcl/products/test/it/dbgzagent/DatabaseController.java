package com.hcl.products.test.it.dbgzagent;

import com.zaldarex.vie.comms.logger.Logger;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.text.MessageFormat;

/**
 * Holds the activity, URL and filter for one intercepted database. The activity can be replaced
 * later through setActivity.
 */
public class DatabaseController {

	private Proxy.JDBCActivity activity;
	private String databaseURL;
	private AgentFilter agentFilter;
	private String ritID;

	private boolean junitMode = false;

	public DatabaseController(Proxy.JDBCActivity activity, String databaseURL, AgentFilter agentFilter, String ritID) {
		this.activity = activity;
		this.databaseURL = databaseURL;
		this.agentFilter = agentFilter;
		this.ritID = ritID;
	}

	public Proxy.JDBCActivity getActivity() {
		return activity;
	}

	public String getDatabaseURL() {
		return databaseURL;
	}

	/**
	 * junitMode indicates that this controller is being used from
	 * a JUnit test
	 * @return boolean junitMode
	 */
	public boolean isJunitMode() {
		return junitMode;
	}

	/**
	 * Sets junitMode to indicate that this controller is being used from
	 * a JUnit test
	 * @param junitMode
	 */
	public void setJunitMode(boolean junitMode) {
		this.junitMode = junitMode;
	}

	public String getRitID() {
		return ritID;
	}

	public void setActivity(Proxy.JDBCActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the agentFilter associated with this DatabaseController.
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
		// Notifications are dropped silently while there is no activity or the activity has no id.
		if (activity != null && activity.getId() != null){
			DB2ConnectionHandler.emitNotification(activity.getId(), level, message, t);
		}
	}

	@Override
	public String toString() {
		// Throws if the activity or the filter is null.
		return MessageFormat.format("[{0}] [{1}] mode={2} actId=[{3}] filId=[{4}]", //$NON-NLS-1$
				ritID,
				databaseURL,
				activity.getMode().name(),
				activity.getId(),
				agentFilter.getFilterId()
				);
	}

}
