/*
 * Request whose command is set to "launch"; the caller fills the returned arguments object in
 * place.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapLaunchRequest extends DapRequest {
	private final DapLaunchArguments arguments = new DapLaunchArguments();

	public DapLaunchRequest() {
		super("launch");
	}

	public DapLaunchArguments getArguments() {
		return arguments;
	}
}
