/*
 * Immutable value pairing an instance id with its base URI. Jackson builds it through the
 * annotated constructor and writes it back through the two getters. Null parts are refused on
 * construction, and equality and hashing both cover id and url, so equal instances can serve as
 * map keys.
 */
package com.hcl.products.onetest.gateway.web.api.model.defect.jira;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.net.URI;
import java.util.Objects;

import javax.validation.constraints.NotNull;

/**
 * Immutable Jira server the defect integration talks to.
 */
@Schema(name = "jira-instance", description = "A Jira instance")
public class JIRAInstance {

	private final String id;
	private final URI url;

	@JsonCreator
	public JIRAInstance(@JsonProperty("id") @NotNull String id, @JsonProperty("url") @NotNull URI url) {
		// The NotNull marks only describe the contract; these checks enforce it by throwing
		// NullPointerException with the given message.
		Objects.requireNonNull(id, "id must not be null");
		Objects.requireNonNull(url, "url must not be null");
		this.id = id;
		this.url = url;
	}

	@JsonGetter("id")
	public String getId() {
		return id;
	}

	@JsonGetter("url")
	public URI getUrl() {
		return url;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, url);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		JIRAInstance other = (JIRAInstance) obj;
		return Objects.equals(id, other.id) && Objects.equals(url, other.url);
	}
}
