/*
 * Represents a version defined in a Jira project as an immutable JSON value, with its project
 * nested under "jira-project". Jackson constructs it through the annotated constructor and
 * serializes it through the getters. withJIRAProject rebinds a copy to another project. equals and
 * hashCode use the same four fields, which keeps hash-based collections consistent.
 */
package com.hcl.products.onetest.gateway.web.api.model.defect.jira;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Schema(name = "jira-project-version", description = "[User-defined] project version entry. Defined by and managed within a Jira instance, required for issue integration")
public class JIRAProjectVersion {

	private final String id;
	private final String name;
	private final String description;
	private final JIRAProject project;

	@JsonCreator
	public JIRAProjectVersion(@JsonProperty("id") @NotBlank String id, @JsonProperty("name") @NotNull String name,
			@JsonProperty("description") @NotNull String description,
			@JsonProperty("jira-project") @NotNull JIRAProject project) {
		Objects.requireNonNull(id, "id must not be null");
		Objects.requireNonNull(name, "name must not be null");
		Objects.requireNonNull(project, "project must not be null");

		this.id = id;
		this.name = name;
		this.description = description;
		this.project = project;
	}

	@Schema(description = "Project version ID", example = "204")
	@JIRAConstants.JiraID
	public String getId() {
		return id;
	}

	@NotBlank
	@Schema(description = "Name of project version", example = "2020 Edition 10.1.48091")
	@JsonGetter("name")
	public String getName() {
		return name;
	}

	@NotNull
	@JsonGetter("description")
	@Schema(description = "Description of a project version, user-defined", example = "Version 10.1.48091 of the 2020 Edition, EU SKU")
	public String getDescription() {
		return description;
	}

	@NotNull
	@Valid
	@JsonGetter("jira-project")
	@Schema(description = "Project of which this is a version")
	public JIRAProject getProject() {
		return project;
	}

	@NotNull
	@JsonIgnore
	public JIRAProjectVersion withJIRAProject(@NotNull JIRAProject jiraProject) {
		// Builds the copy through the constructor, so the null checks apply again and this
		// instance is not modified.
		return new JIRAProjectVersion(this.id, this.name, this.description, jiraProject);
	}

	@Override
	public int hashCode() {
		// The fields are listed in a different order than in equals, but they are the same set, so
		// equal versions still get equal hashes.
		return Objects.hash(description, id, project, name);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}

		JIRAProjectVersion other = (JIRAProjectVersion) obj;

		return Objects.equals(description, other.description) && Objects.equals(id, other.id)
				&& Objects.equals(project, other.project) && Objects.equals(name, other.name);
	}

}
