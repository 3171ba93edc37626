/*
 * Request whose command is set to "attach"; the caller fills its one arguments object in place
 * through the getter.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapAttachRequest extends DapRequest {
	private final DapAttachArguments arguments = new DapAttachArguments();

	public DapAttachRequest() {
		super("attach");
	}

	public DapAttachArguments getArguments() {
		return arguments;
	}
}
