package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Stack trace response body: the frames of the stopped thread, the top one first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DapStackTraceResponseBody {
	/**
	 * Null when the response body has no stackFrames field.
	 */
	private List<DapStackFrame> stackFrames;

	public List<DapStackFrame> getStackFrames() {
		return stackFrames;
	}

	public void setStackFrames(List<DapStackFrame> stackFrames) {
		this.stackFrames = stackFrames;
	}
}
