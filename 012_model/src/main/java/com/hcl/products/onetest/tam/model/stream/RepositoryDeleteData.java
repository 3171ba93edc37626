/*
 * Immutable event payload naming the project and repository of a deleted repository, shared
 * between JSON and Java code. Jackson builds it through the annotated constructor, and the getters
 * carry the schema and validation metadata. Equality, hashing and the string form all use both
 * ids.
 */
package com.hcl.products.onetest.tam.model.stream;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.constraints.NotEmpty;

import org.apache.commons.lang3.builder.ToStringBuilder;

@Schema(description = "Repository deleted event data.")
public class RepositoryDeleteData {

    private final String projectId;
    private final String repositoryId;

    @JsonCreator
    public RepositoryDeleteData(
        @JsonProperty("projectId") final String projectId,
        @JsonProperty("repositoryId") final String repositoryId
    ) {
        this.projectId = projectId;
        this.repositoryId = repositoryId;
    }

    @Schema(required = true, description = "Project id of the deleted repository")
    @NotEmpty
    public String getProjectId() {
        return projectId;
    }

    @Schema(required = true, description = "Repository id of the deleted repository")
    @NotEmpty
    public String getRepositoryId() {
        return repositoryId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final RepositoryDeleteData that = (RepositoryDeleteData) o;
        // Two instances are equal only when both ids match, which agrees with hashCode.
        return projectId.equals(that.projectId) &&
               repositoryId.equals(that.repositoryId);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null ids and combines the two ids in the order that equals compares
        // them.
        return Objects.hash(projectId, repositoryId);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("projectId", projectId)
                .append("repositoryId", repositoryId)
                .toString();
    }

}
