/*
 * Request whose command is set to "variables"; the caller fills the returned arguments object in
 * place.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapVariablesRequest extends DapRequest {
	private final DapVariablesArguments arguments = new DapVariablesArguments();

	public DapVariablesRequest() {
		super("variables");
	}

	public DapVariablesArguments getArguments() {
		return arguments;
	}
}
