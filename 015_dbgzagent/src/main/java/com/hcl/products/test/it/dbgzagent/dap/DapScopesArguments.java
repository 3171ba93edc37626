/*
 * Carries the single frame id whose scopes are requested.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapScopesArguments 
{
	private int frameId;

	public int getframeId() {
		return frameId;
	}

	public void setFrameId(int frameId) {
		this.frameId = frameId;
	}

}
