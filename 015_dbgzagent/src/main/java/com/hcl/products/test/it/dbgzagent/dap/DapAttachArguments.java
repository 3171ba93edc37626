/*
 * Mutable argument object for an attach request: a user name plus three flags (all sessions,
 * session events, trace). Each flag starts false and is set on its own.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapAttachArguments {
	private String user;
	private boolean allSessions;
	private boolean useSessionEvents;
	private boolean trace;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public boolean isAllSessions() {
		return allSessions;
	}

	public void setAllSessions(boolean allSessions) {
		this.allSessions = allSessions;
	}

	public boolean isUseSessionEvents() {
		return useSessionEvents;
	}

	public void setUseSessionEvents(boolean useSessionEvents) {
		this.useSessionEvents = useSessionEvents;
	}

	public boolean isTrace() {
		return trace;
	}

	public void setTrace(boolean trace) {
		this.trace = trace;
	}
}
