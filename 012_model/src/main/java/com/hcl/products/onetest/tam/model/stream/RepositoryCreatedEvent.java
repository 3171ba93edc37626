/*
 * Builds the event raised when a repository is created and leaves each payload-dependent choice to
 * RepositoryEventData. When the payload has a spaceId, the event type becomes EVENT_TYPE_SPACE and
 * both the source URI and the routing target the space; otherwise EVENT_TYPE and the project are
 * used. The UI extensions carry the payload's i18n message with USER category and INFO severity,
 * and the payload's projectId fills the slot where the deleted event passes null.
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

@Schema(description = "Represents an event generated when a repository is created.\n Data contains project and "
		+ "created repository details.")
@JsonTypeName(RepositoryCreatedEvent.EVENT_TYPE)
public class RepositoryCreatedEvent extends SimpleOTSEvent<RepositoryEventData> {
	public static final String EVENT_TYPE = "com.hcl.onetest.assets.repository.created";
	public static final String EVENT_TYPE_SPACE = "com.hcl.onetest.assets.space.repository.created";

	@JsonCreator
	public RepositoryCreatedEvent(@Data RepositoryEventData data) {
		// Every construction, including one made by Jackson, takes a new random UUID and the
		// current instant rather than values read from JSON.
		super(Generators.randomBasedGenerator().generate(), data.computeSourceUri(data),
				EventType.parse(data.computeEventType(data, EVENT_TYPE, EVENT_TYPE_SPACE)), "application/json", Instant.now(),
				data, data.getProjectId(),
				new EventUiExtensions(data.getI18NextMessage(), data.computeRoutingIntent(data), CategoryType.USER, SeverityType.INFO));
	}

	@Override
	@Schema(description = "Instant when repository creation is completed")
	@NotNull
	public Instant time() {
		return super.time();
	}

	@Override
	public String toString() {
		return toDefaultString();
	}
}
