/*
 * Request whose command is set to "disconnect"; the caller fills the returned arguments object in
 * place.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapDisconnectRequest extends DapRequest {
	private final DapDisconnectArguments arguments = new DapDisconnectArguments();

	public DapDisconnectRequest() {
		super("disconnect");
	}

	public DapDisconnectArguments getArguments() {
		return arguments;
	}
}
