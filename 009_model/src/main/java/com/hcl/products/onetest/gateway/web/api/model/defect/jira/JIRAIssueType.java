/*
 * Models a user-defined Jira issue type as an immutable JSON value tied to the instance it belongs
 * to. Jackson creates it through the constructor, which requires id, name and instance and turns a
 * null description into an empty string. withInstance copies the type onto another instance.
 * equals and hashCode both use all four fields, so equal objects always hash alike.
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
import javax.validation.constraints.Size;

@Schema(name = "jira-issue-type", description = "User-defined type for issue(s) created in a Jira instance")
public class JIRAIssueType {

	private final String id;
	private final String name;
	private final String description;
	private final JIRAInstance instance;

	/**
	 * The id, name and instance checks throw NullPointerException when the object is built,
	 * whether Jackson or plain code calls the constructor. The description is not checked here and
	 * is handled below.
	 */
	@JsonCreator
	public JIRAIssueType(@JsonProperty("id") @NotNull String id, @JsonProperty("name") @NotNull String name,
			@JsonProperty("description") @NotNull String description,
			@JsonProperty("instance") @NotNull JIRAInstance instance) {
		Objects.requireNonNull(id, "ID must not be null");
		Objects.requireNonNull(name, "name must not be null");
		Objects.requireNonNull(instance, "instance must not be null");

		this.id = id;
		this.name = name;
		// Objects.toString replaces null with "". For example, {"description": null}, or a body
		// with no description, gives "", so getDescription never returns null. Such a type then
		// equals one whose description was sent as an empty string.
		this.description = Objects.toString(description, "");
		this.instance = instance;
	}

	@Schema(description = "ID of issue type", example = "42")
	@JIRAConstants.JiraID
	public String getId() {
		return id;
	}

	@NotBlank
	@Size(min = 1, message = "Type name must have at least one character")
	@JsonGetter("name")
	@Schema(description = "Name of issue type, user-defined", example = "RFC")
	public String getName() {
		return this.name;
	}

	@NotNull
	@JsonGetter("description")
	@Schema(description = "Human-friendly description of the issue type, user-defined", example = "Request For Comment")
	public String getDescription() {
		return description;
	}

	@NotNull
	@JsonGetter("instance")
	@Schema(description = "Jira instance within which type exists")
	public JIRAInstance getInstance() {
		return this.instance;
	}

	@NotNull
	@JsonIgnore
	public JIRAIssueType withInstance(@NotNull JIRAInstance instance) {
		// The copy goes back through the constructor, so its checks run again and the description
		// stays normalized.
		return new JIRAIssueType(this.id, this.name, this.description, instance);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name, description, instance);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		JIRAIssueType other = (JIRAIssueType) obj;

		return Objects.equals(description, other.description) && Objects.equals(id, other.id)
				&& Objects.equals(name, other.name) && Objects.equals(instance, other.instance);
	}

}
