package com.hcl.products.test.it.dbgzagent.dap;

/**
 * The configurationDone request carries no arguments.
 */
public class DapConfigurationDoneRequest extends DapRequest {

	public DapConfigurationDoneRequest() {
		// The command is fixed, and no arguments object is sent.
		super("configurationDone");
	}
}
