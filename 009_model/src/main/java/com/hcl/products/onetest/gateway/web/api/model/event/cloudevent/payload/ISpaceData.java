package com.hcl.products.onetest.gateway.web.api.model.event.cloudevent.payload;

import com.hcl.products.onetest.gateway.web.api.model.space.Space;

/**
 * Payload of an event about a space.
 */
public interface ISpaceData {

	/**
	 * The space this event payload is about.
	 */
	Space getSpace();
}
