/*
 * Stack trace arguments: the thread, the first frame to return and how many levels to return; each
 * int stays 0 until set.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapStackTraceArguments {
	private int threadId;
	private int startFrame;
	private int levels;

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public int getStartFrame() {
		return startFrame;
	}

	public void setStartFrame(int startFrame) {
		this.startFrame = startFrame;
	}

	public int getLevels() {
		return levels;
	}

	public void setLevels(int levels) {
		this.levels = levels;
	}
}
