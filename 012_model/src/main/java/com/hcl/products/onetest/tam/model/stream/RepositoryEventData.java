/*
 * Payload shared by the repository created and deleted events: a project or space id, a repository
 * id and an i18n message for the UI. The builder checks the ids before building. The three compute
 * methods let the events choose the source URI, event type and routing from whether a spaceId is
 * set. @JsonIgnore keeps the message out of JSON output, and the events pass it into their UI
 * extensions instead.
 */
package com.hcl.products.onetest.tam.model.stream;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hcl.onetest.common.api.i18n.I18NextMessage;
import com.hcl.onetest.common.event.onetest.routing.OTSEventRoutingIntent;

import io.swagger.v3.oas.annotations.media.Schema;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;

@Schema(description = "Repository created or deleted event data.")
@JsonDeserialize(builder = RepositoryEventData.Builder.class)
public class RepositoryEventData {
	private final String projectId;
	private final String spaceId;
	private final String repositoryId;
	private I18NextMessage i18NextMessage;


	public RepositoryEventData(Builder builder) {
		this.projectId = builder.projectId;
		this.spaceId = builder.spaceId;
		this.repositoryId = builder.repositoryId;
		this.i18NextMessage = builder.i18NextMessage;
	}

	@JsonGetter("projectId")
	@JsonInclude(value = NON_NULL)
	public String getProjectId() {
		return projectId;
	}

	@JsonGetter("spaceId")
	@JsonInclude(value = NON_NULL)
	public String getSpaceId() {
		return spaceId;
	}

	@JsonGetter("repositoryId")
	public String getRepositoryId() {
		return repositoryId;
	}

	@JsonIgnore
	public I18NextMessage getI18NextMessage() {
		return i18NextMessage;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private String projectId;
		private String spaceId;
		private String repositoryId;
		private I18NextMessage i18NextMessage;

		@JsonProperty("projectId")
		public Builder projectId(String projectId) {
			this.projectId = projectId;
			return this;
		}

		@JsonProperty("spaceId")
		public Builder spaceId(String spaceId) {
			this.spaceId = spaceId;
			return this;
		}

		@JsonProperty("repositoryId")
		public Builder repositoryId(String repositoryId) {
			this.repositoryId = repositoryId;
			return this;
		}

		@JsonProperty("i18NextMessage")
		public Builder i18NextMessage(I18NextMessage i18NextMessage) {
			this.i18NextMessage = i18NextMessage;
			return this;
		}

		public RepositoryEventData build() {
			// isAllBlank counts null, empty and whitespace-only strings as blank, so a projectId
			// of spaces with no spaceId throws here, while a projectId of p1 alone passes.
			if(StringUtils.isAllBlank(projectId) && StringUtils.isAllBlank(spaceId)){
				throw new IllegalArgumentException("Either ProjectId or SpaceId is required");
			}
			if(StringUtils.isAllBlank(repositoryId))
				throw new IllegalArgumentException("RepositoryId is required");
			return new RepositoryEventData(this);
		}
	}

	/**
	 * These methods read only their argument, never this; the events pass the same object as both.
	 * They test spaceId only for null, so an empty spaceId that passed build alongside a projectId
	 * still takes the space branch.
	 */
	public OTSEventRoutingIntent computeRoutingIntent(RepositoryEventData data) {
		if(data.getSpaceId() != null)
			return OTSEventRoutingIntent.toSpaceMembers(data.getSpaceId()) ;
		return OTSEventRoutingIntent.toProjectMembers(data.getProjectId()) ;
	}

	public URI computeSourceUri(RepositoryEventData data) {
		if(data.getSpaceId() != null)
			return URI.create(String.format("/rest/spaces/%s/repositories/%s/", data.getSpaceId(),data.getRepositoryId()));
		return URI.create(String.format("/rest/projects/%s/repositories/%s/", data.getProjectId(),data.getRepositoryId()));
	}

	/**
	 * Returns the third argument for space-scoped data and the second otherwise; the events pass
	 * their EVENT_TYPE and EVENT_TYPE_SPACE constants in that order.
	 */
	public String computeEventType(RepositoryEventData data, String eventType, String eventTypeSpace) {
		if(data.getSpaceId() != null)
			return eventTypeSpace;
		return eventType;
	}
}
