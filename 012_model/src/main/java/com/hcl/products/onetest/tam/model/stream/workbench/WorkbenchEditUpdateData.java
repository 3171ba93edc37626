/*
 * Payload of a workbench edit-update event: the edit's location (project or space, repository,
 * target branch), its edit branch, and what happened to it as an EditType. It is built only
 * through Builder, in code and when Jackson deserializes it. WorkbenchEditUpdateEvent uses its
 * spaceId, projectId and repositoryId to form the event source URI. There are no setters, so
 * values are fixed once built.
 */
package com.hcl.products.onetest.tam.model.stream.workbench;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "Workbench edit branch data")
@JsonDeserialize(builder = WorkbenchEditUpdateData.Builder.class)
public class WorkbenchEditUpdateData {

  @Schema(description = "ProjectId of changed edit")
  private final String projectId;

  @Schema(description = "SpaceId of changed edit")
  private final String spaceId;

  @Schema(description = "RepositoryId of changed edit")
  private final String repositoryId;

  @Schema(description = "Target branch for changed edit")
  private final String branchName;

  /**
   * Unlike the four location fields, these two are not final, though only the constructor assigns
   * them. Their JSON names come from the field annotations, and the getters repeat the same names.
   */
  @JsonProperty("editBranch")
  private String editBranch;

  @JsonProperty("editType")
  private EditType editType;

  public WorkbenchEditUpdateData(Builder builder) {
    this.projectId = builder.projectId;
    this.spaceId = builder.spaceId;
    this.repositoryId = builder.repositoryId;
    this.branchName = builder.branchName;
    this.editBranch = builder.editBranch;
    this.editType = builder.editType;

  }

  /**
   * Only projectId and spaceId are omitted from JSON when null. Normally one of them is set,
   * because the event chooses space before project.
   */
  @JsonGetter("projectId")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getProjectId() {
    return projectId;
  }

  @JsonGetter("spaceId")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getSpaceId() {
    return spaceId;
  }

  @JsonGetter("repositoryId")
  public String getRepositoryId() {
    return repositoryId;
  }

  @JsonGetter("branchName")
  public String getBranchName() {
    return branchName;
  }

  @JsonProperty("editBranch")
  public String getEditBranch() {
    return editBranch;
  }

  @JsonGetter("editType")
  public EditType getEditType() {
    return editType;
  }

  @Override
  public String toString() {
    // Strings are printed in single quotes and editType by its constant name. So a null id prints
    // as 'null' and a null type as null.
    return "WorkbenchEditUpdateData{" +
        "projectId='" + projectId + '\'' +
        ", spaceId='" + spaceId + '\'' +
        ", repositoryId='" + repositoryId + '\'' +
        ", branchName='" + branchName + '\'' +
        ", editBranch='" + editBranch + '\'' +
        ", editType=" + editType +
        '}';
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Every field starts null and build() validates nothing, so a missing value is carried through
   * as null.
   */
  public static class Builder {

    private String projectId;
    private String spaceId;
    private String repositoryId;
    private String branchName;
    private String editBranch;
    private EditType editType;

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

    @JsonProperty("branchName")
    public Builder branchName(String branchName) {
      this.branchName = branchName;
      return this;
    }

    @JsonProperty("editBranch")
    public Builder editBranch(String editBranch) {
      this.editBranch = editBranch;
      return this;
    }

    @JsonProperty("editType")
    public Builder editType(EditType editType) {
      this.editType = editType;
      return this;
    }

    public WorkbenchEditUpdateData build() {
      return new WorkbenchEditUpdateData(this);
    }
  }
}
