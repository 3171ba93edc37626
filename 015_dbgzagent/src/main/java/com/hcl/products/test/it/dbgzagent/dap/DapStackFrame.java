package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One stack frame; its id names the frame in a scopes request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DapStackFrame {
	private int id;
	private String name;
	private DapStackFrameSource source;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DapStackFrameSource getSource() {
		return source;
	}

	public void setSource(DapStackFrameSource source) {
		this.source = source;
	}
}
