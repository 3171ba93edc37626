/*
 * Immutable value naming a project by id and key, together with the JIRAInstance that holds it.
 * Jackson builds it through the annotated constructor, which refuses null parts, and reads it out
 * through the getters. Equality covers all three fields, so the same key on two different
 * instances gives unequal projects.
 */
package com.hcl.products.onetest.gateway.web.api.model.defect.jira;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.constraints.NotNull;

/**
 * Immutable project of one Jira instance.
 */
@Schema(name = "jira-project", description = "A project of a Jira instance")
public class JIRAProject {

	private final String id;
	private final String key;
	private final JIRAInstance instance;

	@JsonCreator
	public JIRAProject(@JsonProperty("id") @NotNull String id, @JsonProperty("key") @NotNull String key,
			@JsonProperty("instance") @NotNull JIRAInstance instance) {
		Objects.requireNonNull(id, "id must not be null");
		Objects.requireNonNull(key, "key must not be null");
		Objects.requireNonNull(instance, "instance must not be null");
		this.id = id;
		this.key = key;
		this.instance = instance;
	}

	/**
	 * JiraID makes a validator require the id to be non-blank digits; the constructor does not
	 * check this, so an id such as "ABC" is built and fails only when it is validated.
	 */
	@JIRAConstants.JiraID
	@JsonGetter("id")
	public String getId() {
		return id;
	}

	@JsonGetter("key")
	public String getKey() {
		return key;
	}

	@JsonGetter("instance")
	public JIRAInstance getInstance() {
		return instance;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, key, instance);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		JIRAProject other = (JIRAProject) obj;
		return Objects.equals(id, other.id) && Objects.equals(key, other.key) && Objects.equals(instance, other.instance);
	}
}
