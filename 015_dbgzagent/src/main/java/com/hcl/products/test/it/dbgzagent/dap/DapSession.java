/*
 * Read-only view of one session entry (id, status, user, uuid, program, mode), filled by Jackson
 * deserialization, which skips unknown keys; the class has no setters.
 */
package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DapSession 
{
	private int sessionId;
	private String status;
	private String user;
	private String uuid;
	private String program;
	private String mode;
	
	public int getSessionId() {
		return sessionId;
	}
	public String getStatus() {
		return status;
	}
	public String getUser() {
		return user;
	}
	public String getUuid() {
		return uuid;
	}
	public String getProgram() {
		return program;
	}
	public String getMode() {
		return mode;
	}	
}
