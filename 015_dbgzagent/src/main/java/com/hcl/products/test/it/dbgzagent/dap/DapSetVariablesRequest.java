/*
 * Request whose command is set to "setVariables"; the caller fills its one arguments object in
 * place through the getter.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapSetVariablesRequest extends DapRequest {
	private final DapSetVariablesArguments arguments = new DapSetVariablesArguments();

	public DapSetVariablesRequest() {
		super("setVariables");
	}

	public DapSetVariablesArguments getArguments() {
		return arguments;
	}
}
