/*
 * Disconnect arguments: whether to restart, which stays false until set.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapDisconnectArguments {
	private boolean restart;

	public boolean isRestart() {
		return restart;
	}

	public void setRestart(boolean restart) {
		this.restart = restart;
	}
}
