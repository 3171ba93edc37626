package com.ibm.rqm.integration.client.clientlib;

import java.net.ProtocolException;

/**
 * A request the server refused: carries the HTTP status code and the response body (null when none
 * was read).
 */
public class RQMProtocolException extends ProtocolException {

	private static final long serialVersionUID = 1L;

	private final int httpCode;
	private final String responseBody;

	public RQMProtocolException(String message, int httpCode, String responseBody) {
		super(message);
		this.httpCode = httpCode;
		this.responseBody = responseBody;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
