/*
 * Carries the data of a space settings change (the space and the user recorded as createdBy) and
 * wraps it in a GatewayCloudEvent. Jackson builds instances through the annotated constructor,
 * with SpaceDeserializer reading the space. createCloudEvent derives the source URI, the subject
 * and the routing from the space id, so callers only pick the message and a Type_value. Type_value
 * maps each kind of update to its event type string and back.
 */
package com.hcl.products.onetest.gateway.web.api.model.event.cloudevent.payload;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.uuid.Generators;
import com.hcl.onetest.common.api.i18n.ParameterizedMessage;
import com.hcl.onetest.common.event.onetest.EventType;
import com.hcl.onetest.common.event.onetest.routing.OTSEventRoutingIntent;
import com.hcl.products.onetest.gateway.web.api.model.space.Space;
import com.hcl.products.onetest.gateway.web.api.model.space.SpaceDeserializer;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.Instant;

import javax.validation.constraints.NotEmpty;

import org.springframework.web.util.UriComponentsBuilder;

public class SpaceUpdatedEventData implements ISpaceData {

	@JsonProperty(value = "space", required = true)
	@JsonDeserialize(using = SpaceDeserializer.class)
	@NotEmpty
	private Space space;
	@JsonProperty(value = "createdBy", required = true)
	private String createdBy;

	@JsonCreator
	public SpaceUpdatedEventData(@JsonProperty("space") @JsonDeserialize(using = SpaceDeserializer.class) Space space,
			@JsonProperty("createdBy") String createdBy) {
		super();
		this.space = space;
		this.createdBy = createdBy;
	}

	@Override
	@Schema(required = true, description = "")
	@NotEmpty
	public Space getSpace() {
		return space;
	}

	@Schema(required = true, description = "")
	@NotEmpty
	public String getCreatedBy() {
		return createdBy;
	}

	public static GatewayCloudEvent<SpaceUpdatedEventData> createCloudEvent( SpaceUpdatedEventData event, ParameterizedMessage message, Type_value type ) {
		// Unlike the role event, routing is not passed in but always targets the members of the
		// event's own space. For space id 7 the source is "/rest/spaces/7", the subject "7", and
		// routing goes to members of "7"; a null space or id throws a NullPointerException.
		return new GatewayCloudEvent<>( Generators.randomBasedGenerator().generate(), UriComponentsBuilder.fromUriString( "/rest/spaces/{spaceId}" ).buildAndExpand( event.getSpace().getId() ).toUri(), EventType.parse(type.toString()),
				"application/json", Instant.now(), event, event.getSpace().getId().toString(), new EventUiExtensions( message, OTSEventRoutingIntent.toSpaceMembers( event.getSpace().getId().toString() ), CategoryType.USER, SeverityType.INFO ) );
	}

	/**
	 * Event types for space updates
	 */
	public enum Type_value {

		SLUG("com.hcl.onetest.gateway.space.updated.slug"), PUBLIC("com.hcl.onetest.gateway.space.updated.public"),
		PRIVATE("com.hcl.onetest.gateway.space.updated.private"),
		PERMISSIVE("com.hcl.onetest.gateway.space.updated.permissive"),
		RESTRICTIVE("com.hcl.onetest.gateway.space.updated.restrictive"),
		RENAMED("com.hcl.onetest.gateway.space.updated.rename");

		private Object value;

		private Type_value(Object value) {
			this.value = value;}

		@Override
		@JsonValue
		public String toString() {
			// As the @JsonValue, this dotted string is what Jackson writes for a constant, e.g.
			// RENAMED becomes "com.hcl.onetest.gateway.space.updated.rename".
			return String.valueOf(value);}

		@JsonCreator
		public static Type_value fromValue(String text) {
			// An exact, case-sensitive comparison against each constant's string; anything
			// unlisted, including null, throws IllegalArgumentException.
			for (Type_value b : Type_value.values()) {
				if (String.valueOf(b.value).equals(text)) {
					return b;}
			}
			throw new IllegalArgumentException("Unexpected value '" + text + "'"); }
	}
}
