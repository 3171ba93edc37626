/*
 * Request whose command is set to "scopes"; the caller fills the returned arguments object in
 * place.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapScopesRequest extends DapRequest {
	private final DapScopesArguments arguments = new DapScopesArguments();

	public DapScopesRequest() {
		super("scopes");
	}

	public DapScopesArguments getArguments() {
		return arguments;
	}
}
