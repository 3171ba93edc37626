/*
 * Request whose command is set to "initialize"; the caller fills the returned arguments object in
 * place.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapInitializeRequest extends DapRequest {
	private final DapInitializeArguments arguments = new DapInitializeArguments();

	public DapInitializeRequest() {
		super("initialize");
	}

	public DapInitializeArguments getArguments() {
		return arguments;
	}
}
