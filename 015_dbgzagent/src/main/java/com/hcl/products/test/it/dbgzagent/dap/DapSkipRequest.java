/*
 * Request whose command is set to "skip"; the caller fills the returned arguments object in place.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapSkipRequest extends DapRequest {
	private final DapSkipArguments arguments = new DapSkipArguments();

	public DapSkipRequest() {
		super("skip");
	}

	public DapSkipArguments getArguments() {
		return arguments;
	}
}
