/*
 * Session event body holding a reason and the list of sessions it concerns, with unknown JSON keys
 * ignored.
 */
package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DapSessionEventBody 
{
	private String reason;
	private List<DapSession> sessions;
	
	public String getReason() {
		return reason;
	}
	
	public void setReason(String reason) {
		this.reason = reason;
	}

	public List<DapSession> getSessions() {
		return sessions;
	}

	public void setSessions(List<DapSession> sessions) {
		this.sessions = sessions;
	}	
	
	/**
	 * Appends to the existing list, which starts null, so setSessions or deserialization must
	 * supply a list first.
	 */
	public void addSession(DapSession session)
	{
		sessions.add(session);
	}
}
