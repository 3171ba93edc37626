package com.hcl.products.onetest.gateway.web.api.model.event.cloudevent.payload;

/**
 * Severity of an event shown in the UI.
 */
public enum SeverityType {
	/**
	 * INFO is the only severity an event can carry.
	 */
	INFO;
}
