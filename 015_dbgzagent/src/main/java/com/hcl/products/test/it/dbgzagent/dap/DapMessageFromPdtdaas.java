package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Any message from pdtdaas: a response (command, request_seq, success) or an event (event). The
 * body is kept as a JSON tree; its toString() is the JSON text the handlers read into the body
 * type of the command or event.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DapMessageFromPdtdaas {
	private String type;
	/**
	 * Named exactly after the JSON field, so Jackson maps it without an annotation. It carries the
	 * seq of the request being answered.
	 */
	private int request_seq;
	/**
	 * Stays false for events, which carry no success field.
	 */
	private boolean success;
	private String command;
	private String event;
	/**
	 * Kept as a tree because its shape depends on the command or event; handlers convert it
	 * afterwards.
	 */
	private JsonNode body;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getRequest_seq() {
		return request_seq;
	}

	public void setRequest_seq(int request_seq) {
		this.request_seq = request_seq;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public JsonNode getBody() {
		return body;
	}

	public void setBody(JsonNode body) {
		this.body = body;
	}
}
