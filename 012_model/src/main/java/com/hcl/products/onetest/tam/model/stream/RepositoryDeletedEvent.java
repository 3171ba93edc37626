/*
 * Builds the event raised when a repository is deleted. It mirrors the created event except for
 * its type names and for passing null where that event passes the project id. A payload with a
 * spaceId gets EVENT_TYPE_SPACE plus a space-based source URI and routing; otherwise EVENT_TYPE
 * and the project are used. The UI extensions carry the payload's i18n message with USER category
 * and INFO severity.
 */
package com.hcl.products.onetest.tam.model.stream;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.uuid.Generators;
import com.hcl.onetest.common.event.cloudevents.serialization.jackson.annotation.Data;
import com.hcl.onetest.common.event.onetest.EventType;
import com.hcl.onetest.common.event.onetest.SimpleOTSEvent;
import com.hcl.products.onetest.gateway.web.api.model.event.cloudevent.payload.CategoryType;
import com.hcl.products.onetest.gateway.web.api.model.event.cloudevent.payload.EventUiExtensions;
import com.hcl.products.onetest.gateway.web.api.model.event.cloudevent.payload.SeverityType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.Instant;

import javax.validation.constraints.NotNull;

@Schema(description = "Represents an event generated when a repository is deleted.\n Data contains project and "
		+ "deleted repository details.")
@JsonTypeName(RepositoryDeletedEvent.EVENT_TYPE)
public class RepositoryDeletedEvent extends SimpleOTSEvent<RepositoryEventData> {

	public static final String EVENT_TYPE = "com.hcl.onetest.assets.repository.deleted";
	public static final String EVENT_TYPE_SPACE = "com.hcl.onetest.assets.space.repository.deleted";


	@JsonCreator
	public RepositoryDeletedEvent(@Data RepositoryEventData data) {
		// A new random UUID and the current instant are taken on each construction, so an event
		// read back from JSON does not keep the id or time it was written with.
		super(Generators.randomBasedGenerator().generate(), data.computeSourceUri(data),
				EventType.parse(data.computeEventType(data, EVENT_TYPE, EVENT_TYPE_SPACE)), "application/json", Instant.now(),
				data, null,
				new EventUiExtensions(data.getI18NextMessage(),data.computeRoutingIntent(data), CategoryType.USER, SeverityType.INFO));
	}

	@Override
	@Schema(description = "Instant when repository deletion is completed")
	@NotNull
	public Instant time() {
		return super.time();
	}

	@Override
	public String toString() {
		return toDefaultString();
	}
}
