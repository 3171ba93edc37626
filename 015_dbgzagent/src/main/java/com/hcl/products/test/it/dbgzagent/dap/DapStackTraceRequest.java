/*
 * Request whose command is set to "stackTrace"; the caller fills the returned arguments object in
 * place.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapStackTraceRequest extends DapRequest {
	private final DapStackTraceArguments arguments = new DapStackTraceArguments();

	public DapStackTraceRequest() {
		super("stackTrace");
	}

	public DapStackTraceArguments getArguments() {
		return arguments;
	}
}
