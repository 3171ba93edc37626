/*
 * Carries the payload of an edits-update event: where the edits live (project or space,
 * repository, branch) and a map from asset type to edit counts. Instances are made only from a
 * Builder, both in code and when Jackson reads JSON, because the class names Builder as its
 * deserializer. The fields are final. EditsUpdatedEvent reads spaceId, projectId and repositoryId
 * to form the event source URI.
 */
package com.hcl.products.onetest.tam.model.stream.edits;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hcl.products.onetest.tam.model.AssetType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.EnumMap;
import java.util.Map;

@Schema(description = "Edits data for a particular user")
@JsonDeserialize(builder = EditsUpdateData.Builder.class)
public class EditsUpdateData {

  @Schema(description = "ProjectId of changed edits")
  private final String projectId;

  @Schema(description = "SpaceId of changed edits")
  private final String spaceId;

  @Schema(description = "RepositoryId of changed edits")
  private final String repositoryId;

  @Schema(description = "Target branch for changed edits")
  private final String branchName;

  @Schema(description = "Summary of edit change information")
  private final Map<AssetType, EditDetail> editsSummary;

  public EditsUpdateData(Builder builder) {
    this.projectId = builder.projectId;
    this.spaceId = builder.spaceId;
    this.repositoryId = builder.repositoryId;
    this.branchName = builder.branchName;
    // The map is stored as given, not copied. Changes made later to that map, whether by the
    // caller or through getEditsSummary, show in every object built from it.
    this.editsSummary = builder.editsSummary;
  }

  /**
   * Only projectId and spaceId are marked NON_NULL, so either one can be left out of the JSON when
   * null. The event falls back from space to project, so callers set one of them.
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

  @JsonGetter("editsSummary")
  public Map<AssetType, EditDetail> getEditsSummary() {
    return editsSummary;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    private String projectId;
    private String spaceId;
    private String repositoryId;
    private String branchName;
    /**
     * Starts as an empty EnumMap keyed by AssetType, so a builder with no summary set yields an
     * empty map. editsSummary replaces the map rather than merging into it, and passing null
     * leaves the summary null.
     */
    private Map<AssetType, EditDetail> editsSummary = new EnumMap<>(AssetType.class);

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

    @JsonProperty("editsSummary")
    public Builder editsSummary(Map<AssetType, EditDetail> editsSummary) {
      this.editsSummary = editsSummary;
      return this;
    }

    public EditsUpdateData build() {
      return new EditsUpdateData(this);
    }
  }
}
