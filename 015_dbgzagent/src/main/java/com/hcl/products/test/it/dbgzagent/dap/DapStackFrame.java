package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One stack frame; its id names the frame in a scopes request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DapStackFrame {
	/**
	 * Other frame fields are ignored; only the id is kept.
	 */
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
