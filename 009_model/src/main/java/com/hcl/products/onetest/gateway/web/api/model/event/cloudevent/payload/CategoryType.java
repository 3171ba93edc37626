package com.hcl.products.onetest.gateway.web.api.model.event.cloudevent.payload;

/**
 * Category of an event shown in the UI.
 */
public enum CategoryType {
	/**
	 * USER is the only category an event can carry.
	 */
	USER;
}
