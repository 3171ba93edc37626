package com.hcl.products.test.it.dbgzagent.dap;

/**
 * Skip request argument: the thread whose SQL call is skipped.
 */
public class DapSkipArguments {
	/**
	 * Stays 0 until the caller sets the thread.
	 */
	private int threadId;

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}
}
