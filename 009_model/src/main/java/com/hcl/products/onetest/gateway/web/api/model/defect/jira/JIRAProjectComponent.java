/*
 * Describes one component of a Jira project as an immutable JSON value, with the owning project
 * nested under the key "jira-project". The constructor requires id, name and project, and stores
 * the description as given. withJIRAProject copies the component onto another project. Equality
 * and hashing cover id, name, description and the whole project object.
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

@Schema(name = "jira-project-component", description = "Component of a Jira project")
public class JIRAProjectComponent {

	private final String id;
	private final String name;
	private final String description;
	private final JIRAProject project;

	@JsonCreator
	public JIRAProjectComponent(@JsonProperty("id") @NotNull String id, @JsonProperty("name") @NotNull String name,
			@JsonProperty("description") @NotNull String description,
			@JsonProperty("jira-project") @NotNull JIRAProject project) {
		Objects.requireNonNull(id, "id must not be null");
		Objects.requireNonNull(name, "name must not be null");
		// Only id, name and project go through requireNonNull; the description is assigned
		// unchecked.
		Objects.requireNonNull(project, "project must not be null");

		this.id = id;
		this.name = name;
		this.description = description;
		this.project = project;
	}

	@Schema(description = "ID of the project component, assigned and managed by Jira", example = "310")
	@JIRAConstants.JiraID
	public String getId() {
		return id;
	}

	@NotBlank
	@JsonGetter("name")
	@Schema(description = "Component name", example = "ExampleProduct - UI")
	public String getName() {
		return this.name;
	}

	@NotNull
	@JsonGetter("description")
	@Schema(description = "Description of the project component", example = "User interface for ExampleProduct")
	public String getDescription() {
		return description;
	}

	@NotNull
	@JsonGetter("jira-project")
	@Schema(description = "Project of which this is a component")
	public JIRAProject getProject() {
		return this.project;
	}

	@NotNull
	@JsonIgnore
	public JIRAProjectComponent withJIRAProject(@NotNull JIRAProject jiraProject) {
		// Returns a new component and leaves this one unchanged; a null project throws through the
		// constructor's check.
		return new JIRAProjectComponent(this.id, this.name, this.description, jiraProject);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name, description, project);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}

		JIRAProjectComponent other = (JIRAProjectComponent) obj;

		// Comparing the full project means two components with the same id under different
		// projects are not equal.
		return Objects.equals(description, other.description) && Objects.equals(id, other.id)
				&& Objects.equals(project, other.project) && Objects.equals(name, other.name);
	}

}
