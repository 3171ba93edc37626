/*
 * Holds one priority level of a Jira instance as an immutable JSON value. Jackson builds it
 * through the annotated constructor, the getters write it back under the same property names, and
 * withInstance makes a rebound copy. Equality and hashing cover id, name and instance, so the same
 * id on two instances gives two distinct priorities.
 */
package com.hcl.products.onetest.gateway.web.api.model.defect.jira;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Schema(name = "jira-priority", description = "User-defined priority for issues created within a Jira instance")
public class JIRADefectPriority {
	private final String id;
	private final String name;
	private final JIRAInstance instance;

	@JsonCreator
	public JIRADefectPriority(@JsonProperty("id") @NotNull String priorityId,
			@JsonProperty("name") @NotNull String priorityName,
			@JsonProperty("instance") @NotNull JIRAInstance instance) {
		Objects.requireNonNull(priorityId, "id must not be null");
		Objects.requireNonNull(priorityName, "name must not be null");
		Objects.requireNonNull(instance, "instance must not be null");

		this.id = priorityId;
		this.name = priorityName;
		this.instance = instance;
	}

	@Schema(description = "Priorty level ID, assigned/managed by Jira", example = "42")
	@JIRAConstants.JiraID
	public String getId() {
		return id;
	}

	@NotBlank
	@JsonGetter("name")
	@Schema(description = "Priority level name", example = "Super Ultra High")
	public String getName() {
		return this.name;
	}

	@NotNull
	@JsonGetter("instance")
	@Schema(description = "Jira instance that priority level exists in")
	public JIRAInstance getInstance() {
		return instance;
	}

	@NotNull
	@JsonIgnore
	public JIRADefectPriority withInstance(@NotNull JIRAInstance instance) {
		return new JIRADefectPriority(this.id, this.name, instance);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name, instance);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// Comparing exact classes means a subclass object never equals a base object, even with
		// identical fields.
		if (getClass() != obj.getClass()) {
			return false;
		}

		JIRADefectPriority other = (JIRADefectPriority) obj;

		return Objects.equals(id, other.id) && Objects.equals(name, other.name)
				&& Objects.equals(instance, other.instance);
	}
}
