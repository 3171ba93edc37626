package com.hcl.products.onetest.gateway.web.api.model.stream;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Message on the project-delete stream: the id of the deleted project.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectDeletedEvent {

	/**
	 * Null when the message has no "id". Other members of the stream message are ignored.
	 */
	private final String id;

	@JsonCreator
	public ProjectDeletedEvent(@JsonProperty("id") String id) {
		this.id = id;
	}

	@JsonProperty("id")
	public String getId() {
		return id;
	}
}
