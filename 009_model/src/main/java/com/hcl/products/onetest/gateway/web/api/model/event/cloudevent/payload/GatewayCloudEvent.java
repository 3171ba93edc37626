/*
 * Adds no behaviour of its own: the constructor passes every CloudEvent attribute, plus an
 * EventUiExtensions instance as the extensions, unchanged to SimpleOTSEvent.
 */
package com.hcl.products.onetest.gateway.web.api.model.event.cloudevent.payload;

import com.hcl.onetest.common.event.onetest.EventType;
import com.hcl.onetest.common.event.onetest.SimpleOTSEvent;

import java.net.URI;
import java.time.Instant;
import java.util.UUID;

/**
 * An event the gateway sends, with its UI extensions.
 */
public class GatewayCloudEvent<T> extends SimpleOTSEvent<T> {

	public GatewayCloudEvent(UUID id, URI source, EventType type, String dataContentType, Instant time, T data,
			String subject, EventUiExtensions extensions) {
		super(id, source, type, dataContentType, time, data, subject, extensions);
	}
}
