/*
 * Request whose command is set to "terminate"; the caller fills the returned arguments object in
 * place.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapTerminateRequest extends DapRequest {
	private final DapTerminateArguments arguments = new DapTerminateArguments();

	public DapTerminateRequest() {
		super("terminate");
	}

	public DapTerminateArguments getArguments() {
		return arguments;
	}
}
