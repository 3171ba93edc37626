package com.hcl.products.test.it.dbgzagent.dap;

/**
 * A request to pdtdaas: its sequence number, type ("request") and command. Each request class
 * sets its command when created, so a handler that sets only type and seq still sends it.
 */
public abstract class DapRequest {
	private int seq;
	/**
	 * The constructor does not set this; it stays null until a handler sets it to "request".
	 */
	private String type;
	private String command;

	/**
	 * Each subclass passes its fixed command name here.
	 */
	protected DapRequest(String command) {
		this.command = command;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
