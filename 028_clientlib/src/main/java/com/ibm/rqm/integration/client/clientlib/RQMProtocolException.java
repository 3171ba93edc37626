package com.ibm.rqm.integration.client.clientlib;

import java.net.ProtocolException;

/**
 * A request the server refused; the message tells the HTTP status code (and the response body, when
 * one was read).
 */
public class RQMProtocolException extends ProtocolException {

	/**
	 * Fixed serial version; change it only together with the serialized form.
	 */
	private static final long serialVersionUID = 1L;

	public RQMProtocolException(String message, int httpCode, String responseBody) {
		super(message);
	}
}
