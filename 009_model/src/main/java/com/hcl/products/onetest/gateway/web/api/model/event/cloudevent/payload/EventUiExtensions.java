/*
 * Carries the UI parts of an event: the message, routing intent, category and severity. Each is
 * set once in the constructor and exposed through a named getter. JsonInclude NON_NULL leaves any
 * null part out of the JSON instead of writing it as null. GatewayCloudEvent hands an instance to
 * its superclass as the event's extensions.
 */
package com.hcl.products.onetest.gateway.web.api.model.event.cloudevent.payload;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.hcl.onetest.common.api.i18n.ParameterizedMessage;
import com.hcl.onetest.common.event.onetest.routing.OTSEventRoutingIntent;

/**
 * CloudEvent extensions that tell the UI how to show an event and to whom.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EventUiExtensions {

	private final ParameterizedMessage message;
	private final OTSEventRoutingIntent routing;
	private final CategoryType category;
	private final SeverityType severity;

	/**
	 * No argument is checked, so any part may be null and is then left out of the output.
	 */
	public EventUiExtensions(ParameterizedMessage message, OTSEventRoutingIntent routing, CategoryType category,
			SeverityType severity) {
		this.message = message;
		this.routing = routing;
		this.category = category;
		this.severity = severity;
	}

	@JsonGetter("message")
	public ParameterizedMessage getMessage() {
		return message;
	}

	@JsonGetter("routing")
	public OTSEventRoutingIntent getRouting() {
		return routing;
	}

	@JsonGetter("category")
	public CategoryType getCategory() {
		return category;
	}

	@JsonGetter("severity")
	public SeverityType getSeverity() {
		return severity;
	}
}
