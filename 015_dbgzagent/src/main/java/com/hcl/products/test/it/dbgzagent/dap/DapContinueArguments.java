/*
 * Continue arguments: the thread to resume, which stays 0 until set.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapContinueArguments {
	private int threadId;

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}
}
