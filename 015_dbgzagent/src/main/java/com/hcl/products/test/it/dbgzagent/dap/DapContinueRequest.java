/*
 * Request whose command is set to "continue"; the caller fills the returned arguments object in
 * place.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapContinueRequest extends DapRequest {
	private final DapContinueArguments arguments = new DapContinueArguments();

	public DapContinueRequest() {
		super("continue");
	}

	public DapContinueArguments getArguments() {
		return arguments;
	}
}
