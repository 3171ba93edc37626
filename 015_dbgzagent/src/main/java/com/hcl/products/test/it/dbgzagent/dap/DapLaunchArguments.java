/*
 * Mutable bean of launch arguments, filled through its setters by whoever builds a
 * DapLaunchRequest. The strings stay null and the two flags stay false until set. No setter checks
 * its value, so any combination is accepted, including leaving every field unset.
 */
package com.hcl.products.test.it.dbgzagent.dap;

/**
 * Launch request arguments: which sessions and processes pdtdaas should stop for, and its options.
 */
public class DapLaunchArguments {
	/**
	 * type, request and name are free text here; nothing in this class ties them to the command of
	 * the enclosing request.
	 */
	private String type;
	private String request;
	private String name;
	private String sessionId;
	private String process;
	private boolean terminateAndAbend;
	private boolean trace;
	private String debugServer;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public boolean isTerminateAndAbend() {
		return terminateAndAbend;
	}

	public void setTerminateAndAbend(boolean terminateAndAbend) {
		this.terminateAndAbend = terminateAndAbend;
	}

	public boolean isTrace() {
		return trace;
	}

	public void setTrace(boolean trace) {
		this.trace = trace;
	}

	public String getDebugServer() {
		return debugServer;
	}

	public void setDebugServer(String debugServer) {
		this.debugServer = debugServer;
	}
}
