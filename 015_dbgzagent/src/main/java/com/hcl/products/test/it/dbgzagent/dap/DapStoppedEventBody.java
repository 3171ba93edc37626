package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Stopped event body: why the thread stopped (entry, presql, postsql, exception) and which thread.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DapStoppedEventBody {
	/**
	 * Kept as the text pdtdaas sends. threadId names the thread for the requests that follow.
	 */
	private String reason;
	private int threadId;

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}
}
