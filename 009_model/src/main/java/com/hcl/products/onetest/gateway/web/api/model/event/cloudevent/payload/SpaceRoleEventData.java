/*
 * Carries the data of a space role or membership event (the space, who accepted, which user it
 * concerns and the role) and wraps it in a GatewayCloudEvent. Jackson builds instances only
 * through the annotated constructor, with SpaceDeserializer reading the space. createCloudEvent
 * takes the event's source URI and subject from the space id and its type string from the chosen
 * Type_value. It attaches the caller's message and routing with user category and info severity.
 * Type_value maps each constant to its event type string in both directions.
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
import com.hcl.products.onetest.gateway.web.api.model.RoleType;
import com.hcl.products.onetest.gateway.web.api.model.space.Space;
import com.hcl.products.onetest.gateway.web.api.model.space.SpaceDeserializer;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.Instant;

import javax.validation.constraints.NotEmpty;

import org.springframework.web.util.UriComponentsBuilder;

public class SpaceRoleEventData implements ISpaceData {

	@JsonProperty(value = "space", required = true)
	@JsonDeserialize(using = SpaceDeserializer.class)
	@NotEmpty
	private Space space;
	@JsonProperty(value = "acceptedBy", required = true)
	private String acceptedBy;
	@JsonProperty(value = "forUserId", required = true)
	private String forUserId;
	@JsonProperty(value = "role", required = true)
	private RoleType role;

	@JsonCreator
	public SpaceRoleEventData(
			@JsonProperty("space") @JsonDeserialize(using = SpaceDeserializer.class) Space space,
			@JsonProperty("acceptedBy") String acceptedBy, @JsonProperty("forUserId") String forUserId,
			@JsonProperty("role") RoleType role) {
		super();
		this.space = space;
		this.acceptedBy = acceptedBy;
		this.forUserId = forUserId;
		this.role = role;
	}

	@Override
	@Schema(required = true, description = "")
	@NotEmpty

	public Space getSpace() {
		return space;
	}

	@Schema(required = true, description = "")
	@NotEmpty
	public String getAcceptedBy() {
		return acceptedBy;
	}

	@Schema(required = true, description = "")
	@NotEmpty
	public String getForUserId() {
		return forUserId;
	}

	@Schema(required = true, description = "")
	@NotEmpty
	public RoleType getRoleAccepted() {
		return role;
	}

	public static GatewayCloudEvent<SpaceRoleEventData> createCloudEvent( SpaceRoleEventData event,
																			 ParameterizedMessage message,
																			 OTSEventRoutingIntent routing, Type_value type  ) {
		// Each call makes a new random UUID and takes the current instant, so two calls never
		// yield the same id; event.getSpace() and its id must be non-null or this throws a
		// NullPointerException. For a space id of 42 the source becomes "/rest/spaces/42" and the
		// subject "42".
		return new GatewayCloudEvent<>(Generators.randomBasedGenerator().generate(),
				UriComponentsBuilder.fromUriString("/rest/spaces/{spaceId}").buildAndExpand(event.getSpace().getId()).toUri(),
				EventType.parse(type.toString()), "application/json", Instant.now(),
				event, event.getSpace().getId().toString(),
				new EventUiExtensions( message, routing, CategoryType.USER, SeverityType.INFO ));
	}

	/**
	 * Event types for space role changes
	 */
	public enum Type_value {

		ACCEPTED("com.hcl.onetest.gateway.space.role.request.accepted"), REQUEST("com.hcl.onetest.gateway.space.role.request"),
		REJECTED( "com.hcl.onetest.gateway.space.role.request.rejected"),DELETED( "com.hcl.onetest.gateway.space.member.role.deleted"),
		ADDED( "com.hcl.onetest.gateway.space.member.role.added"), MEMBER_DELETED("com.hcl.onetest.gateway.space.member.deleted"),
		MEMBER_ADDED("com.hcl.onetest.gateway.space.member.added");

		/**
		 * Every constant passes a String here, and both toString and fromValue compare through
		 * String.valueOf.
		 */
		private Object value;

		private Type_value(Object value) {
			this.value = value;
		}

		@Override
		@JsonValue
		public String toString() {
			return String.valueOf(value);
		}

		@JsonCreator
		public static Type_value fromValue(String text) {
			// Linear scan with an exact, case-sensitive match; null or any unlisted text matches
			// nothing and reaches the exception, e.g. "Unexpected value 'null'".
			for (Type_value b : Type_value.values()) {
				if (String.valueOf(b.value).equals(text)) {
					return b;
				}
			}
			throw new IllegalArgumentException("Unexpected value '" + text + "'");
		}
	}
}
